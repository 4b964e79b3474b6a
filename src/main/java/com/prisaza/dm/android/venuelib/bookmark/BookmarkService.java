/*
 * Runs bookmark synchronization on the IntentService worker thread and announces the outcome as a
 * BOOKMARK_SERVICE_INTENT broadcast carrying RESULT_SUCCESS or RESULT_FAILED. It also exposes a
 * local binder to check for pending bookmarks, delete them and export them. onHandleIntent reads
 * the credentials from the intent extras and passes them to synchronize, which drives a
 * SynchronizeBookmarkTask. On success, getTickets runs when the "ticket_list" property is
 * non-empty. The volatile synchronizing flag is written by the worker thread and read through the
 * binder. Each export task gathers PDF data on the main thread, exports in the background and
 * broadcasts BOOKMARK_PDF_EXPORT_INTENT.
 */
package com.prisaza.dm.android.venuelib.bookmark;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.database.queries.BookmarkStatements;
import com.prisaza.dm.android.venuelib.ticket.TicketManager;

import org.json.JSONArray;

/**
 * Intentservice to sync bookmarks.
 */

public class BookmarkService extends IntentService {
    private static final String TAG = "BookmarkService";

    private final BookmarkServiceBinder mBookmarkServiceBinder = new BookmarkServiceBinder();
    /**
     * Volatile because it is written on the worker thread but read by binder callers on other
     * threads.
     */
    private volatile boolean synchronizing;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

    /**
     * String used to identify the broadcast intent of the BookmarkService
     */
    public static final String BOOKMARK_SERVICE_INTENT = "com.prisaza.dm.venue.android.BOOKMARK_SERVICE_COMPLETE_INTENT";
    /**
     * String used to identify the broadcast intent which
     * contains the result of the bookmark service
     */
    public static final String BOOKMARK_SERVICE_RESULT = "bookmark_service_result";

    public static final String BOOKMARK_PDF_EXPORT_INTENT = "com.prisaza.dm.venue.android.BOOKMARK_PDF_EXPORT_INTENT";
    public static final String BOOKMARK_PDF_EXPORT_URI = "bookmark_pdf_export_uri";

    /**
     * String used to identify the extra parameter of the intent
     * which contains the password of the login
     */
    public static final String EXTRA_PASSWORD = "extra_password";

    /**
     * String used to identify the extra parameter of the intent
     * which contains the user name of the login
     */
    public static final String EXTRA_USER_NAME = "extra_user_name";

    public BookmarkService() {
        super(TAG);
        Logs.i(TAG, "Create BookmarkService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBookmarkServiceBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag stays true for the whole handling, so isSynchronizing reports true meanwhile.
        // An intent arriving while it is set is dropped without any broadcast.
        if (!synchronizing) {
            synchronizing = true;

            String userName = intent.getStringExtra(EXTRA_USER_NAME);
            String password = intent.getStringExtra(EXTRA_PASSWORD);
            // Always false here, so deleteBookmarksAndLogOut neither deletes nor logs out on this
            // path.
            boolean deleteAllAfter = false;

            int result = synchronize(deleteAllAfter, userName, password);

            // The ticket result replaces the bookmark result, so a ticket failure broadcasts
            // RESULT_FAILED even though the bookmarks were synced.
            if (result == RESULT_SUCCESS)
                if (!TextUtils.isEmpty(PropertyManager.getInstance().getString("ticket_list"))) {
                    result = getTickets(userName, password);
                }
            sendBroadcast(result);

            synchronizing = false;
        }

    }

    private void sendBroadcast(int result) {
        Intent intent = new Intent();
        intent.setAction(BOOKMARK_SERVICE_INTENT);
        intent.putExtra(BOOKMARK_SERVICE_RESULT, result);
        sendBroadcast(intent);
    }


    /**
     * Returns RESULT_FAILED when the task reports false or throws NetworkException or
     * SecurityException; both exceptions are logged. Any other exception propagates to
     * onHandleIntent.
     */
    private int synchronize(boolean deleteAllAfterSync, String userName, String password) {
        try {
            SynchronizeBookmarkTask task = new SynchronizeBookmarkTask(userName, password, getApplicationContext());
            if (!task.synchronizeBookmarksWithServer()) {
                return RESULT_FAILED;
            }
            // Runs only after the server sync returned true, so a failed sync never deletes local
            // bookmarks or logs out.
            deleteBookmarksAndLogOut(deleteAllAfterSync);
            return RESULT_SUCCESS;
        } catch (NetworkException e) {
            Logs.e(this.getClass().getName(), "message " + e.getMessage()
                    + "errocode:" + e.getErrorCode());
        } catch (SecurityException se) {
            Logs.e(this.getClass().getName(), se.getMessage());
        }
        return RESULT_FAILED;
    }

    private void deleteBookmarksAndLogOut(boolean deleteAllAfterSync) {
        if (deleteAllAfterSync) {
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(getApplicationContext());
            // Deletes only bookmarks whose types are listed in the resource string, then clears
            // the stored credentials through logOut.
            BookmarkStatements.deleteAllBookmarksOnWhitelist(bookmarkAdapter.getDB(), getApplicationContext().getString(R.string.bookmark_types_to_syncronize_with_server));
            MyVenueManager.getInstance().logOut();
        }
    }

    /**
     * Calls the TicketManager to synchronize tickets
     *
     * @param userName used to login
     * @param password used to login
     * @return If synchronization was successful, RESULT_SUCCESS will be returned else RESULT_FAILED
     */
    private int getTickets(String userName, String password) {
        // Only NetworkException maps to RESULT_FAILED; other exceptions from the ticket sync
        // propagate out of onHandleIntent.
        int result;

        try {
            TicketManager.getInstance().synchronize(userName, password);
            result = RESULT_SUCCESS;
        } catch (NetworkException e) {
            result = RESULT_FAILED;
        }
        return result;
    }

    /**
     * Returned by onBind; when bound in the same process these calls run on the caller's thread,
     * not on the service's worker thread.
     */
    public class BookmarkServiceBinder extends Binder implements IBookmarkService {

        @Override
        public boolean areBookmarksToSynchronize() {
            boolean areBookmarks;

            try {
                BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(getApplicationContext());
                areBookmarks = BookmarkStatements.areBookmarksToSynchronizeWithServer(bookmarkAdapter.getDB());
            } catch (SQLException ex) {
                // A database error reports true, so callers treat bookmarks as still pending
                // rather than assuming there are none.
                areBookmarks = true;
            }
            return areBookmarks;
        }

        /**
         * @return the number of deleted Bookmarks
         */
        @Override
        public int deleteAllBookmarks() {
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(getApplicationContext());
            int result = BookmarkStatements.deleteAllBookmarksOnWhitelist(bookmarkAdapter.getDB(), getApplicationContext().getString(R.string.bookmark_types_to_syncronize_with_server));

            // After the deletion, a delete on the provider's "clearCache" path is issued; the
            // returned count comes only from the whitelist deletion.
            Uri clearCacheURI = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "clearCache");
            VenueApp.getAppContext().getContentResolver().delete(clearCacheURI, null, null);

            return result;
        }

        @Override
        public boolean isSynchronizing() {
            return synchronizing;
        }

        @Override
        public void exportBookmarksToDevice() {
            // Each call starts a new task, and the outcome arrives only as a
            // BOOKMARK_PDF_EXPORT_INTENT broadcast, not as a return value.
            new ExportBookmarksToDeviceAsyncTask().execute();
        }

        @Override
        public void exportBookmarksToMail(String mail) {
            new ExportBookmarksToMailAsyncTask(mail).execute();
        }
    }

