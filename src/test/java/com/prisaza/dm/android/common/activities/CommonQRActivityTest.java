/*
 * Drives the QR scanner activity under Robolectric through a helper that feeds it a scanned code,
 * then reads the activity's text views and its result. One test reaches the scanner from the home
 * menu, scans a code carrying a direct link, waits for the exhibitor details and checks that the
 * set-position button finishes with map pixel coordinates. The other starts the activity on its
 * own with plain text and expects the invalid-code message in the result view.
 */
package com.prisaza.dm.android.common.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.activities.QRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A camera preview frame holding a QR code goes through the decode path into the activity. */
@RunWith(RobolectricTestRunner.class)
public class CommonQRActivityTest {

    @Test
    public void menuScanFindsTheExhibitorAndReturnsItsPosition() throws Exception {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Scan QR code");
        // The screen opened by the menu entry is waited for up to 5000 ms and cast, so landing on
        // any other activity fails the test at this point.
        final QRActivity activity = (QRActivity) AppDriver.follow(5000);
        AppDriver.scan(activity, "http://127.0.0.1:8089/exhibitor/show?dl=acme");

        View setPosition = activity.findViewById(R.id.setPositionButton);
        // Waiting for the button to become visible, up to 10000 ms, gives the lookup time to
        // finish before the three text views are read.
        AppDriver.idleUntil(() -> setPosition.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Acme Robotics GmbH", text(activity, R.id.contents_text_view));
        assertEquals("Hall 1", text(activity, R.id.format_text_view));
        assertEquals("A01", text(activity, R.id.type_text_view));

        setPosition.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected pixel point is derived from the same projected coordinates by the map
        // helper, so the test checks what the activity passes on rather than a fixed pixel pair;
        // 0.01 is the float tolerance.
        PointF booth = MapDataHelper.createPixelCoordinate(554520.0, 5796717.5);
        assertEquals(booth.x, shadowOf(activity).getResultIntent().getFloatExtra("COORDINATE_X", 0f), 0.01f);
        assertEquals(booth.y, shadowOf(activity).getResultIntent().getFloatExtra("COORDINATE_Y", 0f), 0.01f);
    }

    @Test
    public void codeWithoutDirectLinkIsInvalid() throws Exception {
        final QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        AppDriver.scan(activity, "Hello fair");

        // lastResult is set even when the code has no direct link, and its text stays the raw
        // scanned string.
        AppDriver.idleUntil(() -> activity.lastResult != null, 10000);
        assertEquals("Hello fair", activity.lastResult.getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_view).getVisibility());
        assertEquals(activity.getString(R.string.invalide_qr_code), text(activity, R.id.contents_text_view));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
