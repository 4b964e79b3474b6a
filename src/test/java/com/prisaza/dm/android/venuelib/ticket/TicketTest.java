package com.prisaza.dm.android.venuelib.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.android.venuelib.fragments.TicketDetailFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** The visitor's tickets from the stand-in server: list, barcode, pass, registration, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketTest {

    private StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(StandInServer.defaultData());
    }

    @After
    public void stopServer() {
        server.stop();
        MyVenueManager.getInstance().logOut();
    }

    @Test
    public void showsTheTicketsWithBarcodeAndPass() throws Exception {
        CommonFragmentActivityCebit home = loggedInHome("clara", "clara-pw");

        tapItem(home, "Tickets");
        idleUntil(() -> AppDriver.texts(home).contains("name: PRS0815"), 5000);
        assertTrue(AppDriver.texts(home).contains("name: DAY4711"));
        ListView list = (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idleUntil(() -> home.getLastestFragment() instanceof TicketDetailFragment
                && AppDriver.texts(home).contains("ticket_detail_status_value: Valid"), 5000);

        View detail = home.getLastestFragment().getView();
        assertEquals("EMO2026-DAY-4711", ((TextView) detail.findViewById(R.id.ticket_detail_text_value)).getText().toString());
        assertEquals("Day ticket Monday", ((TextView) detail.findViewById(R.id.ticket_detail_ticket_value)).getText().toString());
        // the barcode image the server made for the ticket
        File png = new File(TicketManager.getInstance().getTicketImageUri("DAY4711").getPath());
        assertEquals(300, ImageIO.read(png).getWidth());
        assertNotNull(((ImageView) detail.findViewById(R.id.myvenue_ticket_detail_image)).getDrawable());

        detail.findViewById(R.id.myvenue_ticket_export).performClick();
        Intent[] pass = new Intent[1];
        idleUntil(() -> (pass[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals("application/vnd.apple.pkpass", pass[0].getType());
        try (ZipFile zip = new ZipFile(pass[0].getData().getPath())) {
            String json = new String(zip.getInputStream(zip.getEntry("pass.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"message\": \"EMO2026-DAY-4711\""));
        }
    }

    @Test
    public void aTicketRegisteredOnThePageComesWithTheNextSync() throws Exception {
        CommonFragmentActivityCebit home = loggedInHome("visitor", "fair2026");

        tapItem(home, "Register a ticket");
        idleUntil(() -> home.getLastestFragment().getView().findViewById(R.id.webview_compontent) != null, 5000);
        WebView web = (WebView) home.getLastestFragment().getView().findViewById(R.id.webview_compontent);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8089/myvenue/ticketregistration?app=true&user=visitor&password=fair2026", url);
        assertTrue(http(url, null).contains("name=\"user\" value=\"visitor\""));
        assertTrue(http(url, "user=visitor&password=fair2026&code=DAY1234").contains("Ticket DAY1234 (Day ticket Tuesday) is registered."));
        assertTrue(http(url, "user=visitor&password=fair2026&code=NOPE").contains("Unknown ticket code NOPE."));

        sync(home);
        tapItem(home, "Tickets");
        idleUntil(() -> AppDriver.texts(home).contains("name: DAY1234"), 5000);
    }

    @Test
    public void logoutDeletesTheTickets() {
        CommonFragmentActivityCebit home = loggedInHome("clara", "clara-pw");
        assertEquals(2, TicketManager.getInstance().getTicketCount());

        home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenue_login_button_icon).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.bookmarking_delete_message), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> AppDriver.texts(home).contains("myvenue_login_button_icon: Log in"), 5000);

        assertEquals(0, TicketManager.getInstance().getTicketCount());
        assertFalse(PropertyManager.getInstance().getBoolean("myvenue_logged_in"));
    }

    /** Home with the visitor logged in, the drawer open and a sync done (bookmarks and tickets). */
    private static CommonFragmentActivityCebit loggedInHome(String user, String password) {
        assertTrue(MyVenueManager.getInstance().login(RuntimeEnvironment.getApplication(), user, password));
        CommonFragmentActivityCebit home = AppDriver.home();
        SlideFragment myVenue = home.getLatestFragmentFromMyVenue();
        View handle = myVenue.getView().findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> myVenue.getCommonSlidingDrawer().isOpened() && AppDriver.texts(home).contains("name: Tickets"), 5000);
        sync(home);
        return home;
    }

    private static void sync(CommonFragmentActivityCebit home) {
        ShadowToast.reset();
        home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenu_synchronise).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(home.getString(R.string.bookmark_update_success), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the My-Venue entry with the given title. */
    private static void tapItem(CommonFragmentActivityCebit home, String title) {
        ListView list = (ListView) home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.myvenue_accordion);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.name);
            if (name != null && title.equals(name.getText().toString())) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no entry " + title + " in " + AppDriver.texts(home));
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

    /**
     * AppDriver's drain, except that it runs only the services the app started: Robolectric
     * lists each bindService as a start too, which would run a sync without credentials.
     * A time of 1 s or less just drains.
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
}
