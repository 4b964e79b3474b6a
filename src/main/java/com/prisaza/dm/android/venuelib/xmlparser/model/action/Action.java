/*
 * Abstract base of all menu actions. It holds the extras parsed from an extras list and offers
 * them as a String map (getExtras) or an Android Bundle (getBundle) for the subclasses' run
 * methods. Actions are built either by Simple XML from the list or in code from a map.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public abstract class Action
{
	@ElementList(name = "extras", required = false, entry = "extra")
	protected List<Extra> extras;

	public Action(@ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		this.extras = extras;
	}
	
	/**
	 * Builds one Extra per map key, in the map's iteration order.
	 */
	public Action (Map<String, String> extras) {
		if (this.extras == null)
			this.extras = new ArrayList<Extra>();
		for (String key : extras.keySet()) {
			Extra e = new Extra(extras.get(key), key);
			this.extras.add(e);
		}
	}

	public abstract void run(BaseFragmentActivity activityContext);
	

	public Map<String, String> getExtras()
	{ 
		Map<String, String> map = new HashMap<String, String>();
		
		if (extras != null)
		{
			for (Extra e : extras) {
				// A repeated id keeps the value of its last occurrence.
				map.put(e.getId(),e.getValue());
			}
		}
		
		return map;
	}
	
	public Bundle getBundle()
	{
		Bundle bundle = new Bundle();
		
		if (extras != null)
		{
			for (Extra e : extras)
			{
				final String value = e.getValue();
				
				// Only an exact lowercase "true" or "false" becomes a boolean; "True" stays a
				// string.
				if (value.matches("true|false"))
				{
					bundle.putBoolean(e.getId(), Boolean.valueOf(value));
				}
				else
				{
					bundle.putString(e.getId(), value);
				}
			}
		}
		
		return bundle;
	}
}
