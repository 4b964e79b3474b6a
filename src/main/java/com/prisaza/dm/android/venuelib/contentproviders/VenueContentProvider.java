/*
 * Abstract base for the venue content providers, holding the match codes, URI patterns, authority
 * rule and database handles they share. onCreate applies the app locale, derives this provider's
 * authority from the app_name resource and the class name, and registers the common patterns.
 * Subclasses call it first and then register their own codes under the same AUTHORITY. Because
 * uriMatcher and AUTHORITY are static, every provider in the process adds to one matcher, and
 * patterns stay apart only by authority. Subclasses implement query, reopen databases with the
 * set...DBAgain helpers and trace requests with logQuery.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.MyTourAdapter;

public abstract class VenueContentProvider extends ContentProvider
{
    @Override
    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort);

    /**
     * Codes shared with subclasses, whose own codes start at 100.
     */
    protected static final int GET_ALL = 1;
    protected static final int GET_BY_ID = 2;
    protected static final int GET_FOR_LIST = 3;
    protected static final int GET_BY_DATE = 10;

    protected static final int GET_FOR_LIST_BY_ID = 7;
    protected static final int GET_BY_SEARCHTEXT = 5;
    protected static final int GET_BY_SEARCHTEXT_WITH_END_TYPE = 8;

    protected static final int GET_FOR_LIST_WITH_PARENT = 12;
    protected static final int GET_BY_SEARCHTEXT_WITH_PARENT = 13;
    protected static final int GET_EVENTS_DATES = 9;
    protected static final int GET_BY_SEARCH_DATE = 11;

    protected static final int GET_BY_EXHIBITOR_ID = 14;
    protected static final int GET_BY_EVENT_ID = 15;
    protected static final int GET_BY_PERSON_ID = 17;
    protected static final int GET_FIRST_USER = 18;


    /**
     * Static, so one matcher and one current authority are shared by every subclass.
     */
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    protected static String AUTHORITY = "";

    protected String TAG = "VenueContentProvider";
    protected ContentAdapter databaseHelper;
    protected ISQLiteDatabase bookmarkDB;
    protected ISQLiteDatabase contentDB;
    protected ISQLiteDatabase myTourDB;


    @Override
    public boolean onCreate()
    {
        // Applies the app's chosen locale to this context's resources before app_name is read
        // below.
        VenueApp.setResourcesLocale(getContext().getResources(), VenueApp.getAppLocale());
        String sName = this.getClass().getSimpleName();
        Logs.v(TAG, "Creating Contentprovider: " + sName);

        // Overwrites the shared AUTHORITY with this provider's value; subclasses read it right
        // after super.onCreate() returns.
        AUTHORITY = getAuthority(this.getContext(), sName);

        uriMatcher.addURI(AUTHORITY, "all", GET_ALL);
        uriMatcher.addURI(AUTHORITY, "byid/#", GET_BY_ID);
        uriMatcher.addURI(AUTHORITY, "forlist", GET_FOR_LIST);
        uriMatcher.addURI(AUTHORITY, "bysearchtext/*", GET_BY_SEARCHTEXT);
        uriMatcher.addURI(AUTHORITY, "byexhibitorid/#", GET_BY_EXHIBITOR_ID);
        uriMatcher.addURI(AUTHORITY, "byeventid/#", GET_BY_EVENT_ID);
        uriMatcher.addURI(AUTHORITY, "bypersonid/#", GET_BY_PERSON_ID);

        // Two-segment form with a numeric id followed by any text, e.g. forlistbyid/5/abc. #
        // matches digits only, while * matches one segment of any text.
        uriMatcher.addURI(AUTHORITY, "forlistbyid/#/*", GET_FOR_LIST_BY_ID);

        uriMatcher.addURI(AUTHORITY, "bysearchtextwithtype/#/*", GET_BY_SEARCHTEXT_WITH_END_TYPE);

        return true;
    }

    protected boolean setContentDBAgain(Context context)
    {
        try
        {
            // A new ContentAdapter is built with the context and kept in databaseHelper. The
            // handle is then read from ContentAdapter's static getDB().
            databaseHelper = new ContentAdapter(context);
            contentDB = ContentAdapter.getDB();
        } catch (Exception e) {
            Logs.w("VenueContentProvider", "Can not open Content Database:");
            Logs.w(this, e.toString());
            return false;
        }
        Logs.v(this, "ContentDB=" + contentDB);
        // Success means a non-null handle; an exception is logged and gives false.
        if (contentDB != null)
            return true;
        else
            return false;
    }

    protected boolean setMyTourDBAgain() {
        try {
            // Same pattern for the tour database, using a fresh MyTourAdapter.
            myTourDB = new MyTourAdapter().getDB();
        } catch (Exception e) {
            Logs.w("VenueContentProvider", "Can not open Content Database:");
            Logs.w(this, e.toString());
            return false;
        }
        Logs.v(this, "MyTourDB=" + myTourDB);
        if (myTourDB != null)
            return true;
        else
            return false;
    }

    protected boolean setBookmarkDBAgain(Context context) {
        try {
            // Same pattern for the bookmark database, using a fresh BookmarkAdapter.
            bookmarkDB = new BookmarkAdapter().getDB();
        } catch (Exception e) {
            Logs.w("VenueContentProvider", "Can not open Bookmark Database:");
            Logs.w(this, e.toString());
            return false;
        }
        if (bookmarkDB != null)
            return true;
        else
            return false;
    }

    protected static String getAuthority(Context context, String simpleClassName) {
        // For SpeakerContentProvider, the authority ends in .<app_name>.SpeakerContentProvider.
        return "com.prisaza.dm.android.venue.contentproviders." + context.getString(R.string.app_name) + "." + simpleClassName;
    }

    /*
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public synchronized String getType(Uri uri)
    {
        String authority = uri.getAuthority();
        // Only the four base list and item codes get a MIME type, built from the URI's own
        // authority. Any other match, including subclass codes, throws IllegalArgumentException.
        switch (uriMatcher.match(uri))
        {
            case GET_ALL:
                return "vnd.android.cursor.dir/" + authority;
            case GET_FOR_LIST:
                return "vnd.android.cursor.dir/" + authority;
            case GET_BY_ID:
                return "vnd.android.cursor.item/" + authority;
            case GET_BY_SEARCHTEXT:
                return "vnd.android.cursor.dir/" + authority;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /*
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    /*
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /*
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
     *      java.lang.String, java.lang.String[])
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int updatedrows = 0;
        return updatedrows;
    }

    /**
     * Verbose trace of each incoming query; subclasses call it before dispatching.
     */
    protected static void logQuery(String simpleName, Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        Logs.v(simpleName, "--------------   A new Query   ------------- ");
        Logs.v(simpleName, "uri:" + uri);
        Logs.v(simpleName, "projection:" + projection);
        Logs.v(simpleName, "selection:" + selection);
        Logs.v(simpleName, "selectionArgs:" + selectionArgs);
        Logs.v(simpleName, "sortstring:" + sort);
        Logs.v(simpleName, "-------------------------------------------- ");
    }

    public static String buildUrl(String template, String... args) {
        // TextUtils.expandTemplate replaces ^1, ^2 and so on with the matching argument, so
        // ("tourpoint/byid/^1", "#") gives tourpoint/byid/#.
        return TextUtils.expandTemplate(template, args).toString();
    }
}
