/*
 * Drives the app's Information screens in Robolectric and checks that the page lists built from
 * the bundled plists show their entries in the right order. It also checks that each entry kind
 * opens its target: a bundled HTML page, a nested list, a facility list, a web page from the local
 * server, or a mail or view intent. Most tests start at AppDriver.home and navigate through the
 * menu, and two private helpers read and tap the list of whichever fragment is on top. The last
 * test calls StaticPageManager directly and clears its cache before each call.
 */
package com.prisaza.dm.android.venuelib.staticPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.FacilityCategoryListFragment;
import com.prisaza.dm.android.venuelib.fragments.StaticPageListFragment;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Information pages from the plists and HTML in assets/staticcontent. */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

    /**
     * JUnit applies the rule around every test method, so the server is running for each test. The
     * Fair website entry loads a page from it.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Runs before each test. With the stored version at Integer.MAX_VALUE, no version the server
     * reports can be higher, so the lists come from the plists in assets.
     */
    @Before
    public void bundledContentOnly() {
        // the stand-in server's newer static content must not replace the bundled pages
        PropertyManager.getInstance().setInt("static_page_version", Integer.MAX_VALUE);
    }

    @Test
    public void informationMenuListsThePagesAndOpensOne() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Information");

        // AppDriver.texts joins the visible texts as "id: text" lines separated by newlines.
        // Matching one multi-line string checks that the five headlines appear in this order, with
        // nothing between them.
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("title_text: Information\ncontent_category_headline: About the fair\n"
                + "content_category_headline: Getting here\ncontent_category_headline: Services\n"
                + "content_category_headline: Tours\ncontent_category_headline: Fair website"));
        click(home, "About the fair");
        // An HTML entry loads its bundled asset for the English language.
        assertEquals("file:///android_asset/staticcontent/about_en.html", AppDriver.loadedUrl(home));
        assertTrue(AppDriver.texts(home).contains("title_text: About the fair"));
    }

    @Test
    public void eachEntryTypeOpensItsTarget() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Information");
        // the unknown controller is dropped, the rest keep the plist order
        assertEquals(Arrays.asList("About the fair", "Getting here", "Services", "Tours", "Fair website",
                "Write to us", "Fair video"), titles(home));

        // Mail and video entries start activities instead of fragments. The test reads them from
        // the application's queue of started activities, and each read takes the oldest one off
        // the queue.
        click(home, "Write to us");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("info@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(home, "Fair video");
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://m.youtube.com/watch?v=emofair", video.getDataString());
        click(home, "Tours");
        assertTrue(home.getLastestFragment() instanceof StaticPageListFragment);

        // The site entry loads a page from the local server. Fetching that URL again checks that
        // the server really serves the expected content, not just that the URL is set.
        click(home, "Fair website");
        assertEquals("http://127.0.0.1:8089/web/index.html", AppDriver.loadedUrl(home));
        assertTrue(AppDriver.http(AppDriver.loadedUrl(home), null).contains("<h1>Emo fair</h1>"));
        // Back returns to the Information list. The 300 ms idle lets the fragment change finish
        // before the next click reads the list.
        home.onBackPressed();
        AppDriver.idleFor(300);
        click(home, "Services");
        assertTrue(home.getLastestFragment() instanceof FacilityCategoryListFragment);
        home.onBackPressed();
        AppDriver.idleFor(300);

        // Getting here points to a nested plist and opens a second list with its own two entries.
        click(home, "Getting here");
        assertEquals(Arrays.asList("By train", "By car"), titles(home));
        click(home, "By car");
        assertEquals("file:///android_asset/staticcontent/anreise_auto_en.html", AppDriver.loadedUrl(home));
    }

    @Test
    public void cgcButtonOpensPagesNamedPerLanguage() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // This button is on the home screen, not in the menu. Its list names each HTML file as
        // page name plus language.
        AppDriver.button(home, "CGC").performClick();
        AppDriver.idleFor(300);

        assertEquals(Arrays.asList("CGC programme", "About the CGC"), titles(home));
        click(home, "CGC programme");
        assertEquals("file:///android_asset/staticcontent/cgc_programme_en.html", AppDriver.loadedUrl(home));
    }

    @Test
    public void pagesSortByTitleOnlyWhenAsked() {
        AppDriver.home();
        StaticPageManager manager = StaticPageManager.getInstance();
        // The cache is cleared before each call so that each result is built by that call with its
        // own sort flag.
        manager.clearCache();
        // With sorting on, "About the CGC" comes before "CGC programme" alphabetically. With
        // sorting off, the plist order puts the programme first.
        List<StaticPage> sorted = manager.getPage(null, null, "Infolist-static.cgc.plist", true);
        assertEquals("About the CGC", sorted.get(0).title);
        manager.clearCache();
        List<StaticPage> asListed = manager.getPage(null, null, "Infolist-static.cgc.plist", false);
        assertEquals("CGC programme", asListed.get(0).title);
        // html pages are <name>_<language>.html, nested ones the template's file
        assertEquals("file:///android_asset/staticcontent/cgc_about_en.html", asListed.get(1).url);
        // Entry 1 of the Information plist is Getting here. Its url is the nested plist's file
        // name, not an HTML asset.
        StaticPage nested = manager.getPage(null, null, "Infolist-static.informationen.plist", false).get(1);
        assertEquals("Infolist-static.informationenanreise.plist", nested.url);
        // a missing file gives no pages
        assertTrue(manager.getPage(null, null, "Infolist-static.none.plist", false).isEmpty());
    }

    /**
     * Reads the adapter items of the android.R.id.list view in the top fragment. Every item must
     * be a String, or the cast fails.
     */
    private static List<String> titles(BaseFragmentActivity activity) {
        ListView list = activity.getLastestFragment().getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    /**
     * A title that is not in the list gives index -1 and fails the assertion with the title as the
     * message. The click passes the position as the id and has no row view.
     */
    private static void click(BaseFragmentActivity activity, String title) {
        int position = titles(activity).indexOf(title);
        assertTrue(title, position >= 0);
        ListView list = activity.getLastestFragment().getView().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        AppDriver.idleFor(300);
    }
}
