/*
 * Tests positions from LocationBasedService while the server rule runs. setUp hosts the manifest's
 * services through AppDriver and registers a receiver that keeps the latest
 * INTENT_ACTION_GOT_POSITION broadcast in got[0]. Most tests start the service with a type, drain
 * the main looper until got[0] is set, and check the COORDINATE_X/Y/Z extras. One test instead
 * goes through the UI from the home screen to a WLAN position and a Nearby search.
 */
package com.prisaza.dm.android.venuelib.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My position from GPS (converted by the server to venue coordinates) and from the WLAN fix. */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

    /**
     * The rule starts the server before each test and stops it after.
     * withoutTheServerNoPositionIsFound stops it early.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();
    /**
     * This slot is null until a position broadcast arrives; the idleUntil conditions poll it.
     */
    private final Intent[] got = new Intent[1];

    @Before
    public void setUp() throws Exception {
        // Services must be hosted before startService, because AppDriver's draining runs
        // onStartCommand only for hosted components.
        AppDriver.hostServices();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter(LocationBasedService.INTENT_ACTION_GOT_POSITION));
    }

    @Test
    public void gpsFixBecomesAVenuePosition() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the service starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(LocationBasedService.SERVICE_TYPE_GPS);
        // Draining for 500 ms lets the started service run before the fix is simulated.
        AppDriver.idleFor(500);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // booth A01 of Hall 1 (UTM 32N 554520 / 5796717.5)
        fix.setLatitude(52.318074);
        fix.setLongitude(9.799855);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppDriver.idleUntil(() -> got[0] != null, 10000);
        // The tolerance of 0.1 applies to the UTM easting; Y uses the same tolerance on the
        // northing.
        assertEquals(554520, got[0].getDoubleExtra("COORDINATE_X", 0), 0.1);
        assertEquals(5796717.5, got[0].getDoubleExtra("COORDINATE_Y", 0), 0.1);
        // The default -1 makes a missing Z extra fail instead of passing as 0.
        assertEquals(0, got[0].getDoubleExtra("COORDINATE_Z", -1), 0);
    }

    /** From the app's start: Nearby, my position by WLAN, then what is around it. */
    @Test
    public void wlanPositionIsAMapPointThatNearbySearchesAround() {
        // The test starts from the launcher and follows the app to its home screen.
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Nearby");
        home.findViewById(R.id.textView_position).performClick();
        // This taps the WLAN choice in the dialog opened by the position field.
        ShadowDialog.getLatestDialog().findViewById(R.id.wlanButton).performClick();
        AppDriver.shows(home, "textView_position: Set");
        // the map point of the place the server found, as the booth and map ways give map points
        PointF found = MapDataHelper.createPixelCoordinate(554523.7, 5796717.2);
        // Compared in map units with a tolerance of 1.
        assertEquals(found.x, VenueApp.userCurrentPosition.getX(), 1);
        assertEquals(found.y, VenueApp.userCurrentPosition.getY(), 1);
        // Searching around the set position must list this exhibitor.
        home.findViewById(R.id.btnSearch).performClick();
        AppDriver.shows(home, "name: Acme Robotics");
    }

    @Test
    public void wlanFixComesFromTheAccessPointsThatHearTheDevice() {
        start(LocationBasedService.SERVICE_TYPE_WIFI);
        AppDriver.idleUntil(() -> got[0] != null, 10000);
        // nearest the strongest access point (554520/5796717, ground floor)
        assertEquals(554523.7, got[0].getDoubleExtra("COORDINATE_X", 0), 0.1);
        assertEquals(5796717.2, got[0].getDoubleExtra("COORDINATE_Y", 0), 0.1);
        assertEquals(0, got[0].getDoubleExtra("COORDINATE_Z", -1), 0);
    }

    @Test
    public void withoutTheServerNoPositionIsFound() {
        // Stopping the server before the start makes the WLAN lookup fail.
        server.stop();
        start(LocationBasedService.SERVICE_TYPE_WIFI);
        AppDriver.idleUntil(() -> got[0] != null, 10000);
        // the error broadcast carries no position, the user is told
        assertFalse(got[0].hasExtra("COORDINATE_X"));
        // The toast text is compared with the app's location_not_found string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The intent carries a SERVICE_TYPE extra, so AppDriver's step runs onStartCommand for it and
     * does not treat it as the start Robolectric records for a bind.
     */
    private static void start(String type) {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), LocationBasedService.class)
                .putExtra(LocationBasedService.SERVICE_TYPE, type));
    }
}
