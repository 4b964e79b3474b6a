/*
 * Puts the inherited fragment replacement behind a boolean property. The map screen opens only
 * when the "map_availability" setting is true; otherwise a short "coming soon" toast appears
 * instead. The class name and optional extras come from the XML binding and pass unchanged to the
 * parent.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.widget.Toast;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceMapFragmentAction extends ReplaceFragmentAction {
    public ReplaceMapFragmentAction(
            @Attribute(name = "className") String className,
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(className, extras);
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        // The flag is read each time run is called, not once at construction.
        boolean map_enable = PropertyManager.getInstance().getBoolean("map_availability");
        if (map_enable) {
            super.run(activity);
        } else {
            Toast.makeText(activity, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }
}
