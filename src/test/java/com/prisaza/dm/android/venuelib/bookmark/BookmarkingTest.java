/*
 * Robolectric tests of bookmarking through the UI and through the bookmark content provider. The
 * first test sets a favourite from the exhibitor list's popup, checks that it appears in My
 * Venue's counts and list, and checks that choosing it again removes it. The second checks that
 * seeded bookmarks of five types each show in their own My Venue list. The third queries provider
 * paths (per-type cache, counts for given types, total count) and reads the cursor extras to check
 * that they follow each status change, including the bookmark-all component. The helpers idle for
 * a fixed time after each step.
 */
package com.prisaza.dm.android.venuelib.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkAllComponent;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** Bookmarks: the quick-action popup, the counts and the my-venue lists of each type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookmarkingTest {

    @Test
    public void favouriteFromTheExhibitorListShowsInMyVenueUntilRemoved() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.click(home.getWindow().getDecorView(), "Exhibitors");

        // Opens the popup from the row's bookmark icon and picks favourite; the counts below then
        // show one exhibitor.
        popup(AppDriver.row(home.getWindow().getDecorView(), "Borealis Energy").findViewById(R.id.content_list_bookmark), R.id.content_list_bookmark_favorite);
        openDrawer(home);
        AppDriver.shows(home, "name: Exhibitors\ncounter: 1\nname: Products\ncounter: 0");

        AppDriver.click(drawer(home), "Exhibitors");
        AppDriver.shows(home, "name: Borealis Energy");
        String mine = AppDriver.texts(home);
        assertFalse(mine, mine.contains("name: Acme Robotics"));

        // the selected status again resets it: the exhibitor leaves the list
        popup(AppDriver.row(home.getWindow().getDecorView(), "Borealis Energy").findViewById(R.id.content_list_bookmark), R.id.content_list_bookmark_favorite);
        AppDriver.idleUntil(() -> !AppDriver.texts(home).contains("name: Borealis Energy"), 20000);
    }

    @Test
    public void myVenueListsOfEachTypeShowTheirBookmarks() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.bookmark("3", 1, 2);
        AppDriver.bookmark("1", 2, 3);
        AppDriver.bookmark("22", 4, 2);
        AppDriver.bookmark("12", 5, 2);
        AppDriver.bookmark("3", 6, 2);
        AppDriver.idleFor(500);

        String[][] lists = { { "Products", "PowerWall Pro" }, { "Events", "Robotics hall tour" },
                { "Talks", "Planning a warehouse with software" }, { "Sessions", "Energy and media panel" },
                { "Speakers", "Chloe Dubois" } };
        for (String[] list : lists) {
            openDrawer(home);
            AppDriver.click(drawer(home), list[0]);
            AppDriver.idleFor(1000);
            String texts = AppDriver.texts(home);
            assertTrue(list[0] + ":\n" + texts, texts.contains("name: " + list[1]));
        }
    }

    @Test
    public void statusChangesKeepTheCachesAndCountsInStep() {
        AppDriver.home();
        AppDriver.bookmark("1", 0, 2);
        AppDriver.bookmark("2", 0, 3);
        AppDriver.bookmark("21", 4, 2);
        // Status 1 removes exhibitor 2, so it leaves both the cache and the counts.
        AppDriver.bookmark("2", 0, 1);   // removed

        // cache/0 holds the type 0 ids and the status each one has; exhibitor 1 keeps status 2.
        Bundle cache = extras("cache/0", null);
        assertEquals(new HashSet<String>(Arrays.asList("1")), cache.getSerializable("legacy_ids_extra"));
        assertEquals(Integer.valueOf(2), ((HashMap<?, ?>) cache.getSerializable("legacy_ids_to_action_extra")).get("1"));

        // Counts come back keyed by Integer for each requested type; the -1 key holds 2 here,
        // covering exhibitor 1 and item 21.
        HashMap<?, ?> counts = (HashMap<?, ?>) extras("count", new String[] { "0", "4", "6" }).getSerializable("bookmark_count_extra");
        assertEquals(1, counts.get(0));
        assertEquals(1, counts.get(4));
        assertEquals(0, counts.get(6));
        assertEquals(2, counts.get(-1));
        assertEquals(2, extras("bookmark_count", null).getInt("bookmark_count_extra"));

        // the visited status is kept apart from the favourites
        AppDriver.bookmark("1", 0, 3);
        assertEquals(Integer.valueOf(3), ((HashMap<?, ?>) extras("cache/0", null).getSerializable("legacy_ids_to_action_extra")).get("1"));

        // "bookmark all" marks every listed item of each type, and a second tap resets them
        BookmarkAllComponent all = new BookmarkAllComponent(RuntimeEnvironment.getApplication());
        ImageView button = new ImageView(RuntimeEnvironment.getApplication());
        // Registers type 1 ids 1 and 2, and the listener adds type 0 ids 3 and 4; one favourite
        // tap then marks all four, next to exhibitor 1 already in type 0.
        all.addToIdList(1, new long[] { 1, 2 });
        all.setOnBookmarkClickListener(button, null, 0, new long[] { 3, 4 });
        popup(button, R.id.content_list_bookmark_favorite);
        assertEquals(new HashSet<String>(Arrays.asList("1", "3", "4")), extras("cache/0", null).getSerializable("legacy_ids_extra"));
        assertEquals(new HashSet<String>(Arrays.asList("1", "2")), extras("cache/1", null).getSerializable("legacy_ids_extra"));
        // The second tap resets only the items bookmark-all marked; exhibitor 1, bookmarked
        // earlier, stays.
        popup(button, R.id.content_list_bookmark_favorite);
        assertEquals(new HashSet<String>(Arrays.asList("1")), extras("cache/0", null).getSerializable("legacy_ids_extra"));
        assertEquals(new HashSet<String>(), extras("cache/1", null).getSerializable("legacy_ids_extra"));

        // each type keeps its own statuses: product 1 leaves exhibitor 1 visited
        AppDriver.bookmark("1", 1, 2);
        assertEquals(Integer.valueOf(3), ((HashMap<?, ?>) extras("cache/0", null).getSerializable("legacy_ids_to_action_extra")).get("1"));
    }

    private static Bundle extras(String path, String[] args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), path), null, null, args, null);
        // The provider returns its data in the cursor extras, so they are taken before the cursor
        // is closed.
        Bundle extras = c.getExtras();
        c.close();
        return extras;
    }

    private static View drawer(CommonFragmentActivityCebit home) {
        return home.getLatestFragmentFromMyVenue().getView();
    }

    private static void openDrawer(CommonFragmentActivityCebit home) {
        // Checks the drawer's state first so that repeated calls leave an already open drawer as
        // it is.
        if (!home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().isOpened()) {
            home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().open();
        }
        AppDriver.idleFor(500);
    }

    /** Taps the bookmark icon and the popup item with the given id. */
    private static void popup(View icon, int itemId) {
        icon.performClick();
        AppDriver.idleFor(200);
        // Looks up the item in the latest popup window's content view; the idle that follows gives
        // the bookmark change time to reach the lists and counts.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        AppDriver.idleFor(1500);
    }
}
