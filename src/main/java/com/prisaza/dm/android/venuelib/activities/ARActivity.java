/*
 * Shows a full-screen landscape camera view with a compass and points of interest drawn over it.
 * onCreate takes a search centre and radius from the intent extras or from the user's current
 * position. It stacks the camera, compass and AR layout in one FrameLayout, starts a background
 * query for nearby points, and registers an orientation sensor listener whose readings turn the
 * compass. The query task turns each result row into a PoiDataVenue added to the AR layout.
 * onDestroy closes the layout, closes the camera and removes the listener.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.Utility;
import com.prisaza.dm.android.venuelib.application.Config;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.ar.ARLayout;
import com.prisaza.dm.android.venuelib.ar.CameraView;
import com.prisaza.dm.android.venuelib.ar.CompassView;
import com.prisaza.dm.android.venuelib.ar.PoiDataVenue;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.PoiDataQueries;
import com.prisaza.dm.android.venuelib.map.styling.MapOverlayStyling;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.util.List;

public class ARActivity extends AbstractFragmentActivity {
	private static final String TAG = "ARActivity";
	ARLayout arLayout;
	CameraView cameraView;
	Context mContext;
	Display display;
	DisplayMetrics displayMetrics;
	// sensor
	Sensor accelerometer;
	Sensor magnetometer;
	/**
	 * Static, so the manager is shared by every instance of this activity.
	 */
	private static SensorManager sensorManager;
	/**
	 * Records whether the listener was registered, so onDestroy only unregisters when it is true.
	 */
	private boolean sersorrunning;
	//current device location [x, y ,z]
	float [] deviceLocation ={0.0f,0.0f,0.0f};
	private CompassView myCompassView;
	/**
	 * Default radius, kept only when the activity is started without extras.
	 */
	private float searchDistance = 100;
	
	//overlay styling, used for the POI icons
	SparseArray<MapOverlayStyling> overlayStyling;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		displayMetrics = new DisplayMetrics();
		display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		mContext = this;
		Config config = VenueApp.getConfig();
		// Styling keyed by feature type; onPostExecute uses it to pick each point's icon.
		overlayStyling = config.getOvelayMapStyling();
		// force landscape mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// turn off the title and the status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// retrieve the data from the intent, else use the user's current position
		Bundle extras = getIntent().getExtras();
        // With extras present, any missing key reads as 0; deviceLocation[2] stays 0 on both
        // paths.
        if (extras != null) {
        	deviceLocation[0] = extras.getFloat("COORDINATE_X");
        	deviceLocation[1] = extras.getFloat("COORDINATE_Y");
        	searchDistance = extras.getFloat("DISTANCE");
        	}else{
        		deviceLocation[0] = VenueApp.userCurrentPosition.getX();
        		deviceLocation[1] = VenueApp.userCurrentPosition.getY();
        }
	
		
       // A failure while building the views is only logged, and the sensor setup below still runs.
       try {
			arLayout = new ARLayout(getApplicationContext(), deviceLocation);
			cameraView = new CameraView(getApplicationContext());
			myCompassView = new CompassView(getApplicationContext());
			FrameLayout frameLayout = new FrameLayout(getApplicationContext());
			setContentView(frameLayout);
			frameLayout.addView(cameraView);
			frameLayout.addView(myCompassView);
			frameLayout.addView(arLayout, displayMetrics.widthPixels,displayMetrics.heightPixels);
			// Started only after arLayout is attached, because onPostExecute adds views to it.
			new RetrieveARPoiDataTask().execute();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		
		// configure sensor for ARview of index(northen side)
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Only the first orientation sensor is registered; the accelerometer and magnetometer
        // above are fetched but not registered.
        List<Sensor> mySensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        
        // Without an orientation sensor the activity shows a message and finishes at once.
        if (mySensors.size() > 0) {
        	sensorManager.registerListener(mySensorEventListener, mySensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        	sersorrunning = true;
        	Toast.makeText(this, "Start ORIENTATION Sensor", 
        	Toast.LENGTH_LONG).show();
        	} else {
        		Toast.makeText(this, "No ORIENTATION Sensor", 
        		Toast.LENGTH_LONG).show();
        		sersorrunning = false;
        		finish();
        	}		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (arLayout != null) {
			arLayout.close();
		}
		if (cameraView != null) {
			cameraView.closeCamera();
		}
		if (sersorrunning) {
			// unregister sensor listener
			sensorManager.unregisterListener(mySensorEventListener);
			}
	}
	
	//sensor calculate angle
	private SensorEventListener mySensorEventListener = new SensorEventListener() 
	{
        @Override
        public void onAccuracyChanged(Sensor sensor,
        		int 
        		accuracy) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
        	// angle between the magnetic north direction and the y-axis, around the z-axis (0 to 359). 0=North, 90=East, 180=South, 270=West
        	float orienAzimuth = event.values[0];
        	// roll of the device
        	float orienRoll = event.values[2];
        	// Adds roll to azimuth and wraps the sum once into range. For example, 350 + 20 = 370
        	// becomes 10, and 10 + (-30) = -20 becomes 340; exactly 360 is left unchanged.
        	float direction = orienAzimuth + orienRoll;
        	if( direction < 0)
        	{
        		direction = (direction + 360);
        	}
        	// if direction is > 360, wrap it around
        	if (direction > 360) {
        		direction = (direction - 360);
        		}
        	myCompassView.updateDirection(direction);
        }
	};
	
	// retrieve data from DB
	private class RetrieveARPoiDataTask extends
	AsyncTask<Bundle, Cursor, Cursor> {
		@Override
		protected Cursor doInBackground(Bundle... arguments) {
			// Runs off the UI thread, querying around the device x and y within searchDistance.
			return PoiDataQueries.getPoiNearBy(ContentAdapter.getDB(), deviceLocation[0], deviceLocation[1],searchDistance);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// An empty or null cursor adds no views, but the cursor is still closed and the layout
			// still redrawn below.
			if (null != cursor && cursor.moveToFirst()) {
				Logs.i(TAG,"Cursor count : "+cursor.getCount());
				do {
					PoiDataVenue poiData = new PoiDataVenue(ARActivity.this.getApplicationContext());
					poiData.featureType = cursor.getInt(cursor.getColumnIndex("featuretype"));
					poiData.subFeatureType = cursor.getInt(cursor.getColumnIndex("featuresubtype"));  
					Location curLocation = new Location(LocationManager.GPS_PROVIDER);
					// Location is used as a holder: the venue x and y columns are read as integers
					// and stored as latitude and longitude.
					curLocation.setLatitude(cursor.getInt(cursor.getColumnIndex("x")));
					curLocation.setLongitude(cursor.getInt(cursor.getColumnIndex("y")));
					curLocation.setAltitude(deviceLocation[2]);
					// The distance from point to device is truncated by intValue, so 12.7 becomes
					// 12 and the label reads "12m".
					Double distance = MapDataHelper.calculateDistance(curLocation.getLatitude(),curLocation.getLongitude(),deviceLocation[0],deviceLocation[1]);
					int dis = distance.intValue();
					poiData.location = curLocation;
					poiData.name = String.valueOf(dis)+"m";
					// The icon is looked up first by feature type in overlayStyling, then by
					// subtype.
					poiData.bitmap = Utility.drawableToBitmap(overlayStyling.get(poiData.featureType).getIconDrawable(poiData.subFeatureType));
					arLayout.addARView(poiData);
				} while (cursor.moveToNext());
		}
			if (null != cursor) {
				cursor.close();
			}
			// Redraws once, after every point has been added.
			arLayout.postInvalidate();
	}
	}
}
