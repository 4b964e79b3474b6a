package com.prisaza.dm.android.venuelib.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera overlay: draws each POI at the screen position given by its bearing from the device
 * and the device heading. Locations hold venue world coordinates (latitude = x, longitude = y,
 * y pointing north).
 */
public class ARLayout extends View implements SensorEventListener {

	/** horizontal field of view of the camera in degrees */
	private static final float VIEW_ANGLE = 60f;

	private final float[] deviceLocation;
	private final List<PoiDataVenue> poiViews = new ArrayList<PoiDataVenue>();
	private final SensorManager sensorManager;
	private volatile float direction;

	public ARLayout(Context context, float[] deviceLocation) {
		super(context);
		this.deviceLocation = deviceLocation;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientation != null) {
			sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** adds a POI overlay and computes its bearing from the device */
	public void addARView(PoiDataVenue poi) {
		double dx = poi.location.getLatitude() - deviceLocation[0];
		double dy = poi.location.getLongitude() - deviceLocation[1];
		poi.azimuth = (float) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
		poi.distance = (float) Math.sqrt(dx * dx + dy * dy);
		synchronized (poiViews) {
			poiViews.add(poi);
		}
	}

	/** stops listening to the orientation sensor */
	public void close() {
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		synchronized (poiViews) {
			for (PoiDataVenue poi : poiViews) {
				float angle = poi.azimuth - direction;
				if (angle > 180) {
					angle -= 360;
				} else if (angle < -180) {
					angle += 360;
				}
				poi.visible = Math.abs(angle) <= VIEW_ANGLE / 2;
				if (poi.visible) {
					poi.x = (int) (width / 2 + angle / (VIEW_ANGLE / 2) * width / 2);
					poi.y = height / 2;
					poi.layout(poi.x, poi.y, poi.x, poi.y);
					poi.draw(canvas);
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		direction = event.values[0];
		invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
