/*
 * Drives the programme lists from the main menu with AppDriver's menu, tap and shows helpers, and
 * checks the dumped screen texts. The events test moves to the next day with the right arrow,
 * opens an event and then follows its calendar, share, bookmark and location actions. It reads the
 * started intents from AppDriver.nextStarted and the stored bookmark straight from the database.
 * The talks test filters by day, time of day, topic, track extra and session type, and each time
 * checks that an item from outside the filter is gone.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The programme by day: events, talks, sessions and their types, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgrammeTest {

    @Test
    public void eventsByDayWithDetailCalendarShareBookmarkAndMap() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Events");
        AppDriver.shows(home, "Opening of the fair");
        String texts = AppDriver.texts(home);
        // The first day lists the robotics tour but not the energy tour, which belongs to the next
        // day reached by the right arrow.
        assertTrue(texts, texts.contains("Robotics hall tour") && !texts.contains("Energy storage tour"));
        home.findViewById(R.id.date_arrow_right).performClick();
        AppDriver.shows(home, "Energy storage tour");
        assertFalse(AppDriver.texts(home).contains("Opening of the fair"));

        AppDriver.tap(home, "Energy storage tour");
        AppDriver.shows(home, "Guided tour 17.03 14:00 - 15:00 Hall 1");
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Borealis Energy AS") && texts.contains("Holm") && texts.contains("Visit the storage exhibitors."));

        home.findViewById(R.id.content_save_calendar).performClick();
        Intent calendar = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Energy storage tour", calendar.getStringExtra("title"));
        home.findViewById(R.id.content_share).performClick();
        // The started intent carries the share intent under EXTRA_INTENT, as a chooser does, so
        // the text is read from the inner intent.
        Intent share = AppDriver.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Energy storage tour"));

        // Favourite from the bookmark menu stores the event as a favourite (type 2, status 2).
        home.findViewById(R.id.content_bookmark).performClick();
        // The bookmark menu opens in a window of its own, so every root view from
        // WindowManagerGlobal is searched, and each one holding the favourite entry gets clicked.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View favourite = window.findViewById(R.id.content_list_bookmark_favorite);
            if (favourite != null) {
                favourite.performClick();
            }
        }
        AppDriver.idleFor(500);
        // Reads the row straight from the bookmarks table by the event's legacy id, so the check
        // does not depend on how the UI shows bookmarks.
        Cursor bookmark = new BookmarkAdapter().getDB().rawQuery("SELECT type, status FROM bookmarks WHERE legacyId = ?", new String[]{"3"});
        assertTrue(bookmark.moveToFirst());
        assertEquals(2, bookmark.getInt(0));
        assertEquals(2, bookmark.getInt(1));
        bookmark.close();

        // Tapping the event's location opens the map at that booth's floor.
        AppDriver.tap(home, "Hall 1, A02");
        AppDriver.shows(home, "Ground floor");
    }

    @Test
    public void talksSessionsAndTheirTypesByDayAndTime() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Talks");
        AppDriver.shows(home, "Robots for small factories");
        home.findViewById(R.id.date_arrow_right).performClick();
        AppDriver.shows(home, "Streaming a fair");
        AppDriver.tap(home, "Morning");
        // On this day no talk falls in the morning, so the list shows its empty text.
        AppDriver.shows(home, "No results");
        AppDriver.tap(home, "Afternoon");
        AppDriver.shows(home, "Batteries in office buildings");
        AppDriver.tap(home, "Streaming a fair");
        AppDriver.shows(home, "Energy and media panel");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Prof. Chloe Dubois") && texts.contains("Dr. Anna Berg"));

        AppDriver.menu(home, "Talk topics");
        AppDriver.tap(home, "Workshop");
        AppDriver.shows(home, "Planning a warehouse with software");
        assertFalse(AppDriver.texts(home).contains("Robots for small factories"));

        // the menu item "CGC live" opens this list with its extras during the fair only
        Bundle cgc = new Bundle();
        cgc.putString("track", "cgc");
        ((CommonFragmentActivityCebit) home).onVenueListItemSelected(UriEnum.TALK_LIST, cgc);
        AppDriver.shows(home, "Batteries in office buildings");
        texts = AppDriver.texts(home);
        assertFalse(texts, texts.contains("Robots for small factories") || texts.contains("Planning a warehouse"));

        AppDriver.menu(home, "Session types");
        AppDriver.tap(home, "Panel");
        AppDriver.shows(home, "Energy and media panel");
        // The Panel filter must leave out sessions of other types, such as "Automation day".
        assertFalse(AppDriver.texts(home).contains("Automation day"));
        AppDriver.tap(home, "Energy and media panel");
        AppDriver.shows(home, "Batteries in office buildings");
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Borealis Energy") && texts.contains("Delta Media"));
    }
}
