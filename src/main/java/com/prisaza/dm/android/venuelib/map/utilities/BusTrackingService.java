/*
 * Runs a started service that polls a bus location web service on a background thread and feeds
 * each result to the map. Each loop waits loopDelay ms, POSTs to the configured URL, parses the
 * reply as a JSON array, stores it in the renderer's static busLocationArray and broadcasts a
 * MAP_ACTION redraw request. Status text goes out as MAP_ACTION broadcasts, and toasts are posted
 * through a main-looper handler. The volatile _active flag, cleared by onDestroy or
 * handleErrorMessage, is what ends the loop.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DViewRenderer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Responsible for running long running bus tracking task in background.
 */
public class BusTrackingService extends Service {

	/**
	 * Written on the main thread and by the polling thread, and read by that thread's loop, so it
	 * is volatile. It starts true and this code only ever sets it to false.
	 */
	volatile boolean _active = true;
	boolean serviceError = false;
	private Thread httpGetThread = null;
	/**
	 * Bound to the main looper in onCreate, which runs before onStart. This lets the polling
	 * thread show toasts on the UI thread.
	 */
	private static Handler handler;
	/**
	 * Counts consecutive ClientProtocolException retries. It is reset to 0 once a reply body has
	 * been parsed.
	 */
	private int trialAttempt = 0;
	private static String TAG = "VenueApp";
	/**
	 * Milliseconds between polls. It stays at 2000 unless the start intent supplies
	 * BUS_TRACKING_INTERVAL.
	 */
	private int loopDelay = 2000;
	private Bundle extras;

	/**
	 * Method called whenever you call startService from component like Activity.
	 * default update interval for bus tracking is 2 seconds.
	 */
	@Override
	public void onStart(Intent intent, int startid) {

		// A null intent or missing extras gets an empty bundle, so the containsKey check below
		// never meets null.
		if (intent == null || intent.getExtras() == null) {
			extras = new Bundle();
		} else {
			extras = intent.getExtras();
		}

		// Read the optional update interval
		if (extras.containsKey("BUS_TRACKING_INTERVAL")) {
			loopDelay = extras.getInt("BUS_TRACKING_INTERVAL");
		}
		MapDataHolder.busTrackingRunning = true;

		Intent i = new Intent("android.intent.action.MAP_ACTION");

		i.putExtra("STATUS_MESSAGE",
				getString(R.string.content_loading));
		i.putExtra("MAP_MODE", MapConstants.MAP_MODE_BUSTRACKING);

		sendBroadcast(i);

		// Start the bus tracking Thread
		httpGetThread = new BusLocationUpdateThread();
		httpGetThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		handler = new Handler(Looper.getMainLooper());

	}

	@Override
	public void onDestroy() {
		MapDataHolder.busTrackingRunning = false;
		// The polling thread is not interrupted. It leaves its loop only after finishing its
		// current sleep and request.
		_active = false;
	}

	/**
	 * Bus Tracking thread
	 */
	private class BusLocationUpdateThread extends Thread {

