/*
 * Tests the My-Venue ticket features end to end against the local server. loggedInHome logs a
 * visitor in, opens the drawer and runs a sync, and tapItem picks drawer entries by their visible
 * name. The tests cover the list and the detail screen, the barcode PNG read back with ImageIO,
 * and the exported pass opened as a zip. They also cover the registration page, fetched and posted
 * with AppDriver.http, logout through its confirmation dialog, and a pass export left before its
 * background task ends. Native graphics mode makes image views draw real bitmaps.
 */
package com.prisaza.dm.android.venuelib.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.TicketDetailFragment;
import com.prisaza.dm.android.venuelib.fragments.TicketListFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** The visitor's tickets from the stand-in server: list, barcode, pass, registration, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketTest {

    /**
     * JUnit runs this server around each test. Ticket data, barcodes, passes and the registration
     * page all come from it.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void showsTheTicketsWithBarcodeAndPass() throws Exception {
        CommonFragmentActivityCebit home = loggedInHome("clara", "clara-pw");

        tapItem(home, "Tickets");
        // Tickets load in the background, so the test waits up to 5 seconds for the first ticket
        // name before checking the second.
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("name: PRS0815"), 5000);
        assertTrue(AppDriver.texts(home).contains("name: DAY4711"));
        ListView list = (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
        // The click passes the first row's real view and item id, the same values a tap on it
        // would give.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppDriver.idleSyncUntil(() -> home.getLastestFragment() instanceof TicketDetailFragment
                && AppDriver.texts(home).contains("ticket_detail_status_value: Valid"), 5000);

        View detail = home.getLastestFragment().getView();
        assertEquals("EMO2026-DAY-4711", ((TextView) detail.findViewById(R.id.ticket_detail_text_value)).getText().toString());
        assertEquals("Day ticket Monday", ((TextView) detail.findViewById(R.id.ticket_detail_ticket_value)).getText().toString());
        // the barcode image the server made for the ticket
        File png = new File(TicketManager.getInstance().getTicketImageUri("DAY4711").getPath());
        assertEquals(300, ImageIO.read(png).getWidth());
        assertNotNull(((ImageView) detail.findViewById(R.id.myvenue_ticket_detail_image)).getDrawable());

        detail.findViewById(R.id.myvenue_ticket_export).performClick();
        // The array has one slot so the lambda can store the intent it polls for, because lambdas
        // can only capture effectively final locals.
        Intent[] pass = new Intent[1];
        // The pass is fetched before its view intent starts, so this wait is longer than the
        // others.
        AppDriver.idleSyncUntil(() -> (pass[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals("application/vnd.apple.pkpass", pass[0].getType());
        // A pkpass is a zip file. The message in its pass.json must match the ticket text shown on
        // the detail screen.
        try (ZipFile zip = new ZipFile(pass[0].getData().getPath())) {
            String json = new String(zip.getInputStream(zip.getEntry("pass.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"message\": \"EMO2026-DAY-4711\""));
        }
    }

    @Test
    public void aTicketRegisteredOnThePageComesWithTheNextSync() throws Exception {
        CommonFragmentActivityCebit home = loggedInHome("visitor", "fair2026");

        tapItem(home, "Register a ticket");
        AppDriver.idleSyncUntil(() -> AppDriver.webView(home) != null, 5000);
        String url = AppDriver.loadedUrl(home);
        // The registration URL carries the logged-in user's credentials as query parameters.
        assertEquals("http://127.0.0.1:8089/myvenue/ticketregistration?app=true&user=visitor&password=fair2026", url);
        // With no body, the page returns its form filled in with the user. The next two calls send
        // form bodies: one with a known code and one with an unknown code.
        assertTrue(AppDriver.http(url, null).contains("name=\"user\" value=\"visitor\""));
        assertTrue(AppDriver.http(url, "user=visitor&password=fair2026&code=DAY1234").contains("Ticket DAY1234 (Day ticket Tuesday) is registered."));
        assertTrue(AppDriver.http(url, "user=visitor&password=fair2026&code=NOPE").contains("Unknown ticket code NOPE."));

        // The ticket is registered only on the server, so it reaches the app's list only through a
        // sync.
        sync(home);
        tapItem(home, "Tickets");
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("name: DAY1234"), 5000);

        // the list's information: its one page, the ticket terms
        home.getLastestFragment().getView().findViewById(R.id.myvenue_ticketlist_general_information).performClick();
        // The information button on the ticket list opens the ticket terms page.
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("title_text: Ticket terms"), 5000);
        assertTrue(AppDriver.loadedUrl(home).endsWith("staticcontent/ticketagb_en.html"));
    }

    @Test
    public void logoutDeletesTheTickets() {
        CommonFragmentActivityCebit home = loggedInHome("clara", "clara-pw");
        // After the sync, this user has exactly two tickets stored.
        assertEquals(2, TicketManager.getInstance().getTicketCount());

        // While logged in, the login icon logs out, and it asks for confirmation first.
        home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenue_login_button_icon).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.bookmarking_delete_message), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The icon's label going back to Log in shows that the logout has finished.
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("myvenue_login_button_icon: Log in"), 5000);

        // Logout deletes every stored ticket and clears the logged-in flag.
        assertEquals(0, TicketManager.getInstance().getTicketCount());
        assertFalse(PropertyManager.getInstance().getBoolean("myvenue_logged_in"));
    }

    @Test
    public void leavingTheTicketWhileItsPassLoadsStartsNoExport() {
        CommonFragmentActivityCebit home = loggedInHome("clara", "clara-pw");
        tapItem(home, "Tickets");
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("name: DAY4711"), 5000);
        ListView list = (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("ticket_detail_status_value: Valid"), 5000);

        // the pass is fetched in the background; the user leaves the ticket (Back on the progress,
        // Back on the screen) before the pass arrives
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask work goes to the paused executor, so the pass fetch does not run
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        home.getLastestFragment().getView().findViewById(R.id.myvenue_ticket_export).performClick();
        // Back on the progress dialog, then Back on the activity, closes the detail screen while
        // the fetch is still queued.
        ShadowDialog.getLatestDialog().onBackPressed();
        home.onBackPressed();
        // Idling the main looper first processes both Backs, so the screen has gone before the
        // background work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // runAll runs the pass fetch. The second idle then delivers its result on the main thread,
        // after the ticket has been left.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getLastestFragment() instanceof TicketListFragment);
        // No started activity means the export intent was never sent for the closed ticket.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Home with the visitor logged in, the drawer open and a sync done (bookmarks and tickets). */
    private static CommonFragmentActivityCebit loggedInHome(String user, String password) {
        // This overload of home logs in with the given user and password.
        CommonFragmentActivityCebit home = AppDriver.home(user, password);
        AppDriver.openMyVenue(home, "name: Tickets");
        sync(home);
        return home;
    }

    private static void sync(CommonFragmentActivityCebit home) {
        // Resetting first ensures that the toast waited for below comes from this sync and not
        // from an earlier one.
        ShadowToast.reset();
        home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenu_synchronise).performClick();
        // A sync fetches bookmarks and tickets, so the wait allows up to 20 seconds.
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        // Any toast other than the success text fails the sync here.
        assertEquals(home.getString(R.string.bookmark_update_success), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the My-Venue entry with the given title. */
    private static void tapItem(CommonFragmentActivityCebit home, String title) {
        ListView list = (ListView) home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenue_accordion);
        // Only rows that are currently laid out are child views, so an entry scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.name);
            if (name != null && title.equals(name.getText().toString())) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                // The condition is never true, so this is used as a fixed 300 ms wait for the tap
                // to take effect.
                AppDriver.idleSyncUntil(() -> false, 300);
                return;
            }
        }
        // The failure message includes the screen's texts to show which entries were present.
        throw new AssertionError("no entry " + title + " in " + AppDriver.texts(home));
    }
}
