package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Speakers, conference speakers and the library, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeakerLibraryTest {

    @Test
    public void speakersShowTheirEventsTalksAndContact() {
        Activity home = AppDriver.home();
        menu(home, "Speakers");
        shows(home, "Ingrid Holm");
        tap(home, "Erik Larsen");
        shows(home, "Erik works as sales at Acme Robotics GmbH.");
        tap(home, "Robotics hall tour");
        shows(home, "Guided tour 16.03 10:00 - 11:00 Hall 1");

        menu(home, "Conference speakers");
        tap(home, "Anna Berg");
        shows(home, "Streaming a fair");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Robots for small factories") && texts.contains("Automation day"));
        assertTrue(texts, texts.contains("anna.berg@example.org") && texts.contains("+49 511 501"));
    }

    @Test
    public void libraryFiltersByCategoryAndOpensTheEntry() {
        Activity home = AppDriver.home();
        menu(home, "Library");
        shows(home, "Cobots in small-batch production");
        home.findViewById(R.id.content_searchbar_filter).performClick();
        Intent toFilter = AppDriver.nextStarted(2000);
        Activity filter = AppDriver.start(toFilter);
        filter.findViewById(R.id.filtersort_filter_icon_type).performClick();
        Intent toChoice = AppDriver.nextStarted(2000);
        Activity choice = AppDriver.start(toChoice);
        shows(choice, "Robotics");
        tap(choice, "Energy");
        choice.findViewById(R.id.filtersort_navigationbar_done).performClick();
        shadowOf(filter).receiveResult(toChoice, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        filter.findViewById(R.id.filtersort_search).performClick();
        shadowOf(home).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.idleUntil(() -> !AppDriver.texts(home).contains("Cobots in small-batch production"), 10000);
        shows(home, "Storage sizing for offices");
        tap(home, "Storage sizing for offices");
        shows(home, "Borealis Institute");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("C. Dubois; I. Holm") && texts.contains("Batteries in office buildings"));
        assertFalse(texts, texts.contains("Robots for small factories"));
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
