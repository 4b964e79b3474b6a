/*
 * Exposes ticket records through a provider of its own that does not extend the venue base class.
 * It keeps its own static matcher and authority. onCreate registers forlist and byid/#. query
 * reads either every ticket through the TicketManager singleton or one row of the tickets table by
 * _id. delete removes either that one row or whatever the caller's selection names.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.TicketAdapter;
import com.prisaza.dm.android.venuelib.database.schema.TicketTable;
import com.prisaza.dm.android.venuelib.ticket.TicketManager;

public class TicketContentProvider extends ContentProvider
{
    protected static final int GET_ALL = 1;
    protected static final int GET_BY_ID = 2;
    protected static String AUTHORITY = "";
    protected static Uri CONTENT_URI = Uri.EMPTY;
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getCONTENT_URI() {
        if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY)
        {
            try
            {
                AUTHORITY = getAuthority(VenueApp.getAppContext(), TicketContentProvider.class.getSimpleName());
                CONTENT_URI = Uri.parse("content://" + AUTHORITY);
            }
            catch (Exception e)
            {
                CONTENT_URI = Uri.EMPTY;
            }
        }

        return CONTENT_URI;
    }

    @Override
    public boolean onCreate() {
        AUTHORITY = getAuthority(this.getContext(), getClass().getSimpleName());
        uriMatcher.addURI(AUTHORITY, "forlist", GET_ALL);
        uriMatcher.addURI(AUTHORITY, "byid/#", GET_BY_ID);
        return true;
    }

    protected static String getAuthority(Context context, String simpleClassName)
    {
        // The authority is the fixed prefix, the app_name string resource and the class's simple
        // name. URIs must carry exactly this authority to match the patterns registered in
        // onCreate.
        return "com.prisaza.dm.android.venue.contentproviders." + context.getString(R.string.app_name) + "." + simpleClassName;
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        ISQLiteDatabase database = new TicketAdapter().getDB();
        int deleteCount;
        // byid/<n> deletes only the row whose _id equals path segment index 1, passed as a bound
        // argument. Any other URI hands the caller's selection and arguments straight to the
        // delete on tickets.
        if (uriMatcher.match(uri) == GET_BY_ID)
        {
            String[] fromStringArray = {uri.getPathSegments().get(1)};
            deleteCount = database.delete("tickets", "_id = ?", fromStringArray);
        }
        else
        {
            deleteCount = database.delete("tickets", selection, selectionArgs);
        }
        return deleteCount;
	}
	
	@Override
	public String getType(Uri uri)
    {
		return null;
	}

    @Override
	public Uri insert(Uri uri, ContentValues values)
    {
		return null;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
		Cursor c;
		switch (uriMatcher.match(uri))
        {
		    case GET_ALL:
			    // The full list comes from TicketManager rather than from a query in this
			    // provider.
			    c= TicketManager.getInstance().getAllTickets();
	            break;
            case GET_BY_ID:
                ISQLiteDatabase database = new TicketAdapter().getDB();
                String ticketId = uri.getPathSegments().get(1);
                String whereString = "_id = ?";
                String[] fromStringArray = {ticketId};
                // Columns are limited to TicketTable.DomainObjectCursor.COL, and the id is bound
                // through the ? placeholder.
                c= database.query("tickets", TicketTable.DomainObjectCursor.COL, whereString, fromStringArray, null, null, null);
                break;
		 
		default:
            c = null;
			break;            
		}
		
		// Unmatched URIs yield null. Unlike the venue providers, no notification URI is set on the
		// returned cursor.
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
