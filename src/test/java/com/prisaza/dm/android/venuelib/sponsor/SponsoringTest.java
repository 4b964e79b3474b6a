/*
 * Robolectric tests of the sponsor features: rotating banners and their targets, exclusive banners
 * tied to a category, interstitials limited by a count, the search-word sponsor, the hall sponsor
 * on the map bubble and the sponsor's own app screen. Before each test, freshProcess drops the
 * banner manager singleton by reflection and stores a static page version, so every test starts
 * from a new manager. The tests reach the screens through AppDriver and then use the helpers:
 * clickText taps the nearest clickable ancestor of a text, loadedUrl reads the last shown
 * WebView's URL, banner picks a banner by name and position, and clickBanner waits for a banner in
 * the rotation before tapping it and checking its size and place.
 */
package com.prisaza.dm.android.venuelib.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.activities.SponsoringFragmentActivity;
import com.prisaza.dm.android.venuelib.database.queries.SponsoringQueries;
import com.prisaza.dm.android.venuelib.fragments.ExhibitorDetailFragment;
import com.prisaza.dm.android.venuelib.fragments.GenericWebViewFragment;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.map.dao.RetrieveAreaTask;
import com.prisaza.dm.android.venuelib.fragments.SponsoringSingleFragment;
import com.prisaza.dm.android.venuelib.model.Banner;
import com.prisaza.dm.android.venuelib.sponsor.interstitial.InterstitialService;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sponsor banners, interstitials, search-word sponsors and the sponsor's app in the app. */
@RunWith(RobolectricTestRunner.class)
public class SponsoringTest {

    @Before
    public void freshProcess() throws Exception {
        // as after a process start: no banner manager yet, bundled content only
        Field instance = BannerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field instance to null makes the next BannerManager.getInstance()
        // build a new manager instead of reusing one from an earlier test.
        instance.set(null, null);
        PropertyManager.getInstance().setInt("static_page_version", Integer.MAX_VALUE);
    }

    @Test
    public void partnerAppShowsTheSponsorGridAndItsPages() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Partner app");
        // follow waits up to 5000 ms for the menu's started activity and builds it.
        Activity app = AppDriver.follow(5000);
        assertTrue(app instanceof SponsoringFragmentActivity);
        String texts = AppDriver.texts(app);
        // texts labels each text with its view name, so the grid must list Products, Contact and
        // News in that order.
        assertTrue(texts, texts.contains("Example Sponsor") && texts.contains("item_text: Products\nitem_text: Contact\nitem_text: News"));

        clickText(app, "News");
        // News has no page and shows only the coming_soon toast.
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        clickText(app, "Contact");
        assertEquals("file:///android_asset/staticcontent/acme_contact_en.html", loadedUrl(app));
        app.onBackPressed();
        AppDriver.idleFor(300);
        clickText(app, "Products");
        ListView list = app.findViewById(android.R.id.list);
        // Item 1 of the product list is the jobs page, which the item click below opens.
        assertEquals("Jobs at Acme", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        AppDriver.idleFor(300);
        assertEquals("file:///android_asset/staticcontent/acme_jobs_en.html", loadedUrl(app));
    }

    @Test
    public void aClosedScreensBannerLeavesTheRotation() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Partner app");
        // built here, not with AppDriver.follow, to destroy it as the system does when it is left
        ActivityController<SponsoringFragmentActivity> partner = Robolectric.buildActivity(SponsoringFragmentActivity.class, AppDriver.nextStarted(5000)).setup();
        // Contact shows a screen with a banner view, which is kept after the activity is
        // destroyed.
        clickText(partner.get(), "Contact");
        SponsorBannerView closed = partner.get().findViewById(R.id.sponsor_banner);
        Drawable shown = closed.getImage().getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Within 5000 ms of looper time the banner view must show a different drawable.
        assertNotSame("rotates while open", shown, closed.getImage().getDrawable());

        partner.get().onBackPressed();
        AppDriver.idleFor(300);
        // The first back leaves the Contact page, the second finishes the activity.
        partner.get().onBackPressed();
        assertTrue(partner.get().isFinishing());
        partner.pause().stop().destroy();
        shown = closed.getImage().getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // After destroy, 5000 ms of looper time leaves the same drawable, so the destroyed
        // screen's view is no longer rotated.
        assertSame("the closed screen's banner is let go", shown, closed.getImage().getDrawable());

