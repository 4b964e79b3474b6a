package com.prisaza.dm.android.venuelib.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Synchronising the bookmarks with the account on the stand-in server, and exporting them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {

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
    public void syncUploadsTheChangesAndDownloadsTheAccount() throws Exception {
        assertTrue(MyVenueManager.getInstance().login(RuntimeEnvironment.getApplication(), "ben", "ben-pw"));
        CommonFragmentActivityCebit home = AppDriver.home();
        // on this device ben added product 3 and removed exhibitor 2, which the server holds
        bookmark(1, "3", 2);
        bookmark(0, "2", 1);

        SlideFragment myVenue = openMyVenue(home);
        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenu_synchronise).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.bookmark_update_success), ShadowToast.getTextOfLatestToast());
        JSONArray stored = new JSONArray(read(new File(server.data(), "account/bookmarks/ben.json")));
        assertEquals(2, stored.length());
        assertEquals("21", stored.getJSONObject(0).getString("id"));
        assertEquals("3", stored.getJSONObject(1).getString("id"));
        assertEquals("com.prisaza.dm.dmvenue.domain.Product", stored.getJSONObject(1).getString("type"));
        assertEquals("[1:3, 4:21]", localBookmarks("status <> 1"));
        idleUntil(() -> AppDriver.texts(home).contains("name: Bookmarks\ncounter: 2"), 5000);
    }

    @Test
    public void exportsAsPdfToTheDeviceAndByMail() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home();
        bookmark(0, "3", 2);
        bookmark(4, "22", 2);
        SlideFragment myVenue = openMyVenue(home);

        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent[] view = new Intent[1];
        idleUntil(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);

        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        String pdf = new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        assertTrue(pdf, pdf.contains("(My bookmarks) Tj") && pdf.contains("(Exhibitor 3) Tj") && pdf.contains("(Talk 22) Tj"));

        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_export_email).performClick();
        ((TextView) dialog.findViewById(R.id.dialog_export_email_text)).setText("ben@example.org");
        ShadowToast.reset();
        dialog.findViewById(R.id.btnOk).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.myvenue_bookmark_export_success), ShadowToast.getTextOfLatestToast());
        String mail = lastMail();
        assertTrue(mail, mail.startsWith("To: ben@example.org\n"));
        JSONObject request = new JSONObject(mail.substring(mail.indexOf('{')));
        assertEquals(2, request.getJSONArray("bookmarks").length());
        assertEquals("en", request.getString("lang"));
    }

    @Test
    public void withoutTheServerSyncAndExportFailAndTheBookmarksStay() {
        assertTrue(MyVenueManager.getInstance().login(RuntimeEnvironment.getApplication(), "ben", "ben-pw"));
        CommonFragmentActivityCebit home = AppDriver.home();
        server.stop();
        bookmark(1, "3", 2);
        SlideFragment myVenue = openMyVenue(home);

        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenu_synchronise).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(home.getString(R.string.bookmark_update_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(home.getString(R.string.error_network_io_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[1:3]", localBookmarks("status <> 1"));
    }

    /** Stores a bookmark as the bookmark button does (status 2 added, 1 removed). */
    private static void bookmark(int type, String id, int status) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("legacyId", id);
        values.put("synchronized", 0);
        values.put("status", status);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BookmarkContentProvider.getContentUri(), values);
        idleUntil(() -> localBookmarks("status = " + status).contains(type + ":" + id), 5000);
    }

    /** type:id of the stored bookmarks, sorted. */
    private static String localBookmarks(String where) {
        Cursor c = new BookmarkAdapter().getDB().rawQuery("SELECT type, legacyId FROM bookmarks WHERE " + where + " ORDER BY type, legacyId", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(sb.length() > 0 ? ", " : "").append(c.getInt(0)).append(':').append(c.getString(1));
        }
        c.close();
        return "[" + sb + "]";
    }

    private String lastMail() throws IOException {
        File outbox = new File(server.data(), "account/outbox");
        return read(new File(outbox, "mail-" + outbox.list().length + ".txt"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the My-Venue drawer with a tap on its handle. */
    private static SlideFragment openMyVenue(CommonFragmentActivityCebit home) {
        SlideFragment myVenue = home.getLatestFragmentFromMyVenue();
        View handle = myVenue.getView().findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> myVenue.getCommonSlidingDrawer().isOpened() && AppDriver.texts(home).contains("name: Bookmarks"), 5000);
        return myVenue;
    }

    /**
     * AppDriver's drain, except that it runs only the services the app started: Robolectric
     * lists each bindService as a start too, which would run a sync without credentials.
     */
    private static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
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
