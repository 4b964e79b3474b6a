package com.prisaza.dm.android.venuelib.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News from the stand-in server: the RSS screens from the menu, the news box with its feed list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class NewsTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void newsFromTheMenuListsTheFeedAndOpensAnEntry() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "News");
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Press centre opens"), 10000);
        // newest first, as the server orders the feed
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.indexOf("Doors open at 9:00") < texts.indexOf("Press centre opens"));

        // an entry opens its link in the web view
        AppDriver.tap(home, "Doors open at 9:00");
        AppDriver.idleUntil(() -> "http://127.0.0.1:8089/web/news-doors.html".equals(loadedUrl(home.getWindow().getDecorView())), 10000);
    }

    @Test
    public void newsBoxTakesItsFeedsFromTheJsonListAndReadsRssAndAtom() {
        CommonFragmentActivityCebit home = AppDriver.home();
        NewsBoxView box = new NewsBoxView(home, null);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(box);
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Doors open at 9:00"), 10000);

        // the second feed of feeds_en.json is Atom
        box.setCurrentFeed(1);
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Borealis adds solar carports"), 10000);
        assertTrue(AppDriver.texts(home).contains("Exhibitor news"));

        // an entry of the box opens its link
        AppDriver.tap(home, "Borealis adds solar carports");
        AppDriver.idleUntil(() -> "http://127.0.0.1:8089/web/borealis.html".equals(loadedUrl(home.getWindow().getDecorView())), 10000);
    }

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
