/*
 * Makes sure map data is loaded before map textures are built. It shows a loading message, then in
 * the background starts the map service when there is no per-floor map data and the service is not
 * running, and waits for the service to finish. State is shared only through the static
 * VenueApp.mapByFloor and MapService.mapServiceRunning. On success a MAP_ACTION broadcast asks for
 * textures; on failure the callback closes the map.
 */
package com.prisaza.dm.android.venuelib.map.dao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.utilities.MapCallback;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;

public class InitializeMapTask extends AsyncTask<Void, Void, Boolean> {
	
	private MapCallback mapCallback = null;
	private Context context = null;
	
	public InitializeMapTask(MapCallback mapCallback) {
		this.mapCallback = mapCallback;
		if (this.mapCallback != null) {
			this.context = mapCallback.getContext();
		}
	}

	@Override
	protected void onPreExecute() {
		// The callback and its context are used here without a null check, so the task needs a
		// non-null callback whose context is set.
		mapCallback.updateMapStatusMessage(true, context.getString(R.string.content_loading));
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean serviceStarted = false;
		try {
			if ((VenueApp.mapByFloor == null || VenueApp.mapByFloor.isEmpty()) && !MapService.mapServiceRunning) {
				Intent mapServiceIntent = new Intent(context, MapService.class);
				// Stop is sent before start so that any instance still started is ended before a
				// new start is issued.
				context.stopService(mapServiceIntent);
				context.startService(mapServiceIntent);
				serviceStarted = true;
			}
		} catch (NullPointerException ex) {
			// If the check above throws, the service is restarted based on the running flag alone.
			if (!MapService.mapServiceRunning) {
				Intent mapServiceIntent = new Intent(context, MapService.class);
				context.stopService(mapServiceIntent);
				context.startService(mapServiceIntent);
				serviceStarted = true;
			}
		}
		// A started service sets its running flag later on the main thread; wait for it or for map
		// data, at most 10 s, since a service that fails fast may clear the flag between two polls.
		long endOfWaitTime = System.currentTimeMillis() + (1000 * 10);
		while (serviceStarted && !MapService.mapServiceRunning
				&& (VenueApp.mapByFloor == null || VenueApp.mapByFloor.isEmpty())
				&& System.currentTimeMillis() < endOfWaitTime) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This wait has no time limit: it ends only once the service clears its running flag.
		while (MapService.mapServiceRunning) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Example: the service loaded floors and stopped, giving true; the service stopped with no
		// floors, giving false, and onPostExecute closes the map.
		return (VenueApp.mapByFloor != null && !VenueApp.mapByFloor.isEmpty()) || MapService.mapServiceRunning ? true : false;    
		
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (mapCallback != null && this.context != null) {
			if (result) {
				Logs.d("InitializeMapTask", "Task returned True");
				Intent mapIntent = new Intent("android.intent.action.MAP_ACTION");
				mapIntent.putExtra("CREATE_MAP_TEXTURES", true);
				context.sendBroadcast(mapIntent);
			} else {
				Logs.d("InitializeMapTask", "Task returned False");
				mapCallback.closeMap();
			}
		}
	}
}
