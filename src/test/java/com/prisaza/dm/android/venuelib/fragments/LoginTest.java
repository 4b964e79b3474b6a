package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Login in the My-Venue drawer against the stand-in account server; register and forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(StandInServer.defaultData());
    }

    @After
    public void stopServer() {
        server.stop();
        // the settings outlive the test (PropertyManager is kept in a static)
        MyVenueManager.getInstance().logOut();
    }

    @Test
    public void logsInFromTheDrawerAndGetsTheAccountsBookmarks() {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "anna-pw");
        idleUntil(() -> home.getLatestFragmentFromMyVenue() instanceof MyVenueFragment
                && home.getString(R.string.bookmark_update_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        assertTrue(PropertyManager.getInstance().getBoolean("myvenue_logged_in"));
        // the drawer shows the user and anna's two bookmarks from the server
        idleUntil(() -> AppDriver.texts(home).contains("myvenue_actionbar_username_label2: anna"), 5000);
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("myvenue_login_button_icon: Log out"));
        assertTrue(texts, texts.contains("name: Bookmarks\ncounter: 2"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "guess");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(Boolean.TRUE.equals(PropertyManager.getInstance().getBoolean("myvenue_logged_in")));
        assertTrue(home.getLatestFragmentFromMyVenue() instanceof LoginFragment);
    }

    @Test
    public void withoutNetworkTheLoginTellsSo() throws IOException {
        server.stop();
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "anna-pw");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.error_network_io_exception) + "..", ShadowToast.getTextOfLatestToast());
        assertFalse(Boolean.TRUE.equals(PropertyManager.getInstance().getBoolean("myvenue_logged_in")));
        server = StandInServer.start(StandInServer.defaultData());
    }

    @Test
    public void registerAndForgottenPasswordPagesComeFromTheServer() throws IOException {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        login.getView().findViewById(R.id.myvenue_login_button_register).performClick();
        idleUntil(() -> false, 500);
        String register = loadedUrl(home);
        assertEquals("http://127.0.0.1:8089/myvenue/register", register);
        assertTrue(http(register, null).contains("name=\"password\""));
        // the page's form makes the account; the new user can log in
        assertTrue(http(register, "name=dora&password=dora-pw&mail=dora%40example.org").contains("Welcome, dora."));
        assertTrue(MyVenueManager.getInstance().login(home, "dora", "dora-pw"));

        login.getView().findViewById(R.id.myvenue_login_button_password).performClick();
        idleUntil(() -> false, 500);
        String forgot = loadedUrl(home);
        assertEquals("http://127.0.0.1:8089/myvenue/forgotpassword", forgot);
        assertTrue(http(forgot, "name=dora").contains("Your password has been sent"));
    }

    /** Opens the drawer with a tap on its handle and taps "Log in". */
    private static LoginFragment openLogin(CommonFragmentActivityCebit home) {
        // the sync that the driver runs for the drawer's bind at the start is over
        idleUntil(() -> sent(BookmarkService.BOOKMARK_SERVICE_INTENT), 1000);
        SlideFragment myVenue = home.getLatestFragmentFromMyVenue();
        if (!myVenue.getCommonSlidingDrawer().isOpened()) {
            tap(myVenue.getCommonSlidingDrawer(), myVenue.getView().findViewById(R.id.handle));
            idleUntil(() -> myVenue.getCommonSlidingDrawer().isOpened(), 5000);
        }
        myVenue.getView().findViewById(R.id.myvenue_login_button_icon).performClick();
        idleUntil(() -> home.getLatestFragmentFromMyVenue() instanceof LoginFragment
                && home.getLatestFragmentFromMyVenue().getView() != null, 5000);
        return (LoginFragment) home.getLatestFragmentFromMyVenue();
    }

    /**
     * AppDriver's drain, except that it runs only the services the app started: Robolectric
     * lists each bindService as a start too, which would run a sync without credentials.
     */
    private static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (timeoutMs > 1000) {
                    throw new AssertionError("condition not met in " + timeoutMs + " ms");
                }
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getExtras() != null) {
                    Robolectric.buildService(BookmarkService.class, started).create().startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void logIn(LoginFragment login, String user, String password) {
        ShadowToast.reset();
        ((TextView) login.getView().findViewById(R.id.myvenue_login_username)).setText(user);
        ((TextView) login.getView().findViewById(R.id.myvenue_login_password)).setText(password);
        login.getView().findViewById(R.id.myvenue_login_button).performClick();
    }

    private static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String loadedUrl(CommonFragmentActivityCebit home) {
        WebView web = (WebView) home.getLastestFragment().getView().findViewById(R.id.webview_compontent);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** GET, or POST of a form when given. */
    private static String http(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
