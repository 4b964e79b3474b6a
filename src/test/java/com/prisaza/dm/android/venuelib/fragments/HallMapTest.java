package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.model.RoutingData;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The hall plan as a user drives it. There is no GL host: each frame the GL thread would draw is
 * run by frame(), which also stands for the matrices the driver reports back. Legacy graphics
 * (the default): the routing stand-in's native library loads into one Robolectric sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
public class HallMapTest {

    @Test
    public void boothTapOpensItsExhibitorsOnEitherFloor() {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Hall plan");
        MapFragment map = openedMap(home);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), VenueApp.mapByFloor.keySet());

        float[] opened = {map.mapDataHolder.getTranslationX(), map.mapDataHolder.getTranslationY()};
        tap(map, 554520.0, 5796717.5, 0);
        assertEquals("Acme Robotics", bubble(map, R.id.polyTitle));
        assertEquals("Hall 1 , A01", bubble(map, R.id.polyDetail));

        // the exhibitor detail and back, then the hall plan again opens at the default view
        map.dialog.findViewById(R.id.mainLayout).performClick();
        AppDriver.idleFor(1000);
        home.onBackPressed();
        AppDriver.menu(home, "Hall plan");
        map = openedMap(home);
        assertEquals(opened[0], map.mapDataHolder.getTranslationX(), 0.01);
        assertEquals(opened[1], map.mapDataHolder.getTranslationY(), 0.01);
        tap(map, 554520.0, 5796717.5, 0);
        assertEquals("Acme Robotics", bubble(map, R.id.polyTitle));
        map.dialog.dismiss();
        map.mContentView.findViewById(R.id.upButton).performClick();
        assertEquals("First floor", map.levelDetail.getText().toString());
        tap(map, 554550.0, 5796717.5, 0);
        assertEquals("Delta Media", bubble(map, R.id.polyTitle));

        map.demensionButton.performClick();
        assertEquals(MapConstants.THREE_D_MODE, map.mapDataHolder.getCurrentMapDimension());
    }

    @Test
    public void boothsAnswerTapsWhenZoomedIn() {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Hall plan");
        MapFragment map = openedMap(home);
        // drag booth A03 to the middle, then double taps until the booths are drawn (view 2)
        float[] a03 = screen(map.mapDataHolder, 554580.0, 5796717.5);
        View surface = map.mapDataHolder.mGLSurfaceView;
        float midX = surface.getWidth() / 2f;
        float midY = surface.getHeight() / 2f;
        touch(surface, MotionEvent.ACTION_DOWN, a03[0], a03[1], 0);
        touch(surface, MotionEvent.ACTION_MOVE, midX, midY, 50);
        touch(surface, MotionEvent.ACTION_UP, midX, midY, 100);
        for (int i = 0; i < 10 && map.mapDataHolder.getCurrentMapView() != 2; i++) {
            AppDriver.idleFor(400);
            for (int t = 0; t < 200; t += 100) {
                touch(surface, MotionEvent.ACTION_DOWN, midX, midY, t);
                touch(surface, MotionEvent.ACTION_UP, midX, midY, t + 50);
            }
            frame(map.mapDataHolder);
        }
        // the first tap of each double tap opened a bubble while booths were not yet drawn
        map.dialog.dismiss();
        tap(map, 554580.0, 5796717.5, 0);
        assertEquals("Cobalt Software", bubble(map, R.id.polyTitle));
    }

    /** Start by a long press on the map, destination by an exhibitor's booth one floor up. */
    @Test
    public void routeBetweenBoothsOnTwoFloors() {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Route planner");
        NavigationFragment navigation = (NavigationFragment) home.getLastestFragment();

        navigation.contentView.findViewById(R.id.layout_from).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mapButton).performClick();
        MapFragment chooser = openedMap(home);
        tap(chooser, 554520.0, 5796717.5, 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(300);
        assertTrue(home.getLastestFragment() == navigation);
        assertEquals("Set", navigation.fromText.getText().toString());
        // the point under the finger
        PointF a01 = MapDataHelper.createPixelCoordinate(554520.0, 5796717.5);
        assertEquals(a01.x, navigation.sourcePosition.getX(), 1);
        assertEquals(a01.y, navigation.sourcePosition.getY(), 1);

        navigation.contentView.findViewById(R.id.layout_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exibitorButton).performClick();
        AppDriver.idleUntil(() -> home.getLastestFragment() instanceof ExhibitorListFragment, 5000);
        ListView list = ((ExhibitorListFragment) home.getLastestFragment()).listView;
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        int row = 0;
        while (list.getAdapter().getItemId(row) != 3) {
            row++;
        }
        list.performItemClick(null, row, 3);
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_booth_list) != null, 5000);
        ListView booths = ShadowDialog.getLatestDialog().findViewById(R.id.layout_booth_list);
        assertEquals(2, booths.getCount());
        booths.performItemClick(null, 1, booths.getItemIdAtPosition(1));
        MapFragment route = openedMap(home);

        assertEquals(1117, route.mapDataHolder.getCurrentMapMode());
        RoutingData routing = route.mapDataHolder.getRoutingData();
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), routing.routingTextureHashMap.keySet());
        // one "go up" marker where the route leaves the ground floor
        assertEquals(1, routing.mapMarkerTexturesByFloor.size());
        // each floor's part of the route is a strip of two points (x, y, z each)
        assertEquals(Arrays.asList(6), routing.routingTextureHashMap.get(0).routingPointsSizeArray);
        assertEquals(Arrays.asList(6), routing.routingTextureHashMap.get(1).routingPointsSizeArray);
        assertEquals("Ground floor", route.levelDetail.getText().toString());
        frame(route.mapDataHolder);
    }

    /** Waits until the map has its floors and tiles, then draws a first frame. */
    private static MapFragment openedMap(BaseFragmentActivity home) {
        AppDriver.idleUntil(() -> home.getLastestFragment() instanceof MapFragment, 5000);
        MapFragment map = (MapFragment) home.getLastestFragment();
        AppDriver.idleUntil(() -> map.intializeMapTask != null
                && map.intializeMapTask.getStatus() == AsyncTask.Status.FINISHED, 20000);
        AppDriver.idleFor(300);
        frame(map.mapDataHolder);
        return map;
    }

    /**
     * One frame of the renderer, then the viewport and matrices its GL calls set up (the viewport
     * is the map view; glOrthof over the world size, glTranslatef by the map's translation; 2D,
     * no tilt).
     */
    private static void frame(MapDataHolder holder) {
        try {
            holder.mGLSurfaceView.mRenderer.onDrawFrame(null);
        } catch (IllegalArgumentException e) {
            // Robolectric's legacy graphics measure no text, so a label bitmap can't be made;
            // labels are drawn last, after the hit test
        }
        float w = holder.getWorldX();
        float h = holder.getWorldY();
        holder.setViewVectorParams(new int[] {0, 0, holder.mGLSurfaceView.getWidth(), holder.mGLSurfaceView.getHeight()});
        Matrix.orthoM(holder.getProjectMatrix(), 0, -w / 2, w / 2, -h / 2, h / 2, -10000f, 10000f);
        Matrix.setIdentityM(holder.getModelViewMatrix(), 0);
        Matrix.translateM(holder.getModelViewMatrix(), 0, holder.getTranslationX(), holder.getTranslationY(), 1f);
    }

    /** Where the world point shows in the map view. */
    private static float[] screen(MapDataHolder holder, double x, double y) {
        PointF p = MapDataHelper.createPixelCoordinate(x, y);
        float[] mvp = new float[16];
        float[] clip = new float[4];
        Matrix.multiplyMM(mvp, 0, holder.getProjectMatrix(), 0, holder.getModelViewMatrix(), 0);
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[] {p.x, p.y, 0f, 1f}, 0);
        int[] viewport = holder.getViewVectorParams();
        return new float[] {(clip[0] + 1) / 2 * viewport[2], viewport[3] - (clip[1] + 1) / 2 * viewport[3]};
    }

    /** Touches the map where the world point shows; a hold makes it a long press. */
    private static void tap(MapFragment map, double x, double y, long holdMs) {
        MapDataHolder holder = map.mapDataHolder;
        float[] s = screen(holder, x, y);
        View surface = holder.mGLSurfaceView;
        // later than a double tap would be
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(surface, MotionEvent.ACTION_DOWN, s[0], s[1], 0);
        if (holdMs > 0) {
            AppDriver.idleFor(holdMs);
            return;
        }
        touch(surface, MotionEvent.ACTION_UP, s[0], s[1], 50);
        frame(holder);
    }

    /** One touch event, the given ms after now (the gesture's down time). */
    private static void touch(View surface, int action, float x, float y, long afterMs) {
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + afterMs, action, x, y, 0));
    }

    private static String bubble(MapFragment map, int id) {
        Dialog dialog = map.dialog;
        AppDriver.idleUntil(() -> dialog.isShowing()
                && ((TextView) dialog.findViewById(id)).getText().length() > 0, 10000);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
