/*
 * Walks from the main menu into the facility list, the services web map and the tour list, and
 * checks by text what each screen shows after a tap. Each test starts the home activity and then
 * uses AppDriver.menu, tap and shows, which name screens and entries by their visible text.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.prisaza.dm.android.venuelib.R;

import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Facilities by category and on the web map, and guided tours with their points, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacilityTourTest {

    @Test
    public void facilitiesByCategoryOpenOnTheMap() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Services");
        AppDriver.shows(home, "Restaurants");
        // Picking the Information category lists the info desk but not a hall's toilets.
        AppDriver.tap(home, "Information");
        AppDriver.shows(home, "Info desk");
        assertFalse(AppDriver.texts(home).contains("Toilets Hall 1"));
        AppDriver.tap(home, "Info desk");
        // Tapping a facility shows which floor it is on.
        AppDriver.shows(home, "First floor");
    }

    @Test
    public void servicesOnTheWebMapOpenTheTappedFacilitysFloor() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Services on web map");
        AppDriver.tap(home, "Conference room Alpha");
        AppDriver.idleFor(500);
        // The map WebView loads a local asset page for the tapped facility's floor, and the
        // WebView shadow reports the last URL loaded.
        assertEquals("file:///android_asset/tiledmap/map_1.html", shadowOf((WebView) home.findViewById(R.id.map_view)).getLastLoadedUrl());
    }

    @Test
    public void tourShowsItsPointsAndAPointOnTheMap() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Tours");
        AppDriver.tap(home, "Robotics highlights");
        // The tour's detail shows its duration.
        AppDriver.shows(home, "45 min");
        String texts = AppDriver.texts(home);
        // The tour lists its own stops and leaves out an exhibitor that is not on it.
        assertTrue(texts, texts.contains("Acme Robotics") && texts.contains("Robots for small factories") && !texts.contains("Borealis Energy"));
        AppDriver.tap(home, "Cobot Arm C6");
        // A stop's detail names its position in the tour.
        AppDriver.shows(home, "Stop 2 of Robotics highlights.");
        AppDriver.tap(home, "Map");
        // The Map tab shows the stop's floor and its hall and booth label.
        AppDriver.shows(home, "Ground floor");
        assertTrue(AppDriver.texts(home).contains("Hall 1 , A01"));
    }
}
