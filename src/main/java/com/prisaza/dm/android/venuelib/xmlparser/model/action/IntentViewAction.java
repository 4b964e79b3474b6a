/*
 * Opens the "url" extra with an ACTION_VIEW intent, letting the system pick a handling app, then
 * shows the content view again.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class IntentViewAction extends Action
{

	 public static final String EXTRA_URL = "url";

	public IntentViewAction(@ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		super(extras);
	}
	
	public IntentViewAction(Map<String, String> extras)
	{
		super(extras);

	}

	/**
	 * Starts with an empty extras list, so run finds no url and only shows the content.
	 */
	public IntentViewAction()
	{
		super(new ArrayList<Extra>(0));
	}


	@Override
	public void run(BaseFragmentActivity activityContext)
	{
		String url = this.getExtras().get(EXTRA_URL);

		// A missing url skips the intent, but showContentWithAnimated still runs, as it does after
		// a success or an ActivityNotFoundException.
		if (url != null)
		{
			try
			{
				activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch (ActivityNotFoundException e)
			{
				// No installed app handles this url; just show the content again.
			}
		}
        activityContext.showContentWithAnimated();
	}

}
