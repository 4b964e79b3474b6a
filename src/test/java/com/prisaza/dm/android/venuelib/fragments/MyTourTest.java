/*
 * Builds a tour through the UI from three bookmarked items, then checks it three ways: as shown,
 * as stored through MyTourContentProvider and as opened on the map. Both tests start from
 * createTour. It bookmarks the items, creates the tour "Robots first" in My tours and ticks its
 * points in the chooser activity that AppDriver.follow returns. storedPoints reads the point names
 * back in stored order, so the reorder and removal checks compare against the provider rather than
 * the list view. The fixed qualifiers give each run the same 360×640 dp xhdpi screen.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** My tours: built from bookmarked exhibitors and talks, reordered, trimmed, shown on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyTourTest {

    @Test
    public void tourBuiltFromBookmarksOpensAndShowsOnTheMap() {
        CommonFragmentActivityCebit home = createTour();
        String detail = AppDriver.texts(home);
        // The dump lists the title and the start button, then each point's name and location in
        // the order they were ticked: the two exhibitors, then the talk.
        assertTrue(detail, detail.contains("content_header_headline: Robots first\nmy_tour_detail_start_my_tour: Start tour\n"
                + "name: Acme Robotics GmbH\ndescription: Hall 1, A01\nname: Delta Media SAS\ndescription: Hall 1 Upper floor, B02\n"
                + "name: Planning a warehouse with software\ndescription: Conference room Alpha\n"));

        AppDriver.click(home.getWindow().getDecorView(), "My tours");
        assertTrue(AppDriver.texts(home).contains("name: Robots first"));
        AppDriver.click(home.getWindow().getDecorView(), "Robots first");
        assertTrue(home.getLastestFragment() instanceof MyTourDetailFragment);
        // The adapter counts two rows beyond the tour points, so 5 rows minus 2 gives the 3
        // points.
        assertEquals(3, ((DragSortListView) home.findViewById(R.id.content_detail_tourlist)).getAdapter().getCount() - 2);
        AppDriver.click(home.getWindow().getDecorView(), "Planning a warehouse with software");
        assertTrue(home.getLastestFragment() instanceof TalkDetailFragment);
        home.onBackPressed();
        // After going back, the looper idles so the tour detail is in place again before the start
        // button is looked up.
        AppDriver.idleFor(1000);

        home.findViewById(R.id.my_tour_detail_start_my_tour).performClick();
        AppDriver.idleFor(1500);
        assertTrue(home.getLastestFragment() instanceof MapFragment);
        // MAP_MODE is read with get and String.valueOf, so the check holds whatever type the
        // argument was stored as.
        assertEquals("1119", String.valueOf(home.getLastestFragment().getArguments().get("MAP_MODE")));
    }

    @Test
    public void pointsAreReorderedByDragAndRemovedByDragOrUntick() {
        CommonFragmentActivityCebit home = createTour();
        DragSortListView points = home.findViewById(R.id.content_detail_tourlist);

        // Moving position 2 to 0 turns Acme, Delta, Planning into Planning, Acme, Delta, and the
        // stored order must follow the drag.
        points.moveItem(2, 0);
        AppDriver.idleFor(500);
        assertEquals("Planning a warehouse with software, Acme Robotics GmbH, Delta Media SAS", storedPoints());

        // Removing position 1 of the new order takes out Acme, leaving Planning and Delta.
        points.removeItem(1);
        AppDriver.idleFor(500);
        assertEquals("Planning a warehouse with software, Delta Media SAS", storedPoints());

        // the footer opens the chooser again; unticking a point removes it
        home.findViewById(R.id.my_tour_detail_list_footer).performClick();
        Activity chooser = AppDriver.follow(1000);
        AppDriver.idleFor(1500);
        AppDriver.click(chooser.getWindow().getDecorView(), "Delta Media");
        // Unticking in the chooser changes the stored points at once, with no done button pressed.
        assertEquals("Planning a warehouse with software", storedPoints());
    }

    /** Bookmarks two exhibitors and a talk, then creates the tour "Robots first" from them. */
    private static CommonFragmentActivityCebit createTour() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.bookmark("1", 0, 2);
        AppDriver.bookmark("4", 0, 2);
        AppDriver.bookmark("22", 4, 2);
        AppDriver.idleFor(500);

        AppDriver.click(home.getWindow().getDecorView(), "My tours");
        home.findViewById(R.id.myvenue_addmore).performClick();
        AppDriver.idleFor(1000);
        ((EditText) home.findViewById(R.id.my_tout_create_title_edittext)).setText("Robots first");
        home.findViewById(R.id.my_tout_create_submit_button).performClick();

        Activity chooser = AppDriver.follow(1000);
        AppDriver.idleFor(1500);
        AppDriver.click(chooser.getWindow().getDecorView(), "Acme Robotics");
        AppDriver.click(chooser.getWindow().getDecorView(), "Delta Media");
        chooser.findViewById(R.id.my_tour_choose_event).performClick();
        AppDriver.idleFor(1500);
        AppDriver.click(chooser.getWindow().getDecorView(), "Planning a warehouse with software");
        chooser.findViewById(R.id.my_tour_choosing_navigationbar_done).performClick();
        AppDriver.idleFor(1500);
        return home;
    }

    /**
     * Queries the forlist points of tour 1 and joins their names with ", " in cursor order; with
     * no rows the result is an empty string.
     */
    private static String storedPoints() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "tourpoint/forlist/1"), null, null, null, null);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) {
            names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names.toString();
    }
}
