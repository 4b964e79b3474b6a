/*
 * Restarts the map background service once the map is enabled and both the map and content
 * databases exist. Because needsInit requires both databases, this task applies only after the
 * extraction tasks have created them. processInit initialises MapController with the stored
 * context, clears the shared POI map, then stops and starts MapService. initSuccessful always
 * returns true, so a failure shows only in processInit's result.
 */
package com.prisaza.dm.android.venuelib.init;

import android.content.Context;
import android.content.Intent;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;

/**
 * This task checks and inits the maps start service.
 */
public class StartInitMapTask extends InitTask {
	private Context context;

	public StartInitMapTask(Context context) {
		this.context = context;
	}

	@Override
	public boolean needsInit() {
		boolean val = PropertyManager.getInstance().getBoolean("map_availability")
				&& MapAdapter.existsDatabase() && ContentAdapter.existsDatabase();
		Logs.d(this, "needsInit:" + val);
		return val;
	}

	@Override
	public boolean processInit(IProgressReceiver progressReceiver) {
		Logs.d(this, "processInit called.");
		MapController.init(context);
		boolean initOK;
		try {
			if (VenueApp.poiDataMap != null) {
				VenueApp.poiDataMap.clear();
			}
			final Intent mapServiceIntent = new Intent(context, MapService.class);
			// Stopping before starting forces a new service instance even when MapService is
			// already running.
			context.stopService(mapServiceIntent);
			context.startService(mapServiceIntent);
			Logs.d("Prepare Map finished successfully");
			initOK = true;
		} catch (ExceptionInInitializerError e) {
			Logs.e("Prepare Map failed:" + e);
			initOK = false;
		}
		return initOK;
	}

	@Override
	public boolean initSuccessful() {
		return true;
	}

}
