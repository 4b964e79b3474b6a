package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** Facilities by category and guided tours with their points, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacilityTourTest {

    @Test
    public void facilitiesByCategoryOpenOnTheMap() {
        Activity home = AppDriver.home();
        menu(home, "Services");
        shows(home, "Restaurants");
        tap(home, "Information");
        shows(home, "Info desk");
        assertFalse(AppDriver.texts(home).contains("Toilets Hall 1"));
        tap(home, "Info desk");
        shows(home, "First floor");
    }

    @Test
    public void tourShowsItsPointsAndAPointOnTheMap() {
        Activity home = AppDriver.home();
        menu(home, "Tours");
        tap(home, "Robotics highlights");
        shows(home, "45 min");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Acme Robotics") && texts.contains("Robots for small factories") && !texts.contains("Borealis Energy"));
        tap(home, "Cobot Arm C6");
        shows(home, "Stop 2 of Robotics highlights.");
        tap(home, "Map");
        shows(home, "Ground floor");
        assertTrue(AppDriver.texts(home).contains("Hall 1 , A01"));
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
