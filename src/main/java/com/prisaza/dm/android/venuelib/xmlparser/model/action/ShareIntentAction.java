/*
 * Opens the system share chooser with plain text taken from the "text" extra and a chooser title
 * from "dialog_title", then asks the activity to show its content with animation. The constructors
 * accept parsed XML extras, a ready map, or no extras at all.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.Intent;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class ShareIntentAction extends Action {
    public ShareIntentAction(
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(extras);
    }

    public ShareIntentAction(Map<String, String> extras) {
        super(extras);
    }

    public ShareIntentAction() {
        super(new ArrayList<Extra>(0));
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // If the "text" key is absent, the map returns null and null is what gets stored as
        // EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TEXT, getExtras().get("text"));
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, getExtras().get("dialog_title")));
        // This runs as soon as startActivity returns, not after the user picks a share target,
        // because starting the chooser does not wait for the user.
        activity.showContentWithAnimated();
    }
}
