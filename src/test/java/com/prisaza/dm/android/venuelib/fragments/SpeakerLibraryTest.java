/*
 * Drives the app through its main menu against the server rule and checks the speaker lists and
 * the library as a user sees them. The first test walks the speaker list: the portrait load, a
 * search with no results and its reset, a speaker's detail and one of their events. It then opens
 * a conference speaker's detail and checks the contact intent it starts. The second test opens the
 * library filter screen and its choice screen, hands each result back by hand through Robolectric
 * shadows, and opens an entry from the filtered list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Speakers, conference speakers and the library, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeakerLibraryTest {

    /**
     * JUnit builds a new test object for each test method, so every test gets its own rule
     * instance.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void speakersShowTheirEventsTalksAndContact() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Speakers");
        AppDriver.shows(home, "Ingrid Holm");
        // the row shows the portrait from the server, person6.png in solid #f9a825
        AppDriver.idleUntil(() -> portraitColour(home, "Ingrid Holm") == 0xfff9a825, 10000);
        // The search bar belongs to the fragment on top, so it is looked up through that
        // fragment's view.
        EditText search = home.getLastestFragment().getView().findViewById(R.id.content_searchbar);
        // A query that matches nothing must replace the list with the empty message and remove
        // every speaker row.
        search.setText("zzz");
        AppDriver.shows(home, "No results");
        assertFalse(AppDriver.texts(home).contains("Ingrid Holm"));
        // Clearing the text must bring the full list back, which shows when another speaker
        // appears.
        search.setText("");
        AppDriver.shows(home, "Erik Larsen");
        AppDriver.tap(home, "Erik Larsen");
        AppDriver.shows(home, "Erik works as sales at Acme Robotics GmbH.");
        // Tapping an event in the speaker detail opens it; its type, time and hall are then
        // checked as one string.
        AppDriver.tap(home, "Robotics hall tour");
        AppDriver.shows(home, "Guided tour 16.03 10:00 - 11:00 Hall 1");

        AppDriver.menu(home, "Conference speakers");
        AppDriver.tap(home, "Anna Berg");
        AppDriver.shows(home, "Streaming a fair");
        // All visible text is gathered once and passed as the assertion message, so a failure
        // prints what the screen showed.
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("Robots for small factories") && texts.contains("Automation day"));
        assertTrue(texts, texts.contains("anna.berg@example.org") && texts.contains("+49 511 501"));
        AppDriver.tap(home, "Contact");
        // The Contact button leaves the app, so the test reads the next started intent, waiting up
        // to 1000 ms, instead of a new screen.
        Intent contact = AppDriver.nextStarted(1000);
        assertEquals(Insert.ACTION, contact.getAction());
        assertEquals("Anna Berg", contact.getStringExtra(Insert.NAME));
        assertEquals("+49 511 501", contact.getStringExtra(Insert.PHONE));
        assertEquals("anna.berg@example.org", contact.getStringExtra(Insert.EMAIL));
        // The notes field carries the speaker's web page on the server the rule provides.
        assertEquals("http://127.0.0.1:8089/web/person1.html", contact.getStringExtra(Insert.NOTES));
    }

    @Test
    public void libraryFiltersByCategoryAndOpensTheEntry() {
        Activity home = AppDriver.home();
        AppDriver.menu(home, "Library");
        AppDriver.shows(home, "Cobots in small-batch production");
        // The filter button starts a separate activity, which the test then creates itself from
        // the captured intent.
        home.findViewById(R.id.content_searchbar_filter).performClick();
        Intent toFilter = AppDriver.nextStarted(2000);
        Activity filter = AppDriver.start(toFilter);
        filter.findViewById(R.id.filtersort_filter_icon_type).performClick();
        Intent toChoice = AppDriver.nextStarted(2000);
        Activity choice = AppDriver.start(toChoice);
        AppDriver.shows(choice, "Robotics");
        // Choosing Energy and pressing Done sets the choice screen's result.
        AppDriver.tap(choice, "Energy");
        choice.findViewById(R.id.filtersort_navigationbar_done).performClick();
        // No real activity stack returns results here, so the choice screen's code and intent are
        // delivered to the filter screen by hand.
        shadowOf(filter).receiveResult(toChoice, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        filter.findViewById(R.id.filtersort_search).performClick();
        // Search closes the filter screen with the filter as its result, passed to the home
        // activity the same way.
        shadowOf(home).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waiting until the unfiltered first entry is gone confirms that the list has reloaded
        // before the filtered entry is looked for.
        AppDriver.idleUntil(() -> !AppDriver.texts(home).contains("Cobots in small-batch production"), 10000);
        AppDriver.shows(home, "Storage sizing for offices");
        AppDriver.tap(home, "Storage sizing for offices");
        AppDriver.shows(home, "Borealis Institute");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("C. Dubois; I. Holm") && texts.contains("Batteries in office buildings"));
        // A talk that appears on a speaker's page must not show up in this entry's detail.
        assertFalse(texts, texts.contains("Robots for small factories"));
    }

    /**
     * Reads the top-left pixel of the portrait in the row showing the name. It returns 0 while the
     * logo is not a BitmapDrawable, so the caller's idleUntil keeps polling until the server image
     * has been set.
     */
    private static int portraitColour(Activity home, String name) {
        View row = AppDriver.row(home.getWindow().getDecorView(), name);
        Drawable logo = ((ImageView) row.findViewById(R.id.content_list_logo)).getDrawable();
        return logo instanceof BitmapDrawable ? ((BitmapDrawable) logo).getBitmap().getPixel(0, 0) : 0;
    }
}
