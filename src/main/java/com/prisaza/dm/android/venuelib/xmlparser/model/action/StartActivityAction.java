/*
 * Launches a new activity instead of swapping fragments. VenueApp resolves the className attribute
 * into an Intent for the given activity, and each extra from the parsed XML is copied onto that
 * intent as a string extra before the launch.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.Intent;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class StartActivityAction extends ReplaceAction {

    public StartActivityAction(
            @Attribute(name = "className") String className,
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(className, extras);
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        Map<String, String> extras = getExtras();
        Intent intent = VenueApp.getTarget(activity, className);
        // Keys keep their XML names, so the started activity reads each value with getStringExtra
        // under the same key.
        for (String key: extras.keySet()) {
            intent.putExtra(key, extras.get(key));
        }
        activity.startActivity(intent);
    }
}
