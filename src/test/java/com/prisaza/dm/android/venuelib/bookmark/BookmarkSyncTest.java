/*
 * Robolectric tests of bookmark synchronisation and export against the server run by the
 * AppDriver.Server rule. Each test seeds local bookmarks, opens the Bookmarks page of My Venue,
 * taps sync or export, and waits for a toast. Results are checked in two places: the app's
 * bookmarks table, through a raw query, and files the server writes under its data directory (the
 * stored account list and numbered mail files). The last two tests cover a stopped server, and a
 * replacement HTTP server on the same port that answers without a bookmark list.
 */
package com.prisaza.dm.android.venuelib.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/** Synchronising the bookmarks with the account on the stand-in server, and exporting them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void syncUploadsTheChangesAndDownloadsTheAccount() throws Exception {
        // Logs in, so the sync has an account whose server-side list it merges with.
        CommonFragmentActivityCebit home = AppDriver.home("ben", "ben-pw");
        // on this device ben added product 3 and removed exhibitor 2, which the server holds
        bookmark(1, "3", 2);
        // Status 1 marks a removal, so after the sync exhibitor 2 is gone both from the stored
        // account list and from the local rows.
        bookmark(0, "2", 1);

        SlideFragment myVenue = AppDriver.openMyVenue(home, "name: Bookmarks");
        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenu_synchronise).performClick();
        // Uses idleSyncUntil because the sync finishes in the background; the toast signals that
        // it is done.
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.bookmark_update_success), ShadowToast.getTextOfLatestToast());
        // The merged account holds two entries: 21, kept from the account, and 3, uploaded from
        // the device with its product type name.
        JSONArray stored = new JSONArray(read(new File(server.data(), "account/bookmarks/ben.json")));
        assertEquals(2, stored.length());
        assertEquals("21", stored.getJSONObject(0).getString("id"));
        assertEquals("3", stored.getJSONObject(1).getString("id"));
        assertEquals("com.prisaza.dm.dmvenue.domain.Product", stored.getJSONObject(1).getString("type"));
        // Apart from removed rows, the local table becomes 1:3 and 4:21, so the download added
        // item 21 as type 4.
        assertEquals("[1:3, 4:21]", localBookmarks("status <> 1"));
        // The drawer counter must show the merged count of two.
        AppDriver.idleSyncUntil(() -> AppDriver.texts(home).contains("name: Bookmarks\ncounter: 2"), 5000);
    }

    @Test
    public void exportsAsPdfToTheDeviceAndByMail() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home();
        bookmark(0, "3", 2);
        bookmark(4, "22", 2);
        SlideFragment myVenue = AppDriver.openMyVenue(home, "name: Bookmarks");

        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent[] view = new Intent[1];
        // A one-element array receives the intent inside the lambda, because a lambda cannot
        // assign a local variable.
        AppDriver.idleSyncUntil(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);

        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // Read as ISO-8859-1 so that each byte maps to one char and the PDF header, trailer and
        // text operators can be matched.
        String pdf = new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        assertTrue(pdf, pdf.contains("(My bookmarks) Tj") && pdf.contains("(Exhibitor 3) Tj") && pdf.contains("(Talk 22) Tj"));

        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Choosing the mail option before entering the address sends the export by mail instead of
        // opening it on the device.
        dialog.findViewById(R.id.dialog_export_email).performClick();
        ((TextView) dialog.findViewById(R.id.dialog_export_email_text)).setText("ben@example.org");
        ShadowToast.reset();
        dialog.findViewById(R.id.btnOk).performClick();
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals(home.getString(R.string.myvenue_bookmark_export_success), ShadowToast.getTextOfLatestToast());
        // The mail text begins with a To line and ends with the JSON request, which is parsed from
        // the first brace onward.
        String mail = lastMail();
        assertTrue(mail, mail.startsWith("To: ben@example.org\n"));
        JSONObject request = new JSONObject(mail.substring(mail.indexOf('{')));
        assertEquals(2, request.getJSONArray("bookmarks").length());
        assertEquals("en", request.getString("lang"));
    }

    @Test
    public void withoutTheServerSyncAndExportFailAndTheBookmarksStay() {
        CommonFragmentActivityCebit home = AppDriver.home("ben", "ben-pw");
        // Stopping the server before seeding makes every network step in this test fail.
        server.stop();
        bookmark(1, "3", 2);
        SlideFragment myVenue = AppDriver.openMyVenue(home, "name: Bookmarks");

        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenu_synchronise).performClick();
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(home.getString(R.string.bookmark_update_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        myVenue.getView().findViewById(R.id.myvenue_export_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(home.getString(R.string.error_network_io_exception), ShadowToast.getTextOfLatestToast());
        // The export dialog is closed even when the export fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[1:3]", localBookmarks("status <> 1"));
    }

    @Test
    public void whenTheServerSendsNoBookmarkListTheSyncFailsAndTheBookmarksStay() throws Exception {
        CommonFragmentActivityCebit home = AppDriver.home("ben", "ben-pw");
        bookmark(1, "3", 2);
        SlideFragment myVenue = AppDriver.openMyVenue(home, "name: Bookmarks");
        // the account server is in maintenance: it takes the upload but answers no bookmark list
        server.stop();
        // Binds the same loopback port so the app reaches this server instead; a POST gets an
        // empty object and other requests a status object, and neither contains a bookmark list.
        HttpServer maintenance = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.PORT), 0);
        maintenance.createContext("/", ex -> {
            byte[] body = ("POST".equals(ex.getRequestMethod()) ? "{}" : "{\"status\":\"maintenance\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        maintenance.start();
        try {
            ShadowToast.reset();
            myVenue.getView().findViewById(R.id.myvenu_synchronise).performClick();
            AppDriver.idleSyncUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        } finally {
            // Stopped in finally so the port is freed even if the wait throws.
            maintenance.stop(0);
        }
        assertEquals("[1:3]", localBookmarks("status <> 1"));
        assertEquals(home.getString(R.string.bookmark_update_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Stores a bookmark as the bookmark button does (status 2 added, 1 removed). */
    private static void bookmark(int type, String id, int status) {
        // AppDriver.bookmark takes the id before the type, the reverse of this helper's parameter
        // order.
        AppDriver.bookmark(id, type, status);
        // Waits until a row with exactly this status is readable, so the test never acts on a
        // half-written bookmark.
        AppDriver.idleSyncUntil(() -> localBookmarks("status = " + status).contains(type + ":" + id), 5000);
    }

    /** type:id of the stored bookmarks, sorted. */
    private static String localBookmarks(String where) {
        // The where text is spliced in as raw SQL; rows come back ordered by type, then legacyId,
        // giving strings such as [1:3, 4:21].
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
        // Takes the newest mail as the file named after the file count, so with three files it
        // reads mail-3.txt; this relies on numbering from 1 with no gaps.
        return read(new File(outbox, "mail-" + outbox.list().length + ".txt"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
