/*
 * Drives login through the My-Venue drawer of the home activity against a local HTTP server, then
 * checks the stored logged-in flag, the toasts and the drawer texts. Every test opens the login
 * page with openLogin, which first waits for the bookmark-service broadcast so the drawer is
 * settled. It then fills and submits the form with logIn, which clears earlier toasts so that each
 * wait can key on the next toast. All waits go through AppDriver.idleSyncUntil with a time limit.
 * Stopping the server before the activity starts takes the network-failure path.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Login in the My-Venue drawer against the stand-in account server; register and forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit applies this public rule around each test method, so each test gets its own server
     * object; withoutNetworkTheLoginTellsSo calls stop() on it to remove the server for that one
     * test.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void logsInFromTheDrawerAndGetsTheAccountsBookmarks() {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "anna-pw");
        // The wait needs both the switch to MyVenueFragment and the bookmark-update-success toast,
        // so the 20 s limit covers the login and the bookmark sync that follows it; a login whose
        // sync never reports success times out here.
        AppDriver.idleSyncUntil(() -> home.getLatestFragmentFromMyVenue() instanceof MyVenueFragment
                && home.getString(R.string.bookmark_update_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        assertTrue(PropertyManager.getInstance().getBoolean("myvenue_logged_in"));
        // the drawer shows the user and anna's two bookmarks from the server
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("myvenue_actionbar_username_label2: anna"), 5000);
        // "Logged in as" and the name stand apart
        View name = home.findViewById(R.id.myvenue_actionbar_username_label2);
        // The name label's left edge must lie strictly right of the right edge of the row's first
        // child, so labels that touch or overlap fail.
        assertTrue(name.getLeft() > ((ViewGroup) name.getParent()).getChildAt(0).getRight());
        String texts = AppDriver.texts(home);
        // Passing the whole text dump as the message prints the full screen text when the
        // assertion fails.
        assertTrue(texts, texts.contains("myvenue_login_button_icon: Log out"));
        assertTrue(texts, texts.contains("name: Bookmarks\ncounter: 2"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "guess");
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        // Boolean.TRUE.equals passes both when the flag is false and when getBoolean gives null,
        // as for a key that was never written.
        assertFalse(Boolean.TRUE.equals(PropertyManager.getInstance().getBoolean("myvenue_logged_in")));
        assertTrue(home.getLatestFragmentFromMyVenue() instanceof LoginFragment);
    }

    @Test
    public void withoutNetworkTheLoginTellsSo() throws IOException {
        // The server is stopped before the activity is created, so both the start-up sync and the
        // login find no server; the expected toast is the network-IO string with ".." appended,
        // compared exactly.
        server.stop();
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        logIn(login, "anna", "anna-pw");
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.error_network_io_exception) + "..", ShadowToast.getTextOfLatestToast());
        assertFalse(Boolean.TRUE.equals(PropertyManager.getInstance().getBoolean("myvenue_logged_in")));
    }

    @Test
    public void registerAndForgottenPasswordPagesComeFromTheServer() throws IOException {
        CommonFragmentActivityCebit home = AppDriver.home();
        LoginFragment login = openLogin(home);

        login.getView().findViewById(R.id.myvenue_login_button_register).performClick();
        // The condition is never met, so the helper just idles for the whole 500 ms before the
        // loaded URL is read.
        AppDriver.idleSyncUntil(() -> false, 500);
        String register = AppDriver.loadedUrl(home);
        assertEquals("http://127.0.0.1:8089/myvenue/register", register);
        assertTrue(AppDriver.http(register, null).contains("name=\"password\""));
        // the page's form makes the account; the new user can log in
        assertTrue(AppDriver.http(register, "name=dora&password=dora-pw&mail=dora%40example.org").contains("Welcome, dora."));
        // Logging in through MyVenueManager directly, without the UI, shows that the server kept
        // the account the form created.
        assertTrue(MyVenueManager.getInstance().login(home, "dora", "dora-pw"));

        login.getView().findViewById(R.id.myvenue_login_button_password).performClick();
        AppDriver.idleSyncUntil(() -> false, 500);
        String forgot = AppDriver.loadedUrl(home);
        assertEquals("http://127.0.0.1:8089/myvenue/forgotpassword", forgot);
        assertTrue(AppDriver.http(forgot, "name=dora").contains("Your password has been sent"));
    }

    /** Opens the drawer with a tap on its handle and taps "Log in". */
    private static LoginFragment openLogin(CommonFragmentActivityCebit home) {
        // the sync that the driver runs for the drawer's bind at the start is over
        AppDriver.idleSyncUntil(() -> sent(BookmarkService.BOOKMARK_SERVICE_INTENT), 1000);
        SlideFragment myVenue = AppDriver.openMyVenue(home, "name: Bookmarks");
        myVenue.getView().findViewById(R.id.myvenue_login_button_icon).performClick();
        // The view must exist as well, because logIn and the callers look up fields through
        // getView() right after this returns.
        AppDriver.idleSyncUntil(() -> home.getLatestFragmentFromMyVenue() instanceof LoginFragment
                && home.getLatestFragmentFromMyVenue().getView() != null, 5000);
        return (LoginFragment) home.getLatestFragmentFromMyVenue();
    }

    /**
     * Scans the broadcast intents recorded by Robolectric's shadow application and stops at the
     * first one with the action; with none recorded, or none matching, the result is false.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void logIn(LoginFragment login, String user, String password) {
        // Clearing the toasts makes the latest toast null until the app posts a new one, which is
        // what the waits for a non-null toast rely on.
        ShadowToast.reset();
        ((TextView) login.getView().findViewById(R.id.myvenue_login_username)).setText(user);
        ((TextView) login.getView().findViewById(R.id.myvenue_login_password)).setText(password);
        login.getView().findViewById(R.id.myvenue_login_button).performClick();
    }
}
