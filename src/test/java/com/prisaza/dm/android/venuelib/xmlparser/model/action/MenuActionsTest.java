/*
 * Opens the home screen through AppDriver on a 360x640 dp xhdpi configuration and taps items of
 * the main menu in one sequence. Items that start an intent are checked through the intent's
 * action, type, extras or data. Items that start nothing are checked through the latest toast
 * text.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The simple actions of raw/menu.xml: share, mail, open link, play video, notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuActionsTest {

    @Test
    public void simpleMenuActionsStartTheirIntentsOrToast() {
        Activity home = AppDriver.home();

        // Sharing starts a chooser; the text/plain share intent sits inside it as EXTRA_INTENT.
        Intent chooser = menu(home, "Share the app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared link points at the local server address on port 8089.
        assertEquals("Emo fair guide: http://127.0.0.1:8089/app", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = menu(home, "Contact");
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Emo fair guide", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent link = menu(home, "Open in browser");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8089/web/index.html", link.getDataString());
        // The video item starts an intent whose data is the video URL.
        assertEquals("http://127.0.0.1:8089/video/fair.mp4", menu(home, "Fair video").getDataString());

        // Imprint starts no activity, so the returned intent is ignored and only the toast is
        // checked.
        menu(home, "Imprint");
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        // The CGC programme opens only during the fair.
        menu(home, "CGC live");
        assertEquals("This item is not available yet.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the menu item and returns the intent it started, if any. */
    private static Intent menu(Activity home, String title) {
        // clickMenu does not drain. nextStarted drains the looper and returns the first intent
        // started within 500 ms, or null.
        AppDriver.clickMenu(home, title);
        return AppDriver.nextStarted(500);
    }
}
