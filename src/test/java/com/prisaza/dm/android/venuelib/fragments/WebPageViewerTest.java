/*
 * Checks the generic web view fragment inside the home activity: which URL or HTML it loads from
 * its arguments, and how its WebViewClient handles links a page follows. Each test opens the
 * fragment through a button or through onVenueListItemSelected with a Bundle. It then idles
 * briefly so the fragment is in place before the WebView is looked up. Link handling is tested by
 * calling shouldOverrideUrlLoading directly and reading the activity the application was asked to
 * start next.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.activities.UpdateActivity;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.prisaza.dm.venue.android.emo.fragment.CustomStartScreenFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generic web page viewer: its arguments and the links a page hands back to the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPageViewerTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void feedbackButtonOpensTheFeedbackPage() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home();
        // The Feedback button opens the web fragment without any Bundle from the test.
        AppDriver.button(home, "Feedback").performClick();
        // The fragment is added asynchronously, and 300 ms of idling lets the transaction and the
        // first load run before the checks.
        AppDriver.idleFor(300);

        assertTrue(home.getLastestFragment() instanceof GenericWebViewFragment);
        assertEquals("http://127.0.0.1:8089/feedback", shadowOf(AppDriver.webView(home)).getLastLoadedUrl());
        // The page is fetched from the server directly, because Robolectric's WebView renders
        // nothing that could be read.
        assertTrue(AppDriver.http(AppDriver.loadedUrl(home), null).contains("<h1>Feedback</h1>"));
        assertTrue(AppDriver.texts(home).contains("title_text: Feedback"));
    }

    @Test
    public void linksOnAPageGoToTheirApps() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // A bundled asset page is enough, since only the client's link handling is exercised.
        open(home, "WEB_URL", "file:///android_asset/staticcontent/about_en.html");
        WebView web = AppDriver.webView(home);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A return of true means the client handled the link itself and the WebView does not load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+49511000000"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49511000000", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.org"));
        // Mail links go through a chooser, so the mail intent sits inside it as EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:info@example.org",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // a PDF goes through the online viewer once
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/web/floorplan.pdf"));
        // No activity is started for the PDF: the same WebView loads the online viewer URL with
        // the PDF's address as its url parameter.
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://127.0.0.1:8089/web/floorplan.pdf",
                shadowOf(web).getLastLoadedUrl());
        // An app-scheme link switches fragments in the home activity instead of starting an
        // activity, so the test idles and checks the top fragment.
        assertTrue(client.shouldOverrideUrlLoading(web, "venueapp://startscreen"));
        AppDriver.idleFor(300);
        assertTrue(home.getLastestFragment() instanceof CustomStartScreenFragment);
    }

    @Test
    public void interceptionUrlOpensTheTargetScreen() {
        CommonFragmentActivityCebit home = AppDriver.home();
        Bundle args = new Bundle();
        args.putString("WEB_URL", "http://127.0.0.1:8089/myvenue/ticketregistration");
        // POST_DATA must reach the target activity as an extra under the same key.
        args.putString(GenericWebViewFragment.POST_DATA, "user=anna");
        // A link that adds a query to this URL still counts as reaching it, as the check below
        // shows.
        args.putString(GenericWebViewFragment.INTERCEPTION_URL, "http://127.0.0.1:8089/myvenue/done");
        args.putString(GenericWebViewFragment.TARGET_CLASS, UpdateActivity.class.getName());
        home.onVenueListItemSelected(UriEnum.GENERIC_WEB_VIEW, args);
        AppDriver.idleFor(300);
        WebView web = AppDriver.webView(home);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/myvenue/done?ok=1"));
        Intent target = next();
        // On interception the started intent names TARGET_CLASS as its component.
        assertEquals(UpdateActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("user=anna", target.getStringExtra(GenericWebViewFragment.POST_DATA));
    }

    @Test
    public void htmlArgumentIsShownAsIs() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // EXTRA_LOAD_DATA holds markup, not a URL, so the fragment must pass it to
        // loadDataWithBaseURL unchanged.
        open(home, GenericWebViewFragment.EXTRA_LOAD_DATA, "<p>Welcome</p>");

        assertEquals("<p>Welcome</p>", shadowOf(AppDriver.webView(home)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Opens the web fragment with a single string argument and idles so the fragment is in place
     * before the caller reads its WebView.
     */
    private static void open(BaseFragmentActivity activity, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        ((CommonFragmentActivityCebit) activity).onVenueListItemSelected(UriEnum.GENERIC_WEB_VIEW, args);
        AppDriver.idleFor(300);
    }

    /**
     * Pops the next activity the application was asked to start. Each call uses up one intent, so
     * the calls must follow the order of the links.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
