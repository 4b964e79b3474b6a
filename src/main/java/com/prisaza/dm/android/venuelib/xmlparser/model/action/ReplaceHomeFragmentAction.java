/*
 * Replaces the activity's content area with its home content fragment, handing that fragment the
 * bundle the parent builds from the parsed extras. The constructor is driven by the Simple XML
 * binding, where className is a required attribute and the extras list is optional.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceHomeFragmentAction extends ReplaceAction {
    public ReplaceHomeFragmentAction(
            @Attribute(name = "className") String className,
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(className, extras);
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        // When the activity has no home fragment, nothing happens: no arguments are set and the
        // content stays as it is.
        BaseContentFragment fragment = activity.getBaseHomeContentFragment();
        Bundle bundle = getBundle();
        if (fragment != null) {
            // Arguments are attached before the fragment is handed to replaceContentFragment, so
            // they are in place when it is shown.
            fragment.setArguments(bundle);
            activity.replaceContentFragment(fragment);
        }
    }
}
