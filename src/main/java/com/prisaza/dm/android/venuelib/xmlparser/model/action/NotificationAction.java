/*
 * Shows a short toast whose text is the app string resource named by the resource_id extra.
 * Nothing appears when the extra is missing or names no resource.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.widget.Toast;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class NotificationAction extends Action
{
	public static final String	RESOURCE_ID	= "resource_id";


	public NotificationAction(@ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras)
	{
		super(extras);
	}
	
	/** Shows the string resource named by the "resource_id" extra as a toast. */
	@Override
	public void run(BaseFragmentActivity activityContext)
	{
		String resource_id = this.getExtras().get(RESOURCE_ID);

		if (resource_id != null) {
			// Surrounding whitespace and any CR or LF characters from the XML value are removed so
			// the name lookup can match.
			resource_id = resource_id.trim().replaceAll("(\\r|\\n)", "");
			int id = activityContext.getResources().getIdentifier(resource_id, "string", activityContext.getPackageName());
			// getIdentifier returns 0 when no string of that name exists in the app package.
			if (id != 0) {
				Toast.makeText(activityContext, id, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