		@Override
		public void run() {

			// The sleep comes before each request, so the first poll happens loopDelay ms after
			// start. An interrupt is only logged and the poll still runs.
			while (_active) {
				try {
					Thread.sleep(loopDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Get bus location
				OpenGLSurface3DViewRenderer.busLocationArray = getBusLoaction();
				// The redraw is broadcast after every poll. On an I/O, protocol or parse failure
				// the stored array is null, and on an empty reply it is the empty array.
				Intent i = new Intent("android.intent.action.MAP_ACTION");
				i.putExtra("REQUEST_INVALIDATE", true);
				sendBroadcast(i);
			}
		}
	}

	/**
	 * Get bus location from web service use HTTP client and JSON array
	 * 
	 * @return JSONArray which contain the current location of busses
	 */
	public JSONArray getBusLoaction() {
		// Stays null unless the reply body parses as a JSON array.
		JSONArray busArray = null;
		String url = VenueApp.getAppContext().getString(R.string.bus_service_url);

		try {
			// Setup the parameters
			HttpParams myParams = new BasicHttpParams();
			// Both timeouts are 10 seconds. A timeout surfaces as an IOException, which ends
			// tracking.
			HttpConnectionParams.setSoTimeout(myParams, 10000);
			HttpConnectionParams.setConnectionTimeout(myParams, 10000);

			// Getting HTTP client
			HttpClient httpClient = new DefaultHttpClient(myParams);
			HttpContext localContext = new BasicHttpContext();

			// Making POST request
			HttpPost httpPost = new HttpPost(url);
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
					CookiePolicy.RFC_2109);
			httpPost.setHeader("Accept", "application/json");
			HttpResponse response = httpClient.execute(httpPost, localContext);
			Logs.i(TAG, response.getStatusLine().toString());

			// Reading Server Response
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				Logs.e(TAG, "Server Reply Empty");
				serviceError = true;
				// The missing body is thrown as a NullPointerException so that the same catch
				// clause that stops tracking handles it.
				throw new NullPointerException("No Busses");
			}

			// Reading Content
			InputStream instream = entity.getContent();
			String result = StringUtil.convertStreamToString(instream);
			Logs.i(TAG, result);
			busArray = new JSONArray(result);
			instream.close();
			// The reset happens only after a successful parse, so the retry limit counts
			// consecutive protocol failures only.
			trialAttempt =0;

			// A reply that is only an empty array ends tracking.
			if (result.trim().equals("[]")) {
				// A reply of [] still leaves busArray as the empty array it just parsed, and that
				// array is what the loop stores.
				serviceError = true;
				throw new NullPointerException("No Busses");
			}

			if (busArray.length() == 0) {
				serviceError = true;
				throw new NullPointerException("No Busses");
			}

			// Bus Service has started successfully.

			Intent i = new Intent("android.intent.action.MAP_ACTION");
			i.putExtra("STATUS_MESSAGE",
					getString(R.string.bus_service_running));
			sendBroadcast(i);

		} catch (ClientProtocolException e) {
			Logs.e(TAG, e.getMessage());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getString(
									R.string.error_network_io_exception),
							Toast.LENGTH_SHORT).show();
				}
			});

			// Only this exception type can be retried. With the network up and trialAttempt below
			// 10, the code pauses 2 s and the loop continues. For example, failures with
			// trialAttempt at 0 through 9 are retried, and the next one, at 10, stops tracking.
			if (NetworkService.isNetworkAvailable(getApplicationContext())
					&& trialAttempt < 10) {
				trialAttempt++;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				serviceError = false;
			} else {
				handleErrorMessage(e.getMessage());
			}
		} catch (IOException e) {
			// I/O, JSON and empty-reply failures all stop tracking at once, without retrying.
			handleErrorMessage(e.getMessage());
		} catch (JSONException e) {
			handleErrorMessage(e.getMessage());
		} catch (NullPointerException e) {
			handleErrorMessage(e.getMessage());
		}

		return busArray;
	}

	private void handleErrorMessage(String message) {
		// Communicating end of service to the foreground thread.
		Logs.e(TAG, message);
		// Once _active is cleared, the polling thread finishes its current iteration, storing this
		// call's result and sending one more redraw, and then exits.
		_active = false;
		Intent i = new Intent("android.intent.action.MAP_ACTION");
		i.putExtra("STATUS_MESSAGE",
				getString(R.string.bus_service_stop));
		sendBroadcast(i);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						getApplicationContext(),
						getApplicationContext().getString(
								R.string.bus_tracking_not_running),
						Toast.LENGTH_LONG).show();
			}
		});

		// Stop this service.
		this.stopSelf();
		// The flag is cleared here as well as in onDestroy, so it is already false right after
		// this error path runs.
		MapDataHolder.busTrackingRunning = false;
		// Set error to true so that the service does not return any bus
		// location from this point onwards.
		serviceError = true;
	}
}