        // the next screen with a banner starts the rotation again
        AppDriver.menu(home, "Information");
        SponsorBannerView open = home.getLastestFragment().getView().findViewById(R.id.sponsor_banner);
        shown = open.getImage().getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNotSame(shown, open.getImage().getDrawable());
    }

    @Test
    public void bannersRotateAndOpenTheirTargets() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Information");
        List<String> names = new ArrayList<String>();
        for (Banner b : BannerManager.getInstance().getBanner()) {
            names.add(b.name);
        }
        // the German banner is left out in English
        assertEquals("[Acme, Borealis, Cobalt, Acme]", names.toString());

        clickBanner(home, banner("Acme", 0));
        assertTrue(home.getLastestFragment() instanceof GenericWebViewFragment);
        assertEquals("file:///android_asset/staticcontent/sponsor_acme.html", loadedUrl(home));
        // On the sponsor's own web page the banner view is not visible.
        assertTrue(home.getLastestFragment().getView().findViewById(R.id.sponsor_banner).getVisibility() != View.VISIBLE);
        home.onBackPressed();
        AppDriver.idleFor(300);

        clickBanner(home, banner("Borealis", 0));
        assertTrue(home.getLastestFragment() instanceof ExhibitorDetailFragment);
        home.onBackPressed();
        AppDriver.idleFor(300);

        clickBanner(home, banner("Cobalt", 0));
        // The Cobalt banner starts a separate activity, which must resolve to
        // SponsoringFragmentActivity with the splash picture appicon.
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SponsoringFragmentActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(app, 0).activityInfo.name);
        assertEquals("appicon", app.getStringExtra(SponsoringFragmentActivity.SPLASH_PICTURE));
    }

    @Test
    public void exclusiveBannerOnlyForItsCategoryOpensTheSponsorScreen() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Information");
        SponsorBannerView view = home.getLastestFragment().getView().findViewById(R.id.sponsor_banner);

        // showExclusiveBanner returns true only for the matching category path; another category
        // and null are refused.
        assertFalse(view.showExclusiveBanner("Energy > Storage"));
        assertFalse(view.showExclusiveBanner(null));
        assertTrue(view.showExclusiveBanner("Automation > Robots"));
        Banner exclusive = banner("Acme", 1);
        assertEquals(exclusive.drawable, view.getImage().getDrawable());
        showsWhole(home, exclusive);
        // 6000 ms is longer than the 5000 ms in which the rotation changes the drawable in the
        // other test, yet the exclusive one stays.
        AppDriver.idleFor(6000);
        assertEquals("stays out of the rotation", exclusive.drawable, view.getImage().getDrawable());

        view.performClick();
        // Tapping the exclusive banner opens a SponsoringSingleFragment, whose grid text is
        // awaited for up to 5000 ms.
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains("item_text: Contact"), 5000);
        assertTrue(home.getLastestFragment() instanceof SponsoringSingleFragment);
        assertTrue(AppDriver.texts(home).contains("title_text: Acme"));
        clickText(home, "Products");
        assertEquals("file:///android_asset/Sponsoring/acme_products.html", loadedUrl(home));
    }

    @Test
    public void interstitialsShowAsOftenAsTheirCountSays() {
        // shipped switched off; the saved setting turns them on
        PropertyManager.getInstance().setBoolean("interstitial_enable", true);
        CommonFragmentActivityCebit home = AppDriver.home();
        // count 2: twice ever
        assertTrue(interstitialOn(home, "Trademarks"));
        assertTrue(interstitialOn(home, "Trademarks"));
        assertFalse(interstitialOn(home, "Trademarks"));
        // count -1: once per app start
        assertTrue(interstitialOn(home, "Library"));
        assertFalse(interstitialOn(home, "Library"));
        // initInterstitial is called as an app start would call it, which lets the once-per-start
        // Library interstitial show again.
        InterstitialService.initInterstitial(home);
        assertTrue(interstitialOn(home, "Library"));
        // count 0: every time; a tap opens the sponsor's page
        assertTrue(interstitialOn(home, "Session types"));
        assertTrue(interstitialOn(home, "Session types"));
        AppDriver.menu(home, "Session types");
        home.getInterstitialView().performClick();
        AppDriver.idleFor(300);
        assertTrue(home.getLastestFragment() instanceof ExhibitorDetailFragment);
        // The interstitial's tap target is the exhibitor with id 4.
        assertEquals(4L, home.getLastestFragment().getArguments().getLong("argument_id"));
        AppDriver.idleFor(3500); // the timers end with this screen
    }

    @Test
    public void searchWordFindsTheSponsorWhoseKeywordItContains() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // The sponsor is found for a phrase that contains its keyword, and none for a phrase
        // without one.
        assertEquals("Acme Robotics", SponsoringQueries.getBannerForSearchWord("Small Robots").name);
        assertNull(SponsoringQueries.getBannerForSearchWord("heat pump"));

        // the start screen's search shows the sponsor of the typed word in its banner
        EditText search = home.getLastestFragment().getView().findViewById(R.id.content_searchbar);
        View banner = home.findViewById(R.id.content_searchword_banner);
        search.setText("robot");
        // shows waits until the search-word banner lists these texts.
        AppDriver.shows(home, "searchword_name: Acme Robotics\nsearchword_claim: Robots for everyone");
        search.setText("heat pump");
        AppDriver.idleFor(1000);
        // When no sponsor matches the typed word, the banner is GONE, not only invisible.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void hallAndBoothSponsorsShowOnTheMapBubble() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Hall plan");
        AppDriver.idleFor(1000);
        MapFragment map = (MapFragment) home.getLastestFragment();

        // Running the area task for area 10 makes the map show its bubble dialog, awaited for up
        // to 5000 ms.
        new RetrieveAreaTask(map).execute(10L);
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.sponsoring_hallsponsor_claim), ((TextView) bubble.findViewById(R.id.polyDetail)).getText().toString());
        View logo = bubble.findViewById(R.id.polyImage);
        // The hall's sponsor logo is visible, and tapping it opens the sponsor's exhibitor with id
        // 4.
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        AppDriver.idleFor(300);
        assertTrue(home.getLastestFragment() instanceof ExhibitorDetailFragment);
        assertEquals(4L, home.getLastestFragment().getArguments().getLong("argument_id"));
    }

    /**
     * Opens the screen; true when the interstitial showed, which is then closed by its button. Read
     * before the looper runs, so the timer of an earlier one cannot hide it first.
     */
    private static boolean interstitialOn(CommonFragmentActivityCebit home, String menuTitle) {
        AppDriver.clickMenu(home, menuTitle);
        View interstitial = home.findViewById(R.id.content_interstitial_view);
        // Visibility is read right after the menu click, before idleFor lets earlier timers run.
        boolean shown = interstitial.getVisibility() == View.VISIBLE;
        AppDriver.idleFor(300);
        if (shown) {
            ((ViewGroup) home.getInterstitialView().getMainLayout()).getChildAt(0).performClick();
            assertTrue(interstitial.getVisibility() != View.VISIBLE);
        }
        return shown;
    }

    private static Banner banner(String name, int nth) {
        for (Banner b : BannerManager.getInstance().getBanner()) {
            // nth counts down over banners with this name only; nth 1 skips the first Acme and
            // returns the second.
            if (b.name.equals(name) && nth-- == 0) {
                return b;
            }
        }
        // Fails the test with the name when fewer than nth + 1 banners carry it.
        throw new AssertionError(name);
    }

    /** Waits until the rotation shows the banner on the screen's banner view, then taps it. */
    private static void clickBanner(BaseFragmentActivity activity, Banner banner) {
        AppDriver.idleUntil(() -> {
            SponsorBannerView view = activity.getLastestFragment().getView().findViewById(R.id.sponsor_banner);
            // Drawables are compared by identity, and the null check keeps a banner without a
            // loaded drawable from matching an empty view; the wait can run up to 30000 ms.
            return banner.drawable != null && view.getImage().getDrawable() == banner.drawable;
        }, 30000);
        showsWhole(activity, banner);
        activity.getLastestFragment().getView().findViewById(R.id.sponsor_banner).performClick();
        AppDriver.idleFor(300);
    }

    /** The screen's banner view shows the banner at the plist's size, above the My-Venue drawer's handle. */
    private static void showsWhole(BaseFragmentActivity activity, Banner banner) {
        SponsorBannerView view = activity.getLastestFragment().getView().findViewById(R.id.sponsor_banner);
        // The drawable's intrinsic size must equal the width and height stored on the banner.
        assertEquals(banner.width.intValue(), view.getImage().getDrawable().getIntrinsicWidth());
        assertEquals(banner.height.intValue(), view.getImage().getDrawable().getIntrinsicHeight());
        int[] bannerAt = new int[2];
        int[] handleAt = new int[2];
        view.getLocationInWindow(bannerAt);
        activity.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().getChildAt(0).getLocationInWindow(handleAt);
        // The banner view's bottom edge (its top y plus height) must lie at or above the top of
        // the drawer's first child, its handle.
        assertTrue(bannerAt[1] + view.getHeight() <= handleAt[1]);
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // From each match it walks up the parents to the first view with a click listener,
            // taps it and idles 300 ms; it fails only when no match has a clickable ancestor.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    p.performClick();
                    AppDriver.idleFor(300);
                    return;
                }
            }
        }
        fail("nothing to tap: " + text);
    }

    private static String loadedUrl(Activity activity) {
        AppDriver.idleFor(200);
        List<View> webs = new ArrayList<View>();
        collectWebViews(activity.getWindow().getDecorView(), webs);
        // The last shown WebView in depth-first order is taken, and its shadow gives the URL
        // loaded last; null when no web view is shown.
        return webs.isEmpty() ? null : shadowOf((WebView) webs.get(webs.size() - 1)).getLastLoadedUrl();
    }

    private static void collectWebViews(View view, List<View> out) {
        // isShown skips web views that are hidden, such as those of fragments left on the back
        // stack.
        if (view instanceof WebView && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWebViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
