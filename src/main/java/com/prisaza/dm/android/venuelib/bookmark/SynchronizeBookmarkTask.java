/*
 * Synchronizes bookmarks between the local database and a remote server using JSON over HTTP, and
 * sends bookmark lists to server endpoints for PDF or mail export. synchronizeBookmarksWithServer
 * first uploads local changes with their text notes attached. Then, inside one database
 * transaction, it marks local rows as unsynchronized, imports the server's list and deletes every
 * row the import did not refresh. getType and getTypeString translate between the server's
 * class-name type strings and the Bookmark type ints in both directions. Endpoint paths and
 * credentials are fixed when the instance is built, and each call opens its own NetworkService.
 */
package com.prisaza.dm.android.venuelib.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.prisaza.dm.android.common.io.DownloadService;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.database.queries.BookmarkStatements;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.model.RichBookmarkItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizeBookmarkTask {

    /**
     * Type tags the server uses for each bookmark. Session and Speaker are only ever sent: getType
     * has no branch for them, so such entries coming back from the server are dropped.
     */
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_EXHIBITOR = "com.prisaza.dm.dmvenue.domain.Exhibitor";
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_PRODUCT = "com.prisaza.dm.dmvenue.domain.Product";
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_TALK = "com.prisaza.dm.dmvenue.domain.Talk";
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_JOB_JOB_OFFER = "com.prisaza.dm.dmvenue.domain.job.JobOffer";
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_SESSION = "com.prisaza.dm.dmvenue.domain.Session";
    private static final String COM_HDM_I_DM_DMVENUE_DOMAIN_SPEAKER = "com.prisaza.dm.dmvenue.domain.Speaker";

    String bookmarkServiceBaseUrl;
    String bookmarkGetAllUri;
    String bookmarkSynchronizeUri;
    /**
     * JSON keys shared by the upload payload, the server's response and the PDF export entries.
     */
    public static final String id = "id";
    public static final String type = "type";
    public static final String text = "text";
    public static final String status = "status";
    public static final String label = "label";
    /**
     * Passed as both constructor arguments of each per-call NetworkService in the sync methods;
     * the mail export uses the shared instance instead.
     */
    private static int timeOut = 100000;
	private Context context;
	private String userName;
	private String userPassword;
    private String bookmarkExportToDevice;
    private String bookmarkExportToMail;
    public static final String bookmarkArray = "bookmarks";
    public static final String mail = "mail";


    /**
     * Endpoint fragments are read once here. Each request URL is the base URL concatenated with
     * one fragment, so later property changes are not seen by this instance.
     */
    public SynchronizeBookmarkTask(String userName, String userPassword, Context context) {
    		this.userName = userName;
    		this.userPassword = userPassword;
    		this.context = context;
        bookmarkServiceBaseUrl = PropertyManager.getInstance().getString("myvenue_base_url");
        bookmarkGetAllUri = PropertyManager.getInstance().getString("bookmark_getall_uri");
        bookmarkSynchronizeUri = PropertyManager.getInstance().getString("bookmark_synchronize_uri");
        bookmarkExportToDevice = PropertyManager.getInstance().getString("bookmark_export_to_device");
        bookmarkExportToMail = PropertyManager.getInstance().getString("bookmark_export_to_mail");

    }



    /*
    * 1. Send all Bookmarks to synchronize to the Server
    * 2. Mark local Bookmarks as not synchronized
    * 3. Import all Bookmarks from Server
    * 4. Delete all Bookmarks still marked as not synchronized
    * */
    public boolean synchronizeBookmarksWithServer() throws NetworkException {
        // Returns false when the POST from updateServerBookmarks fails, and then nothing is
        // imported; otherwise returns true whenever no exception escapes.
        boolean success = false;
        BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(context);
        try {
            // Only rows the database flags for synchronization are uploaded; rows marked deleted
            // travel with status "deleted".
            List<Bookmark> bookmarks = BookmarkStatements.getAllBookmarksToSynchronizeWithServer(bookmarkAdapter.getDB());
            Logs.i("Bookmark to send:" + bookmarks.size());
            for (Bookmark bookmark : bookmarks) {
                // getTextNote returns null when no text note exists, and org.json's put drops a
                // key with a null value, so such bookmarks are sent without a "text" field.
                bookmark.mMemo = getTextNote(bookmark.mLegacyId, bookmark.mType);
            }
            // The upload runs before any transaction is opened, so a failed POST returns false
            // with the local database untouched.
            success = updateServerBookmarks(bookmarks);
            Logs.i("Bookmarks sent:" + success);
            if (!success) {
                return false;
            }

            // The steps that follow must stay in one transaction. If the fetch fails or throws
            // after the marking step, the finally block ends the transaction without success and
            // the marks roll back.
            bookmarkAdapter.getDB().beginTransaction();

            // Only the types listed in the string resource are marked, so bookmarks of other types
            // survive the delete step below.
            BookmarkStatements.markAllBookmarksAsNotSnychronized(bookmarkAdapter.getDB(), context.getString(R.string.bookmark_types_to_syncronize_with_server));
            // A response that is not a JSON array yields null. The marks are then rolled back
            // and nothing is deleted.
            List<Bookmark> bookmarksFromServer = getAllBookmarksFromServer();
            if (bookmarksFromServer == null) {
                return false;
            }
            // Imported bookmarks carry SYNCHRONIZED, so replacing a row clears its mark. Example:
            // local A and B are marked, the server returns only A, A is replaced, and B is deleted
            // at the next step.
            for(Bookmark bookmarkFromServer : bookmarksFromServer){
                BookmarkStatements.insertOrReplaceBookmark(bookmarkAdapter.getDB(), bookmarkFromServer);
                // Notes are inserted only for non-empty memos, so a note removed on the server is
                // not cleared locally here.
                addTextNote(bookmarkFromServer);
            }
            BookmarkStatements.deleteAllBookmarksMarkedAsNotSynchronized(bookmarkAdapter.getDB());


            // Asks the content provider to drop its cached data once the rows have changed, before
            // the transaction commits.
            Uri clearCacheURI = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "clearCache");
            VenueApp.getAppContext().getContentResolver().delete(clearCacheURI,null,null);
            bookmarkAdapter.getDB().setTransactionSuccessful();
        } finally {
            // Guards the early return after a failed upload, which happens before beginTransaction
            // and would otherwise end a transaction that was never started.
            if (bookmarkAdapter.getDB().inTransaction()){
                bookmarkAdapter.getDB().endTransaction();
            }
        }
        return true;
    }


    /**
     * A null "text" in the response was already turned into "", so both cases skip the insert.
     */
    private void addTextNote(Bookmark bookmarkFromServer) {
        if(!TextUtils.isEmpty(bookmarkFromServer.mMemo)){
            Uri note = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "only_richbookmark");
            ContentValues cv = getContentValues(bookmarkFromServer.mMemo, String.valueOf(bookmarkFromServer.mType), bookmarkFromServer.mLegacyId);
            VenueApp.getAppContext().getContentResolver().insert(note, cv);
        }
    }

    /**
     * Stores the memo under "noteurl", the same column getTextNote reads back when the next upload
     * is built.
     */
    private ContentValues getContentValues(String memo, String type, String legacyId) {
        ContentValues cv = new ContentValues();
        cv.put("notetype", Integer.valueOf(0));
        cv.put("noteurl", memo);
        cv.put("bookmark_type", type);
        cv.put("legacyId", legacyId);
        return cv;
    }


    /**
     * Returns null if the response is not a JSON array or any element is not an object. Entries
     * whose id or type is missing or unknown are skipped one by one.
     */
    private List<Bookmark> getAllBookmarksFromServer() throws NetworkException{
        String encodedUrl = NetworkService.getInstance().encodeUrl(bookmarkServiceBaseUrl + bookmarkGetAllUri);
        Logs.w("SynchronizeBookmarkTask","encodedUrl:" + encodedUrl);
        String response = new NetworkService(timeOut, timeOut).executeGet(encodedUrl, "application/json", userName, userPassword);
        Logs.w("SynchronizeBookmarkTask","response:" + response);
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
        try {

            JSONArray bookmarks = new JSONArray(response);
            for(int i = 0; i < bookmarks.length(); i ++){
                JSONObject jsonBookmark = bookmarks.getJSONObject(i);
                Bookmark bookmark = getBookmarkFromJSON(jsonBookmark);
                if (bookmark != null){
                    bookmarkList.add(bookmark);
                }
            }
        } catch (JSONException e) {
            Logs.e(this.getClass().getName(), e.getMessage());
            return null;
        }
        return bookmarkList;
    }

    /**
     * Returns the boolean from executePost. An empty list still posts "[]", which lets the server
     * return its full list afterwards.
     */
    public boolean updateServerBookmarks(List<Bookmark> bookmarkList) throws NetworkException{
        String encodedUrl = NetworkService.getInstance().encodeUrl(bookmarkServiceBaseUrl + bookmarkSynchronizeUri);
        Logs.i("SynchronizeBookmarkTask",encodedUrl);
        // Builds the payload once for the log and again for the request, so conversion errors
        // surface here first.
        Logs.i("SynchronizeBookmarkTask",getBookmarkList(bookmarkList).toString());
        Logs.i("SynchronizeBookmarkTask","application/json");
        Logs.i("SynchronizeBookmarkTask",userName);
        return new NetworkService(timeOut, timeOut).executePost(encodedUrl, getBookmarkList(bookmarkList).toString(),"application/json", userName, userPassword);
    }


    /**
     * Returns null when no array is given; otherwise posts the array with the locale language and
     * downloads the reply into the public folder under a fixed file name.
     */
    public Uri exportBookmarksToDevice(JSONArray jArray) throws NetworkException{
        Uri fileUri = null;
        if (jArray != null) {
            String encodedUrl = NetworkService.getInstance().encodeUrl(bookmarkServiceBaseUrl + bookmarkExportToDevice, getLanguageParameter());
            String filename = "export_bookmark.pdf";
            String folder = DownloadService.getInstance().postDataAndDownloadFile(
                    encodedUrl,
                    FileService.PUBLIC,
                    filename,
                    null,
                    jArray.toString(),
                    "application/json");

            fileUri = FileService.getInstance().getUri(folder, filename);
        }

        return fileUri;
    }

    /**
     * Posts {"mail": receiver, "bookmarks": array} without the user's credentials. Returns false
     * for a null array or a JSON error.
     */
    public boolean exportBookmarksToMail(String mailReceiver, JSONArray jArray) throws NetworkException{
        boolean response = false;
        if(jArray != null){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put(mail, mailReceiver);
                jsonObject.put(bookmarkArray, jArray);
                String encodedUrl = NetworkService.getInstance().encodeUrl(bookmarkServiceBaseUrl + bookmarkExportToMail, getLanguageParameter());
                response = NetworkService.getInstance().executePost(encodedUrl, jsonObject.toString(),"application/json");
            }catch (JSONException e){
            }

        }
        return response;
    }





    private String getLanguageParameter() {
        return context.getString(R.string.locale_language);
    }

    /**
     * Keeps list order. A conversion failure throws and aborts the whole upload rather than
     * skipping the one bookmark.
     */
    private JSONArray getBookmarkList(List<Bookmark> bookmarkList) {
    		Logs.i("getBookmarkList", "here" + bookmarkList.size());
        JSONArray jsonArray = new JSONArray();
        
        for (Bookmark bookmark : bookmarkList){
        	JSONObject json = getJSONFromBookmarkForUpdate(bookmark);
            Logs.i("getBookmarkList", json.toString());
            if (json != null){
                jsonArray.put(json);
            }
        }
        

        return jsonArray;
    }


    /**
     * id and type are required, label falls back to "" through optString, and a null text becomes
     * "". Any JSON or type error makes this return null, and the caller skips it.
     */
    private Bookmark getBookmarkFromJSON(JSONObject jsonObject) {
        try {
            Logs.i("gettingFromJson",jsonObject.toString());
            Bookmark bookmark = new Bookmark();
            bookmark.mLegacyId = jsonObject.getString(id);
            bookmark.mLabel = jsonObject.optString(label);
            bookmark.mType = getType(jsonObject.getString(type));
            bookmark.mSynchronized = Bookmark.SYNCHRONIZED;
            bookmark.mStatus = Bookmark.STATUS_BOOKMARK;
            if(jsonObject.isNull(text)){
                bookmark.mMemo ="";
            }else{
                bookmark.mMemo = jsonObject.getString(text);
            }

            return bookmark;
        } catch(JSONException e){
            //Ignore Object if error occurs
            Logs.e(this.getClass().getName(), e.getMessage());
        } catch (IllegalArgumentException e){
            //Ignore Object if type is invalid
            Logs.e(this.getClass().getName(), e.getMessage());
        }
        return null;
    }


    /**
     * Every status other than STATUS_DELETE is sent as "added". An unmapped type makes
     * getTypeString throw IllegalArgumentException, which is not caught here and escapes from the
     * sync.
     */
    private JSONObject getJSONFromBookmarkForUpdate(Bookmark bookmark) {
		try {
			JSONObject jSONObject = new JSONObject();
	        jSONObject.put(label, bookmark.mLabel);
	        jSONObject.put(type, getTypeString(bookmark.mType));
	        jSONObject.put(id, bookmark.mLegacyId);
	        jSONObject.put(text, bookmark.mMemo);
            Logs.d("getJSONfromBookmarkForUpdate", jSONObject.toString());
            if(bookmark.mStatus == Bookmark.STATUS_DELETE){
                jSONObject.put(status, "deleted");
            }else{
                jSONObject.put(status, "added");
            }
	        return jSONObject;
		} catch (JSONException e) {
			Logs.e(this.getClass().getName(), e.getMessage());
			throw new NetworkException(152, "error transforming request to json");
		}
	}

	/**
	 * Reads only the first matching text note for this id and type, and returns null when the
	 * cursor is null or empty. It is static so the PDF export can use it too.
	 */
	private static String getTextNote(String legacyID, int type) {
        Uri bookmarkUri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "richbookmarking/");
        String[] projection = new String[]{};
        String where = "notetype = ? AND legacyId = ? AND bookmark_type = ? ";
        String[] whereArgs = new String[]{String.valueOf(RichBookmarkItem.TYPE_TEXT), legacyID, String.valueOf(type)};
        Cursor result = VenueApp.getAppContext().getContentResolver().query(bookmarkUri, projection, where, whereArgs, null);
        String text = null;
        if (result != null) {
        	final int columnIndex = result.getColumnIndex("noteurl");
            if (result.moveToFirst()) {
                text = result.getString(columnIndex);
            }
            result.close();
		}

        return text;
    }

    /**
     * Example of a lossy round trip: an EVENT_TYPE bookmark is sent with the Talk tag and comes
     * back as TALK_TYPE.
     */
    private int getType(String dbType){
        int type = -1;
        if(COM_HDM_I_DM_DMVENUE_DOMAIN_EXHIBITOR.equals(dbType)){
            type = Bookmark.EXHIBITOR_TYPE;
        } else if(COM_HDM_I_DM_DMVENUE_DOMAIN_PRODUCT.equals(dbType)){
            type = Bookmark.PRODUCT_TYPE;
        }else if(COM_HDM_I_DM_DMVENUE_DOMAIN_TALK.equals(dbType)){
            type = Bookmark.TALK_TYPE;
        }else if(COM_HDM_I_DM_DMVENUE_DOMAIN_JOB_JOB_OFFER.equals(dbType)){
            type = Bookmark.JOB_TYPE;
        } else {
           throw new IllegalArgumentException("type is wrong " + dbType);
        }
        return type;
    }

    /**
     * EVENT_TYPE and TALK_TYPE share one tag. Any type not listed throws instead of sending an
     * empty string.
     */
    private static String getTypeString(int type){
        String dbType = "";
        switch(type){
            case Bookmark.PRODUCT_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_PRODUCT;
                break;
            case Bookmark.TALK_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_TALK;
                break;
            case Bookmark.EVENT_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_TALK;
                break;
            case Bookmark.EXHIBITOR_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_EXHIBITOR;
                break;
            case Bookmark.JOB_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_JOB_JOB_OFFER;
                break;
            case Bookmark.SESSION_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_SESSION;
                break;
            case Bookmark.SPEAKER_TYPE:
                dbType = COM_HDM_I_DM_DMVENUE_DOMAIN_SPEAKER;
                break;
            default:
                throw new IllegalArgumentException("Type was " + type);
        }
        return dbType;
    }

    /*
    * PDF Export does not need an BookmarkList object
    * */

    public static JSONArray getDataForPDFExport(){

        // loadInBackground runs the query on the calling thread, so this must not be called from
        // the main thread if the query is slow.
        Uri bookmarkUri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), BookmarkContentProvider.URI_GET_FOR_LIST);
        CursorLoader cursorLoader = new CursorLoader(VenueApp.getAppContext() , bookmarkUri, new String[]{"legacyId", "type", "memo"}, null, null,null);
        Cursor result = cursorLoader.loadInBackground();
        final JSONArray jsonArray;
        // No rows gives null rather than an empty array, so exportBookmarksToDevice then returns
        // null and exportBookmarksToMail returns false.
        if(result.moveToFirst()){
            jsonArray = new JSONArray();
            do{
                getJSONFromCursorForPDFExport(result, jsonArray);
            }while(result.moveToNext());
        }else{
            jsonArray = null;
        }
        result.close();
        return jsonArray;
    }


    /**
     * The note text is taken from getTextNote rather than the projected memo column. A JSON error
     * skips only this row, while an unknown type throws out of the whole export.
     */
    private static void getJSONFromCursorForPDFExport(Cursor cursor, JSONArray jsonArray) {
        JSONObject jSONObject = new JSONObject();
        try {

            int bookmarkType = cursor.getInt(cursor.getColumnIndex("type"));
            String legacyId = cursor.getString(cursor.getColumnIndex("legacyId"));
            jSONObject.put(SynchronizeBookmarkTask.type,getTypeString(bookmarkType));
            jSONObject.put(SynchronizeBookmarkTask.id, legacyId);
            jSONObject.put(SynchronizeBookmarkTask.text, getTextNote(legacyId, bookmarkType));
            jsonArray.put(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
