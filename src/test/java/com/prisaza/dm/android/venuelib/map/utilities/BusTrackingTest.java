/*
 * Checks shuttle bus tracking on the map in three cases: positions served by a StandInServer
 * started in the test and changing over time, a route colour the map has no icon for, and the
 * tracking service running with no server. The tests read the renderer's static busLocationArray
 * and MapDataHolder.busTrackingRunning. Because the array is static, it is cleared before each
 * wait so that a value left by an earlier run cannot end the wait. A started server is kept in a
 * field so tearDown can stop it even when an assertion fails.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DView;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DViewRenderer;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Shuttle buses on the map: positions from the stand-in server, moving with its clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BusTrackingTest {

    /**
     * Stays null in the test that starts no server, which tearDown checks for.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void shuttleBusModeShowsTheBusesMoving() throws Exception {
        server = StandInServer.start(StandInServer.defaultData());
        // Cleared first so the wait below ends only on positions fetched in this run.
        OpenGLSurface3DViewRenderer.busLocationArray = null;
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Shuttle bus");
        // Waits up to 15 s for the first positions after the Shuttle bus mode is tapped.
        AppDriver.idleUntil(() -> OpenGLSurface3DViewRenderer.busLocationArray != null, 15000);
        JSONArray first = OpenGLSurface3DViewRenderer.busLocationArray;
        assertEquals("red", first.getJSONObject(0).getString("color"));
        assertEquals(2, first.length());
        // The wait compares references, so it ends only once a new array object has been stored;
        // the string check then shows that the buses moved.
        AppDriver.idleUntil(() -> OpenGLSurface3DViewRenderer.busLocationArray != first, 15000);
        assertNotEquals(first.toString(), OpenGLSurface3DViewRenderer.busLocationArray.toString());
        assertTrue(MapDataHolder.busTrackingRunning);
    }

    @Test
    public void aBusOfAnotherColourDoesNotStopTheMapDrawing() throws Exception {
        // a yellow shuttle line besides the red one; the map has icons for red, blue and green
        File data = Files.createTempDirectory("server-data").toFile();
        // Each route line gives a colour, a number and then the loop's corner points as x,y pairs.
        new File(data, "bus").mkdir();
        Files.write(new File(data, "bus/routes.txt").toPath(), Arrays.asList(
                "red 240 554650,5796720 554600,5796730 554550,5796765 554600,5796765",
                "yellow 300 554480,5796690 554700,5796690 554700,5796780 554480,5796780"));
        server = StandInServer.start(data);
        OpenGLSurface3DViewRenderer.busLocationArray = null;
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Shuttle bus");
        // Waits for both the bus data and the map's texture broadcast, so the frame drawn below
        // has floors loaded.
        AppDriver.idleUntil(() -> OpenGLSurface3DViewRenderer.busLocationArray != null && mapReady(), 15000);
        assertTrue(OpenGLSurface3DViewRenderer.busLocationArray.toString().contains("yellow"));
        AppDriver.idleFor(300);

        // a frame of the GL thread, which Robolectric does not run (as in HallMapTest)
        try {
            // Any exception other than IllegalArgumentException fails the test, so the yellow bus
            // must be handled without throwing.
            glView(home.getWindow().getDecorView()).mRenderer.onDrawFrame(null);
        } catch (IllegalArgumentException e) {
            // Robolectric's legacy graphics measure no text: the labels, drawn after the buses
        }
    }

    /** The map has loaded its floors and asked for its textures. */
    private static boolean mapReady() {
        // Scans every broadcast sent so far in the test; one with CREATE_MAP_TEXTURES means the
        // map has loaded its floors.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.hasExtra("CREATE_MAP_TEXTURES")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree for the first OpenGLSurface3DView; returns null when
     * there is none.
     */
    private static OpenGLSurface3DView glView(View view) {
        if (view instanceof OpenGLSurface3DView) {
            return (OpenGLSurface3DView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                OpenGLSurface3DView found = glView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutTheServerTrackingStopsAndSaysSo() {
        // No server is started in this test, so nothing answers the service's requests.
        AppDriver.hostServices();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BusTrackingService.class)
                .putExtra("BUS_TRACKING_INTERVAL", 10));
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.prisaza.dm.android.venuelib.R.string.bus_tracking_not_running),
                ShadowToast.getTextOfLatestToast());
        // Giving up must also clear the running flag, not only show the toast.
        assertFalse(MapDataHolder.busTrackingRunning);
    }
}
