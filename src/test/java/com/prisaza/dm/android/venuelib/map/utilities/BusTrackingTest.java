package com.prisaza.dm.android.venuelib.map.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisaza.dm.android.venuelib.map.MapDataHolder;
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

/** Shuttle buses on the map: positions from the stand-in server, moving with its clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class BusTrackingTest {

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
        OpenGLSurface3DViewRenderer.busLocationArray = null;
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Shuttle bus");
        AppDriver.idleUntil(() -> OpenGLSurface3DViewRenderer.busLocationArray != null, 15000);
        JSONArray first = OpenGLSurface3DViewRenderer.busLocationArray;
        assertEquals("red", first.getJSONObject(0).getString("color"));
        assertEquals(2, first.length());
        AppDriver.idleUntil(() -> OpenGLSurface3DViewRenderer.busLocationArray != first, 15000);
        assertNotEquals(first.toString(), OpenGLSurface3DViewRenderer.busLocationArray.toString());
        assertTrue(MapDataHolder.busTrackingRunning);
    }

    @Test
    public void withoutTheServerTrackingStopsAndSaysSo() {
        AppDriver.hostServices();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BusTrackingService.class)
                .putExtra("BUS_TRACKING_INTERVAL", 10));
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null, 15000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.prisaza.dm.android.venuelib.R.string.bus_tracking_not_running),
                ShadowToast.getTextOfLatestToast());
        assertFalse(MapDataHolder.busTrackingRunning);
    }
}
