/*
 * Robolectric tests of the AR view that opens from the Nearby screen. The first test uses the
 * AppDriver helper to set the position from a scanned QR code and hands the scanner's result back
 * to the home activity. It registers a shadow orientation sensor before the AR view opens, feeds
 * azimuth readings, and collects the overlay's labels by drawing it into a canvas that records
 * text. The second test builds the AR activity directly, with coordinates and a distance in its
 * intent, registers no orientation sensor, and expects the activity to finish at once.
 */
package com.prisaza.dm.android.venuelib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.VicinitySearchFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.QRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "Nearby": my position by a QR code at Acme's booth A01, then the AR view of the facilities around. */
@RunWith(RobolectricTestRunner.class)
public class ARViewTest {

    @Test
    public void headingTurnsTheFacilitiesInView() throws Exception {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Nearby");
        VicinitySearchFragment nearby = (VicinitySearchFragment) home.getLastestFragment();
        nearby.getView().findViewById(R.id.textView_position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qrButton).performClick();

        // Keeps the intent the position dialog's QR button started, so the scanner can be started
        // by hand and its result returned to home later.
        Intent scanning = AppDriver.nextStarted(5000);
        QRActivity qr = (QRActivity) AppDriver.start(scanning);
        AppDriver.scan(qr, "http://127.0.0.1:8089/exhibitor/show?dl=acme");
        AppDriver.idleUntil(() -> qr.findViewById(R.id.setPositionButton).isShown(), 10000);
        qr.findViewById(R.id.setPositionButton).performClick();
        // Robolectric does not route a finished activity's result back on its own, so the
        // scanner's result code and intent are delivered to home here; the AR button check below
        // depends on this.
        shadowOf(home).receiveResult(scanning, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        AppDriver.idleFor(200);
        assertTrue(nearby.getView().findViewById(R.id.btnAR).isShown());

        // The sensor is added before the AR button is clicked so the activity can find it when it
        // starts; the second test shows that without it the view closes.
        ShadowSensorManager sensors = shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE));
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        nearby.getView().findViewById(R.id.btnAR).performClick();
        ARActivity ar = (ARActivity) AppDriver.follow(5000);
        AppDriver.idleFor(1000);

        // facing north: info desk (29.5 north) and restaurant (5 east, 29.5 north), distance labels
        heading(sensors, orientation, 0f);
        assertEquals(Arrays.asList("29m", "29m"), drawnLabels(ar));
        // facing east-north-east: toilets and conference room
        heading(sensors, orientation, 75f);
        assertEquals(Arrays.asList("66m", "62m"), drawnLabels(ar));
    }

    @Test
    public void withoutOrientationSensorTheViewCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class)
                .putExtra("COORDINATE_X", 554520f).putExtra("COORDINATE_Y", 5796717.5f).putExtra("DISTANCE", 100f);
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, intent).create().get();
        assertTrue(ar.isFinishing());
    }

    /**
     * Sends one orientation event whose first value is the azimuth in degrees; the other two
     * values stay at zero.
     */
    private static void heading(ShadowSensorManager sensors, Sensor orientation, float azimuth) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] {azimuth, 0f, 0f}).setTimestamp(System.nanoTime()).build());
    }

    /** The labels the overlay draws over the camera view. */
    private static List<String> drawnLabels(ARActivity ar) {
        final List<String> labels = new ArrayList<>();
        // A 640 by 360 off-screen canvas whose drawText only records the string, so the labels
        // come back in drawing order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        // Draws the AR layout through the recording canvas; arLayout is read directly as a field
        // of the activity.
        ar.arLayout.draw(canvas);
        return labels;
    }
}
