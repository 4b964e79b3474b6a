/*
 * Slides the menu into view and selects the item named by sectionTitle and itemTitle in the menu
 * fragment.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;

public class OpenMenuSectionAction extends Action {
    String sectionTitle = null;
    String itemTitle = null;

    public OpenMenuSectionAction(String sectionTitle, String itemTitle) {
        super(new ArrayList<Extra>());
        this.sectionTitle = sectionTitle;
        this.itemTitle = itemTitle;
    }

    /**
     * This constructor leaves both titles null, and run passes them to setSelectionItem unchanged.
     */
    public OpenMenuSectionAction(List<Extra> extras) {
        super(extras);
    }

    @Override
    public void run(BaseFragmentActivity activityContext) {
        activityContext.showMenuWithAnimated();
        activityContext.getmMenuFragment().setSelectionItem(sectionTitle, itemTitle);
    }

}
