/*
 * Tests the web map, which is one HTML page per floor and talks to the app through the
 * NativeSupport JavaScript interface. The tests call that interface's methods directly, the way
 * page script would. They then check which floor page the map view loads, what the native detail
 * panels show, and which javascript: URLs the app loads back into the page.
 */
package com.prisaza.dm.android.venuelib.tiledmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web map: a page per floor that calls the app through NativeSupport. */
@RunWith(RobolectricTestRunner.class)
public class TiledMapTest {

    @Test
    public void webMapShowsTheFloorAndTheTappedBooth() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Web map");
        AppDriver.idleFor(300);
        MapView map = home.findViewById(R.id.map_view);
        // Opened from the menu, the map loads floor page map_0.
        assertEquals("file:///android_asset/tiledmap/map_0.html", shadowOf(map).getLastLoadedUrl());

        // the page taps booth A01, then taps it again
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(map).getJavascriptInterface("NativeSupport");
        // WebView exposes only methods annotated with @JavascriptInterface to page scripts, so the
        // test checks that featureSelected has the annotation.
        assertNotNull(JavaScriptInterface.class.getMethod("featureSelected", String.class).getAnnotation(JavascriptInterface.class));
        // The page reports the booth by its hall and booth id. The panel fills in once the
        // exhibitor lookup finishes.
        page.featureSelected("H1.A01");
        AppDriver.idleUntil(() -> home.findViewById(R.id.map_detail_exhibitor).getVisibility() == View.VISIBLE, 10000);
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("name: Acme Robotics GmbH\ndescription: Hall 1"));
        // For this booth the exhibitor panel is shown but the events panel stays hidden.
        assertTrue(home.findViewById(R.id.map_detail_events).getVisibility() != View.VISIBLE);
        page.featureUnselected();
        AppDriver.idleFor(200);
        // Unselecting makes the app call removeMarker in the page and clear the booth's panel.
        assertEquals("javascript:removeMarker()", shadowOf(map).getLastLoadedUrl());
        assertFalse(AppDriver.texts(home).contains("Acme Robotics GmbH"));

        // a tap where the lookup finds nothing hides the panel of the booth before
        page.featureSelected("H1.A02");
        AppDriver.shows(home, "Borealis Energy AS");
        // This id finds nothing. The exhibitor panel from the previous booth must then become
        // hidden instead of staying on screen.
        page.featureSelected("FA110");
        AppDriver.idleUntil(() -> home.findViewById(R.id.map_detail_exhibitor).getVisibility() != View.VISIBLE, 10000);
    }

    @Test
    public void facilityOpensItsFloorSelectedAndListsItsSessions() {
        CommonFragmentActivityCebit home = AppDriver.home();
        Bundle args = new Bundle();
        // The arguments name facility 210 of type facility, the same values a list item would pass
        // to the map.
        args.putString("poi_id", "210");
        args.putString("poi_type", "facility");
        home.onVenueListItemSelected(UriEnum.TILED_MAP, args);
        AppDriver.idleUntil(() -> home.findViewById(R.id.map_view) != null
                && shadowOf((MapView) home.findViewById(R.id.map_view)).getLastLoadedUrl() != null, 10000);
        MapView map = home.findViewById(R.id.map_view);
        // Facility 210 is on floor page map_1, so that page loads instead of the default map_0.
        assertEquals("file:///android_asset/tiledmap/map_1.html", shadowOf(map).getLastLoadedUrl());

        // when the page has loaded, the app selects the facility on it
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/tiledmap/map_1.html");
        // Once the page has finished loading, the app selects the facility in it, using the id 210
        // with an F prefix.
        AppDriver.idleFor(200);
        assertEquals("javascript:selectFeatureFromNative('F210',false)", shadowOf(map).getLastLoadedUrl());

        ((JavaScriptInterface) shadowOf(map).getJavascriptInterface("NativeSupport")).featureSelected("FA210");
        AppDriver.idleUntil(() -> home.findViewById(R.id.map_detail_events).getVisibility() == View.VISIBLE, 10000);
        String texts = AppDriver.texts(home);
        // The events label puts the session count in place of ^1. Here the facility has two
        // sessions.
        assertTrue(texts, texts.contains(home.getString(R.string.map_dialog_events).replace("^1", "2")));
    }
}