    private class ExportBookmarksToDeviceAsyncTask
            extends AsyncTask<Void, Void, Uri> {
        private JSONArray dataForPDFExport;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the export data is collected there before
            // doInBackground reads this field.
            dataForPDFExport = SynchronizeBookmarkTask.getDataForPDFExport();
        }

        @Override
        protected Uri doInBackground(Void... v) {
            Uri myBookmarksUri = null;

            try {
                // Null credentials are passed because exporting uses only the data gathered in
                // onPreExecute plus the context.
                SynchronizeBookmarkTask serverSyncTask = new SynchronizeBookmarkTask(null, null, BookmarkService.this.getApplicationContext());
                myBookmarksUri = serverSyncTask.exportBookmarksToDevice(dataForPDFExport);
            } catch (NetworkException e) {
                // A network failure yields null, which onPostExecute turns into the failure
                // broadcast and error toast.
                myBookmarksUri = null;
            }
            return myBookmarksUri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            Intent intent = new Intent();
            intent.setAction(BOOKMARK_PDF_EXPORT_INTENT);

            // On failure no URI extra is added, so receivers must check BOOKMARK_SERVICE_RESULT
            // before reading BOOKMARK_PDF_EXPORT_URI.
            if (result != null) {
                intent.putExtra(BOOKMARK_SERVICE_RESULT, RESULT_SUCCESS);
                intent.putExtra(BOOKMARK_PDF_EXPORT_URI, result);
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_network_io_exception, Toast.LENGTH_SHORT).show();
                intent.putExtra(BOOKMARK_SERVICE_RESULT, RESULT_FAILED);
            }
            // Resolves to Context.sendBroadcast(Intent), not the private int overload, because an
            // Intent is passed.
            sendBroadcast(intent);
        }
    }

    private class ExportBookmarksToMailAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String eMail;
        private JSONArray dataForPDFExport;

        public ExportBookmarksToMailAsyncTask(String mail) {
            // The address is kept as given and used only in doInBackground.
            eMail = mail;
        }

        @Override
        protected void onPreExecute() {
            dataForPDFExport = SynchronizeBookmarkTask.getDataForPDFExport();
        }

        @Override
        protected Boolean doInBackground(Void... path) {
            try {
                SynchronizeBookmarkTask serverSyncTask = new SynchronizeBookmarkTask(null, null, BookmarkService.this.getApplicationContext());
                serverSyncTask.exportBookmarksToMail(eMail, dataForPDFExport);
                return true;
            } catch (NetworkException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            int intentExtra;

            // Unboxing is safe because doInBackground returns only true or false.
            if (result) {
                Toast.makeText(BookmarkService.this, R.string.myvenue_bookmark_export_success , Toast.LENGTH_SHORT).show();
                intentExtra = RESULT_SUCCESS;
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_network_io_exception, Toast.LENGTH_SHORT).show();
                intentExtra = RESULT_FAILED;
            }

            // Unlike the device export, only the result code is sent; no URI accompanies a mail
            // export.
            Intent intent = new Intent();
            intent.setAction(BOOKMARK_PDF_EXPORT_INTENT);
            intent.putExtra(BOOKMARK_SERVICE_RESULT, intentExtra);
            sendBroadcast(intent);
        }

    }

}
