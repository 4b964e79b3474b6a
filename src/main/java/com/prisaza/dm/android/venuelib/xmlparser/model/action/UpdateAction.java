/*
 * Replaces the content area with a new UpdateFragment whose arguments are the action's extras. The
 * target fragment is fixed rather than named by a className, so the constructors take only extras:
 * from parsed XML, from a map, or an empty list by default.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.UpdateFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class UpdateAction extends Action {

    public UpdateAction(
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(extras);
    }

    public UpdateAction(Map<String, String> extras) {
        super(extras);
    }

    public UpdateAction() {
        super(new ArrayList<Extra>(0));
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        Bundle bundle = getBundle();
        // A new fragment is built on each run, so no fragment instance is reused from an earlier
        // update screen.
        BaseContentFragment fragment = new UpdateFragment();
        fragment.setArguments(bundle);
        activity.replaceContentFragment(fragment);
    }
}
