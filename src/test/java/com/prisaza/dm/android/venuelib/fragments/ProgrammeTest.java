package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.venue.android.emo.AppDriver;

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
        menu(home, "Events");
        shows(home, "Opening of the fair");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Robotics hall tour") && !texts.contains("Energy storage tour"));
        home.findViewById(R.id.date_arrow_right).performClick();
        shows(home, "Energy storage tour");
        assertFalse(AppDriver.texts(home).contains("Opening of the fair"));

        tap(home, "Energy storage tour");
        shows(home, "Guided tour 17.03 14:00 - 15:00 Hall 1");
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Borealis Energy AS") && texts.contains("Holm") && texts.contains("Visit the storage exhibitors."));

        home.findViewById(R.id.content_save_calendar).performClick();
        Intent calendar = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Energy storage tour", calendar.getStringExtra("title"));
        home.findViewById(R.id.content_share).performClick();
        Intent share = AppDriver.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Energy storage tour"));

        // Favourite from the bookmark menu stores the event as a favourite (type 2, status 2).
        home.findViewById(R.id.content_bookmark).performClick();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View favourite = window.findViewById(R.id.content_list_bookmark_favorite);
            if (favourite != null) {
                favourite.performClick();
            }
        }
        AppDriver.idleFor(500);
        Cursor bookmark = new BookmarkAdapter().getDB().rawQuery("SELECT type, status FROM bookmarks WHERE legacyId = ?", new String[]{"3"});
        assertTrue(bookmark.moveToFirst());
        assertEquals(2, bookmark.getInt(0));
        assertEquals(2, bookmark.getInt(1));
        bookmark.close();

        tap(home, "Hall 1, A02");
        shows(home, "Ground floor");
    }

    @Test
    public void talksSessionsAndTheirTypesByDayAndTime() {
        Activity home = AppDriver.home();
        menu(home, "Talks");
        shows(home, "Robots for small factories");
        home.findViewById(R.id.date_arrow_right).performClick();
        shows(home, "Streaming a fair");
        tap(home, "Morning");
        shows(home, "No results");
        tap(home, "Afternoon");
        shows(home, "Batteries in office buildings");
        tap(home, "Streaming a fair");
        shows(home, "Energy and media panel");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Prof. Chloe Dubois") && texts.contains("Dr. Anna Berg"));

        menu(home, "Talk topics");
        tap(home, "Workshop");
        shows(home, "Planning a warehouse with software");
        assertFalse(AppDriver.texts(home).contains("Robots for small factories"));

        menu(home, "Session types");
        tap(home, "Panel");
        shows(home, "Energy and media panel");
        assertFalse(AppDriver.texts(home).contains("Automation day"));
        tap(home, "Energy and media panel");
        shows(home, "Batteries in office buildings");
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Borealis Energy") && texts.contains("Delta Media"));
    }

    private static void menu(Activity home, String title) {
        ListView list = home.findViewById(R.id.lsComposer);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                AppDriver.idleFor(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void shows(Activity activity, String text) {
        try {
            AppDriver.idleUntil(() -> AppDriver.texts(activity).contains(text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + "\n" + AppDriver.texts(activity));
        }
    }

    /** Taps the shown text: its list row, or the clickable view holding it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + "\n" + AppDriver.texts(activity));
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        AppDriver.idleFor(300);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
