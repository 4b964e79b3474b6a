package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Triggers the OnVenueListItemSelectedListener of the activity with the UriEnum and the extras of this action.
 */
public class ReplaceFragmentUriAction extends Action
{
	/**
	 * Target screen, read from the uriEnum attribute by matching the enum constant's name.
	 */
	UriEnum uriEnum;

	public ReplaceFragmentUriAction(@Attribute(name = "uriEnum") UriEnum uriEnum, @ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		super(extras);
		this.uriEnum = uriEnum;
	}
	
	@Override
	public void run(BaseFragmentActivity activityContext)
	{
		// The activity must implement OnVenueListItemSelectedListener; otherwise this cast throws
		// ClassCastException.
		OnVenueListItemSelectedListener listener = (OnVenueListItemSelectedListener) activityContext;
		
		if (listener != null)
		{
			// The listener decides what to show for uriEnum; getBundle supplies the extras, with
			// "true" and "false" values as booleans.
			listener.onVenueListItemSelected(uriEnum, getBundle());
		} else
		{
			Toast.makeText(activityContext, R.string.coming_soon, Toast.LENGTH_SHORT).show();
		}
	}
	
}
