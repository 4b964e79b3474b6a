/*
 * Robolectric test of the tutorial shown on first start. It sets the show_app_tutorial flag,
 * launches the app, and expects the launcher to start the tutorial and clear the flag. It then
 * pages with the next button to the third page and checks that the play button is visible there.
 * Play finishes the tutorial with RESULT_OK, that result is passed to the launcher, and the home
 * activity must follow. A second launch must go straight home.
 */
package com.prisaza.dm.android.venuelib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app tutorial shown once on the first start (show_app_tutorial). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTutorialTest {

    @Test
    public void tutorialShowsOnFirstStartAndLeadsHome() {
        // As on a fresh install (the settings object outlives a test in this JVM).
        PropertyManager.getInstance(RuntimeEnvironment.getApplication()).setBoolean("show_app_tutorial", true);
        Activity launcher = AppDriver.launch();
        // Waits up to 20 seconds for the launcher's next started intent; the flag is already false
        // here, before the tutorial is even shown.
        Intent toTutorial = AppDriver.nextStarted(20000);
        assertEquals("com.prisaza.dm.venue.android.emo.activities.AppTutorialActivity", toTutorial.getAction());
        assertFalse(PropertyManager.getInstance().getBoolean("show_app_tutorial"));

        Activity tutorial = AppDriver.start(toTutorial);
        assertTrue(AppDriver.texts(tutorial).contains("Find exhibitors, products and events of the fair."));
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        tutorial.findViewById(R.id.content_tutorial_button_next).performClick();
        tutorial.findViewById(R.id.content_tutorial_button_next).performClick();
        AppDriver.idleFor(500);
        // Two clicks on next from page 0 reach index 2, the page checked for the visible play
        // button.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.content_tutorial_button_play).getVisibility());

        tutorial.findViewById(R.id.content_tutorial_button_play).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // The tutorial's result is handed to the launcher by hand, because Robolectric does not
        // deliver it; the launcher must then start the home activity.
        shadowOf(launcher).receiveResult(toTutorial, Activity.RESULT_OK, null);
        assertEquals("com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit", AppDriver.nextStarted(2000).getAction());

        // The next start goes home without the tutorial.
        AppDriver.launch();
        Intent next = AppDriver.nextStarted(20000);
        assertEquals("com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit", next.getAction());
        // A null after 500 ms shows that nothing else was started after home, so the tutorial did
        // not appear again.
        assertNull(AppDriver.nextStarted(500));
    }
}
