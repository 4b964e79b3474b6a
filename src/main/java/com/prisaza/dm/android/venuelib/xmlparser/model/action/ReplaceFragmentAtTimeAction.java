/*
 * Shows the configured fragment only inside a time window set by the time_start and time_end
 * extras, in seconds since the epoch. Outside that window, a NotificationAction built from the
 * same extras shows the resource_id message instead.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceFragmentAtTimeAction extends ReplaceFragmentAction {
	public static final String EXTRA_TIME_START = "time_start";
	public static final String EXTRA_TIME_END = "time_end";

	public ReplaceFragmentAtTimeAction(@Attribute(name = "className") String className, @ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras) {
		super(className, extras);

	}

	@Override
	public void run(BaseFragmentActivity activityContext) {
		long time_current = System.currentTimeMillis() / 1000;
		long time_start = 0;
		long time_end = 0;
		String timeStartString = this.getExtras().get(EXTRA_TIME_START);
		String timeEndString = this.getExtras().get(EXTRA_TIME_END);
		// Values must be whole numbers for Long.valueOf; a missing bound stays 0, meaning no limit
		// on that side.
		if (timeStartString != null)
			time_start = Long.valueOf(timeStartString);
		if (timeEndString != null)
			time_end = Long.valueOf(timeEndString);

		// With start 1000, end 2000 and now 2500, the end is past, so the notification runs; at
		// now 1500 the fragment is shown.
		if (time_start > time_current && time_start != 0 || time_end < time_current && time_end != 0)
		{
			// outside the time window: show the notification instead of the fragment
			NotificationAction notificationAction = new NotificationAction(extras);
			notificationAction.run(activityContext);

		} else {
			super.run(activityContext);
		}
	}
}
