/*
 * Puts a content fragment into the activity: it sets the fragment's arguments, asks the activity
 * to replace the current content with it, then calls addIntertitial with the same bundle and the
 * fragment's simple class name. run(activity) resolves the fragment from className and builds the
 * bundle from the extras. The three-argument run takes a ready fragment and bundle from the
 * caller.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.os.Bundle;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceFragmentAction extends ReplaceAction
{
	public ReplaceFragmentAction(@Attribute(name = "className") String className, @ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		super(className, extras);

	}
	
	public ReplaceFragmentAction (String className, Map<String, String> extras)
	{
		super(className, extras);
	}


    public ReplaceFragmentAction() {
    }

	@Override
	public void run(BaseFragmentActivity activityContext)
	{

		BaseContentFragment baseContentFragment = BaseFragmentActivity.getBaseContentFragment(className);
        Bundle bundle = this.getBundle();
		// A className the activity cannot resolve yields null, which shows a coming_soon toast
		// instead of changing the fragment.
		if (baseContentFragment != null)
		{
			baseContentFragment.setArguments(bundle);
			activityContext.replaceContentFragment(baseContentFragment);

            addIntertitial(activityContext, bundle, baseContentFragment.getClass().getSimpleName());

		} else
		{
			Toast.makeText(activityContext, R.string.coming_soon, Toast.LENGTH_SHORT).show();
		}
	}


    @Override
    public void run(BaseFragmentActivity activityContext, Bundle inBundle, BaseContentFragment baseContentFragment) {


        Bundle bundle = inBundle;
        // A null bundle becomes an empty one so the fragment always gets arguments.
        if (bundle==null)
            bundle = new Bundle();

        baseContentFragment.setArguments(bundle);
        activityContext.replaceContentFragment(baseContentFragment);

        addIntertitial(activityContext, bundle, baseContentFragment.getClass().getSimpleName());

    }

}
