/*
 * Base for actions that swap the content fragment. It carries the fragment className from the
 * className attribute plus the extras, and gives subclasses addIntertitial to start an
 * interstitial for the new fragment. ReplaceFragmentAction supplies the behaviour of both run
 * overloads.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceAction extends Action
{
	

	/** The className of the Fragment to call. */
	protected String className;

	public ReplaceAction(@Attribute(name = "className") String className, @ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		super(extras);
		this.className = className;
	}


	public ReplaceAction(String className, Map<String, String> extras)
	{
		super(extras);
		this.className = className;
	}


    /**
     * Leaves className null and extras an empty list, built from the empty map.
     */
    public ReplaceAction() {
        super(new HashMap<String,String>());
    }

    @Attribute(name = "className")
	public String getClassName()
	{
		return className;
	}

	@Override
	public void run(BaseFragmentActivity activityContext)
	{
		
	}


    public void run(BaseFragmentActivity activityContext, Bundle bundle, BaseContentFragment baseContentFragment)
    {

    }


      /**
       * Does nothing when the activity has no interstitial view; otherwise it passes the
       * fragment's arguments and class name to that view.
       */
      protected void addIntertitial(BaseFragmentActivity activityContext, Bundle bundle, String fragmentClassName) {

        if (activityContext.getInterstitialView()!=null)
            activityContext.getInterstitialView().startInterstitial(bundle, fragmentClassName);


    }



}
