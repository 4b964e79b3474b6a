/*
 * Checks the My Venue drawer on the home activity: its position when open, the section rows and
 * counters it shows, and what the export icon does before and after bookmarks exist. The counters
 * are read from AppDriver.texts, a dump of the screen text, so the assertions compare whole runs
 * of name and counter lines in drawer order. With no bookmarks the export icon gives the inactive
 * toast. After three bookmarks it opens a dialog whose radio group shows the e-mail field only for
 * the e-mail choice.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my-venue drawer: sections from raw/myvenuemenu, counters, the export choices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVenueDrawerTest {

    @Test
    public void drawerCountsBookmarksAndOffersTheExportChoices() {
        CommonFragmentActivityCebit home = AppDriver.home();
        assertTrue(AppDriver.texts(home).contains("\nMy Venue\n"));
        CommonSlidingDrawer drawer = home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer();
        drawer.open();
        // The looper idles after open() so that the drawer is laid out before the handle row's
        // position and width are read.
        AppDriver.idleFor(500);
        // the open drawer's handle row covers the title bar behind it from edge to edge
        View handleRow = drawer.getChildAt(0);
        assertEquals(0, handleRow.getTop());
        assertEquals(0, handleRow.getLeft());
        assertEquals(drawer.getWidth(), handleRow.getWidth());
        // Every counted section starts at 0; the rows from My tours down have no counter line at
        // all.
        assertTrue(AppDriver.texts(home).contains("name: Bookmarks\ncounter: 0\nname: Exhibitors\ncounter: 0\nname: Products\ncounter: 0\n"
                + "name: Events\ncounter: 0\nname: Talks\ncounter: 0\nname: Sessions\ncounter: 0\nname: Speakers\ncounter: 0\n"
                + "name: My tours\nname: My profile\nname: Tickets\nname: Register a ticket\n"));

        View export = home.findViewById(R.id.myvenue_export_icon);
        export.performClick();
        assertEquals(home.getString(R.string.myvenue_bookmark_export_inactive), ShadowToast.getTextOfLatestToast());

        // the counters follow the bookmarks
        AppDriver.bookmark("2", 0, 2);
        AppDriver.bookmark("21", 4, 2);
        AppDriver.bookmark("24", 4, 2);
        AppDriver.idleFor(1000);
        // Bookmarks counts all three new bookmarks, which equals Exhibitors 1 plus Talks 2.
        assertTrue(AppDriver.texts(home), AppDriver.texts(home).contains("name: Bookmarks\ncounter: 3\nname: Exhibitors\ncounter: 1\nname: Products\ncounter: 0\n"
                + "name: Events\ncounter: 0\nname: Talks\ncounter: 2\n"));

        export.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View mail = dialog.findViewById(R.id.dialog_export_email_text);
        ((RadioGroup) dialog.findViewById(R.id.dialog_export_choice)).check(R.id.dialog_export_email);
        assertEquals(View.VISIBLE, mail.getVisibility());
        ((RadioGroup) dialog.findViewById(R.id.dialog_export_choice)).check(R.id.dialog_export_device);
        // Switching back to the device choice hides the e-mail field completely (GONE, not
        // INVISIBLE).
        assertEquals(View.GONE, mail.getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(!dialog.isShowing());
    }
}
