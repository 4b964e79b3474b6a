/*
 * Tests news from the local server in two places. One is the RSS screens reached from the News
 * menu entry, with their entry order and links. The other is the start screen's news box, which
 * takes its feeds from a JSON list and switches feeds with a fling. The screen qualifier gives a
 * very tall window. The loadedUrl helper searches the whole view tree for the web view that an
 * entry opened.
 */
package com.prisaza.dm.android.venuelib.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News from the stand-in server: the RSS screens from the menu, the start screen's news box with its feed list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class NewsTest {

    /**
     * JUnit runs the server around each test, and both feeds and the linked pages come from it.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void newsFromTheMenuListsTheFeedAndOpensAnEntry() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "News");
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Press centre opens"), 10000);
        // newest first, as the server orders the feed
        String texts = AppDriver.texts(home);
        // Both titles were waited for above, so neither index is -1. The smaller index means the
        // entry is shown higher on the screen.
        assertTrue(texts, texts.indexOf("Doors open at 9:00") < texts.indexOf("Press centre opens"));

        // an entry opens its link in the web view
        AppDriver.tap(home, "Doors open at 9:00");
        // Where the web view sits in the hierarchy depends on the screen, so the whole decor view
        // is searched.
        AppDriver.idleUntil(() -> "http://127.0.0.1:8089/web/news-doors.html".equals(loadedUrl(home.getWindow().getDecorView())), 10000);
    }

    @Test
    public void newsBoxOnTheStartScreenTakesItsFeedsFromTheJsonListAndReadsRssAndAtom() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Doors open at 9:00"), 10000);
        ViewGroup startScreen = home.findViewById(R.id.content_startscreen);
        // Keeps the last NewsBoxView among the start screen's direct children. If there is none,
        // box stays null and the fling fails.
        NewsBoxView box = null;
        for (int i = 0; i < startScreen.getChildCount(); i++) {
            box = startScreen.getChildAt(i) instanceof NewsBoxView ? (NewsBoxView) startScreen.getChildAt(i) : box;
        }

        // a fling to the left shows the second feed of feeds_en.json, which is Atom
        box.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 10, 0), -1000, 0);
        // The fling above goes from x 200 to x 100 with an x velocity of -1000, which is a swipe
        // to the left. It advances to the feed's second entry.
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Borealis adds solar carports"), 10000);
        assertTrue(AppDriver.texts(home).contains("Exhibitor news"));

        // an entry of the box opens its link
        AppDriver.tap(home, "Borealis adds solar carports");
        AppDriver.idleUntil(() -> "http://127.0.0.1:8089/web/borealis.html".equals(loadedUrl(home.getWindow().getDecorView())), 10000);
    }

    /**
     * Searches depth first in child order and returns the first web view's last URL that is not
     * null. A web view that has loaded nothing gives null, so the search moves on to its siblings.
     */
    private static String loadedUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
