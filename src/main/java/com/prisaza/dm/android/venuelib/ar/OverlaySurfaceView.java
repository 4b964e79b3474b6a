/*
 * View that holds one AR marker's placement data: the bearing and distance from the device to a
 * target location, the vertical angle to it, a name, screen coordinates and a visibility flag.
 * These are public and volatile, so other threads can update them. The location constructor
 * computes the values, draw does nothing here, and subclasses such as PoiDataVenue supply the
 * rendering.
 */
package com.prisaza.dm.android.venuelib.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.prisaza.dm.android.common.util.Logs;

public class OverlaySurfaceView extends View {

    public volatile float azimuth;
    public volatile Location location;
    public volatile float distance;
    /**
     * -1 means the inclination was not computed, and the location constructor replaces it only
     * when both locations have an altitude.
     */
    public volatile float inclination = -1;

    public volatile String name;

    public volatile int x;
    public volatile int y;

    public volatile boolean visible = false;

    public static float currentAltitude = 0.0f;

    public OverlaySurfaceView(Context ctx) {
        super(ctx);
    }

    public OverlaySurfaceView(Context context, Location deviceLocation, float[] declination, Location objectLocation) {
        super(context);
        if (deviceLocation != null) {
            // The device Location is overwritten in place with declination[0], [1] and [2] as
            // latitude, longitude and altitude before any measuring, so the caller's object
            // changes and declination needs at least three elements.
            deviceLocation.setLatitude(declination[0]);
            deviceLocation.setLongitude(declination[1]);
            deviceLocation.setAltitude(declination[2]);
            // bearingTo gives degrees east of true north and distanceTo gives metres, both
            // measured from the overwritten device position.
            azimuth = deviceLocation.bearingTo(objectLocation);
            distance = deviceLocation.distanceTo(objectLocation);

            if(deviceLocation.hasAltitude() && objectLocation.hasAltitude()) {
                double yDistance;
                boolean negative = false;

                if(objectLocation.getAltitude() > deviceLocation.getAltitude()) {
                    yDistance = objectLocation.getAltitude() - deviceLocation.getAltitude();
                } else {
                    negative = true;
                    yDistance = deviceLocation.getAltitude() - objectLocation.getAltitude();
                }
                double dist = distance;
                // Gives the elevation angle in radians: for example, a target 10 m higher and 100
                // m away gives atan(0.1) ≈ 0.0997, and a lower target gets the same size of angle
                // with its sign flipped below.
                double angle = Math.atan(yDistance / dist);
                inclination = (float)angle;
                if(negative){
                    inclination *= -1;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Logs.d("Touched " + name);
            break;
        case MotionEvent.ACTION_MOVE:
            Logs.d("Touched " + name);
            break;
        case MotionEvent.ACTION_UP:
            Logs.d("Touched " + name);
            break;
        }

        // Consumes every touch action, including ones not listed above, so views underneath never
        // receive the touch.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
