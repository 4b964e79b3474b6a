/*
 * A started service that finds the device's position and announces it as a GOT_POSITION broadcast.
 * onCreate starts a background HandlerThread, and onStart turns the serviceType extra into a
 * message; the handler then either registers location listeners or queries a Wi-Fi positioning web
 * service. Fixes accurate enough are sent to a coordinate conversion service and the converted x/y
 * is broadcast. Failures go through MSG_STOP_ERROR, which shows a toast, broadcasts parentIntent
 * and stops the service. latitude, longitude, accuracy and the scaled ints hold the last fix and
 * are written on the handler thread.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationBasedService extends Service {
	private final String TAG = getClass().getSimpleName();
	// The UI sends the search parameter: whether it should use GPS/network providers or WiFi positioning
	public static final String SERVICE_TYPE         = "serviceType";
	public static final String SERVICE_TYPE_GPS     = "serviceTypeGPS";
	public static final String SERVICE_TYPE_WIFI    = "serviceTypeWIFI";
	/**
	 * Message codes for ServiceHandler; onStart and the error paths post them, and handleMessage
	 * switches on them.
	 */
	private static final int MSG_SERVICE_TYPE_GPS   = 0;  //indicate using location provider positioning search
	private static final int MSG_SERVICE_TYPE_WIFI  = 1; //indicate using wifi positioning search
	private static final int MSG_STOP_ERROR         = 2; //Location not found
	public static final String INTENT_ACTION_GOT_POSITION = "android.intent.action.GOT_POSITION";
	/**
	 * Kept for the service's lifetime: coordinateConventionService adds coordinate extras to it
	 * and MSG_STOP_ERROR broadcasts it, so an error broadcast carries no coordinates unless a
	 * conversion already succeeded.
	 */
	final Intent           parentIntent        = new Intent(INTENT_ACTION_GOT_POSITION);
	public        double   latitude            = 0;
	public        double   longitude           = 0;
	public        double   altitude            = 0;
	public        float    accuracy;
	/**
	 * Fix in microdegrees, truncated toward zero; e.g. latitude 12.5 gives 12500000.
	 */
	public        int      latitudeInt         = 0;
	public        int      longitudeInt        = 0;
	/**
	 * Accuracy radius in meters below which a fix is sent for conversion; fixes at or above it are
	 * stored and logged but not converted.
	 */
	private static float   maximumAccurary     = 80;
	/**
	 * Defaults to true; when false, registerLocationListeners uses only the network provider.
	 */
	public boolean useGPS = true;
	private LocationManager locationMng;
	private Looper          mServiceLooper;
	private ServiceHandler  mServiceHandler;

	/**
	 * Runs on the service's HandlerThread, so registration, network requests and error handling
	 * happen off the main thread. It holds the service through a WeakReference and drops the
	 * message if the service has been collected.
	 */
	private static final class ServiceHandler extends Handler {
		WeakReference<LocationBasedService> mServiceRef;
		public ServiceHandler(LocationBasedService service, Looper looper) {
			super(looper);
			mServiceRef = new WeakReference<LocationBasedService>(service);
		}
		@Override
		public void handleMessage(Message msg) {
			LocationBasedService service = mServiceRef.get();
			if (service != null) {
				switch (msg.what) {
				case MSG_SERVICE_TYPE_GPS:
					// Listeners are registered from this thread, so location callbacks arrive on
					// this thread's Looper and the network call in coordinateConventionService
					// also runs off the main thread.
					service.locationMng = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
					service.registerLocationListeners();
					break;
				case MSG_SERVICE_TYPE_WIFI:
					service.wifiPositioningService();
					break;

				case MSG_STOP_ERROR :
					String message = "";
					if (msg.obj instanceof String) {
						message = (String) msg.obj;
					}
					// The reason is only logged; the user sees a generic toast, receivers get
					// parentIntent, and the service stops itself.
					final Context context = service.getApplicationContext();
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable myRunnable = new Runnable() {
						public void run() {
							// Toasts must be shown on the main thread
							Toast.makeText(context, R.string.location_not_found, Toast.LENGTH_LONG).show();
						}
					};
					mainHandler.post(myRunnable);

					Logs.e(service.TAG, message);
					service.sendBroadcast(service.parentIntent);
					service.stopSelf();
					break;
				}
			}
		}
	}
	/**
	 * The thread must be started before getLooper() so the Looper exists; onStart relies on
	 * mServiceHandler being set here.
	 */
	@Override
	public void onCreate() {
		// A separate thread that handles all the requests..
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(this, mServiceLooper);
	}


	@Override
	public IBinder onBind(Intent intent) {
		//No Need For Binding
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes both listeners before quitting the Looper so that no further location callbacks
		// are registered against the thread being shut down.
		if (locationMng != null) {
			if (approximateListener != null) {
				locationMng.removeUpdates(approximateListener);
			}
			if (accurateListener != null) {
				locationMng.removeUpdates(accurateListener);
			}
		}
		mServiceLooper.quit();
	}

	/**
	 * Uses the older onStart callback. The serviceType extra is matched by substring, checking GPS
	 * first; an unknown value or a missing intent or extra posts MSG_STOP_ERROR with a reason
	 * instead.
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		//Receive the scan type:
		//-		GPS
		//-		Wifi
		Bundle bundle = intent != null ? intent.getExtras() : null;
		if (bundle != null && bundle.getString(SERVICE_TYPE) != null) {
			if ((bundle.getString(SERVICE_TYPE)).contains(SERVICE_TYPE_GPS)) {
				mServiceHandler.sendEmptyMessage(MSG_SERVICE_TYPE_GPS);
			} else if ((bundle.getString(SERVICE_TYPE)).contains(SERVICE_TYPE_WIFI)) {
				mServiceHandler.sendEmptyMessage(MSG_SERVICE_TYPE_WIFI);
			} else {
				String errorMessage = bundle.getString(SERVICE_TYPE)+ " is a invalid parameter";
				Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
				mServiceHandler.sendMessage(msg);
			} 
		} else {
			String errorMessage = "No search parameter sent to the service";
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
		}
	}


	//Intitialize the location Listeners
	private LocationListener approximateListener; 
	private LocationListener accurateListener;
	/**
	 * Needs locationMng set first, as the MSG_SERVICE_TYPE_GPS case does; with neither network nor
	 * GPS enabled it posts an error. The network provider feeds the approximate listener with a
	 * 500 ms interval and 1000 m minimum distance. With useGPS, the best enabled coarse provider
	 * also feeds it, and the best enabled fine provider feeds the accurate listener at 100 m.
	 * getBestProvider can return null, and the resulting IllegalArgumentException becomes an error
	 * message.
	 */
	private void registerLocationListeners() {
		Criteria accurateCriteria    = new Criteria();
		Criteria approximateCriteria = new Criteria();
		approximateCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		accurateCriteria   .setAccuracy(Criteria.ACCURACY_FINE);
		boolean networkProviderAvilable = locationMng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsProviderAvilable = locationMng.isProviderEnabled(LocationManager.GPS_PROVIDER);		
		//check if any provider is enabled
		if(networkProviderAvilable || gpsProviderAvilable){
			Logs.i(TAG, " Network Provider Avilable : "+networkProviderAvilable);
			Logs.i(TAG, " GPS Provider Avilable : "+gpsProviderAvilable);		
			try {		
				// Listeners are created once and reused if this runs again.
				if (accurateListener == null || approximateListener == null) {
					initLocationListeners();
				}
				if (networkProviderAvilable) {
					locationMng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 1000, approximateListener);
				}
				if(useGPS) {
					locationMng.requestLocationUpdates(locationMng.getBestProvider(approximateCriteria, true), 500, 1000, approximateListener);
					locationMng.requestLocationUpdates(locationMng.getBestProvider(accurateCriteria   , true), 500,  100, accurateListener);
				}
			} catch (IllegalArgumentException e) {
				Logs.e(e.toString());
				Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, e.toString());
				mServiceHandler.sendMessage(msg);
			}
		} else {
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, "No location provider enabled");
			mServiceHandler.sendMessage(msg);
		}
	}
	private class OnLocationListener implements LocationListener {		
		@Override
		public void onProviderDisabled(String provider) {
			Logs.i(TAG, provider+" disabled");
		}	

		@Override
		public void onProviderEnabled(String provider) {
			Logs.i(TAG, provider+" enabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// A fix reporting accuracy worse than 1000 m unregisters only the listener that
			// received it; the other listener keeps running.
			if (location.getAccuracy() > 1000 && location.hasAccuracy() == true) {
				locationMng.removeUpdates(this);
			} else {
				Location point = location;
				latitude       = point.getLatitude ();
				longitude      = point.getLongitude();
				accuracy       = point.getAccuracy ();
				latitudeInt    = (int)(location.getLatitude   () * 1E6);
				longitudeInt   = (int)(location.getLongitude  () * 1E6);
				String printMessage = "Provider " + location.getProvider() + " : Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude() + " Accuracy : " + point.getAccuracy();
				Logs.i(TAG, printMessage);
				// Only fixes better than 80 m trigger the blocking network conversion, which on
				// success broadcasts and stops the service.
				if (point.getAccuracy() < maximumAccurary) {
					coordinateConventionService(location.getLatitude(), location.getLongitude());
				}
			}
		}
	};
	/**
	 * Two separate instances, so each provider registration can be removed on its own.
	 */
	private void initLocationListeners() {
		approximateListener = new OnLocationListener();
		accurateListener    = new OnLocationListener();
	}


	/**
	 * POSTs to the URL with 10-second connect and read timeouts and an Accept: application/json
	 * header, then parses the whole body as one JSON object. Returns null when the response has no
	 * entity. Errors propagate to the callers, which turn them into MSG_STOP_ERROR.
	 */
	private JSONObject getCoordinateFromNetwork(String wifiPositioningURL) throws ClientProtocolException, IOException, JSONException {
		//create and initialize an http client
		JSONObject returnValues = null;
		HttpParams myParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(myParams, 10000);
		HttpConnectionParams.setConnectionTimeout(myParams, 10000);
		HttpClient httpClient = new DefaultHttpClient(myParams);
		// Set cookies to rfc2109
		httpClient.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
		HttpPost httpPost = new HttpPost(wifiPositioningURL);
		httpPost.setHeader( "Accept", "application/json");
		// create a new HttpContext for the new POST
		HttpContext localContext = new BasicHttpContext();
		HttpResponse resp = httpClient.execute(httpPost, localContext);
		HttpEntity servicePResponse = resp.getEntity();
		if (servicePResponse != null) {
			InputStream instream = servicePResponse.getContent();
			String jsonEncoded;
			try {
				jsonEncoded = StringUtil.convertStreamToString(instream);
			} finally {
				instream.close();
			}
			returnValues = new JSONObject(jsonEncoded);
		}
	return returnValues;
	}

	/**
	 * Reads the service URL from resources, maps the response's x, y and z to latitude, longitude
	 * and altitude, and broadcasts them in a fresh Intent rather than parentIntent. After success
	 * or a null response the service stops; on an exception it returns early and the error message
	 * does the stopping.
	 */
	private void wifiPositioningService() {
		String wifiPositioningURL = this.getString(R.string.wifi_positioning_url);
		try {
			JSONObject returnValues = getCoordinateFromNetwork(wifiPositioningURL);
			if (returnValues != null) {
				latitude  = returnValues.getDouble("x");
				longitude = returnValues.getDouble("y");
				altitude  = returnValues.getDouble("z");
				Logs.i(TAG, "Wifi Positioning : "+latitude+" " +longitude+ "  "+altitude);
				Intent i = new Intent(INTENT_ACTION_GOT_POSITION).
						putExtra("COORDINATE_X", latitude).
						putExtra("COORDINATE_Y", longitude).
						putExtra("COORDINATE_Z", altitude);
				Logs.i(TAG, "Send Broadcast");
				sendBroadcast(i);
				if (accurateListener != null || approximateListener != null) {
					locationMng.removeUpdates(approximateListener);
					locationMng.removeUpdates(accurateListener);
   				}
			}
		} catch (ClientProtocolException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;
		} catch (IOException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;	
		} catch (JSONException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;	
		}
		stopSelf();
	}

	/**
	 * Sends a fix as x=latitude and y=longitude query parameters and broadcasts the returned x and
	 * y through parentIntent with floor 0. Like the Wi-Fi path, it stops the service after a
	 * success or a null response, while exceptions leave stopping to MSG_STOP_ERROR.
	 */
	private void coordinateConventionService(double latitude2, double longitude2) {
		String coordinateConvertorURL = this.getString(R.string.coordinate_convertor_url)+"?x="+latitude2+"&y="+longitude2;
		try {
			JSONObject returnValues = getCoordinateFromNetwork(coordinateConvertorURL);
			if (returnValues!= null) {
				double x = returnValues.getDouble("x");
				double y = returnValues.getDouble("y");
				Logs.i(TAG, "Coordinates after Convertion : "+x+" " +y);
				// COORDINATE_Z is a double (the ground floor), as in the Wi-Fi path.
				parentIntent.putExtra("COORDINATE_X", x).putExtra("COORDINATE_Y", y).putExtra("COORDINATE_Z", 0d);
				Logs.i(TAG, "Send Broadcast From  LBS");
				sendBroadcast(parentIntent);
				if (accurateListener != null || approximateListener != null) {
					locationMng.removeUpdates(approximateListener);
					locationMng.removeUpdates(accurateListener);
				}
			}
		} catch (ClientProtocolException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;
		} catch (IOException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;	
		} catch (JSONException e) {
			String errorMessage = e.toString();
			Message msg = mServiceHandler.obtainMessage(MSG_STOP_ERROR, errorMessage);
			mServiceHandler.sendMessage(msg);
			return;	
		}
		stopSelf();
	}
}
