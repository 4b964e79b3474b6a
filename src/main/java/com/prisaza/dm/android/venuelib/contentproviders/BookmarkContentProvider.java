/*
 * Content provider that routes bookmark requests by URI match. Rich bookmark rows are written to
 * richbookmarkitems and mirrored as plain bookmarks through BookmarkCachedDatabaseAccess. Other
 * inserts, deletes and list queries go straight to that cache object. Count and cache queries
 * return a DataExchangeCursor whose Bundle carries cached sets, maps or counts instead of table
 * rows. onCreate must run before any other call, because it creates the cache object.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.ImageStorage;

import java.io.File;

public class BookmarkContentProvider extends MyAreaContentProvider {
	public static final String BOOKMARK_COUNT = "bookmark_count";
	public static final String RICH_BOOKMARK_APPENDING_PATH = "richbookmarking/";
	public static final String ONLY_RICH_BOOKMARK_PATH = "only_richbookmark";
	public static String URI_GET_FOR_LIST = "forlist";
	public static final String COUNT = "count";
	/**
	 * Bundle key used for both count answers: an int total for all bookmarks, or a map of counts
	 * per type id.
	 */
	public static final String BOOKMARK_COUNT_EXTRA = "bookmark_count_extra";
	public static final String LEGACY_IDS_EXTRA = "legacy_ids_extra";
	public static final String LEGACY_IDS_TO_ACTION_EXTRA = "legacy_ids_to_action_extra";
	public static final String CLEAR_CHACHE = "clearCache";
	
	private BookmarkCachedDatabaseAccess bookmarkCache;

	/**
	 * Starts as Uri.EMPTY and is filled in lazily by getContentUri.
	 */
	protected static Uri CONTENT_URI = Uri.EMPTY;

    public static Uri getContentUri() {
    	if(CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
    		try {
				AUTHORITY = getAuthority(VenueApp.getAppContext(), BookmarkContentProvider.class.getSimpleName());
				CONTENT_URI = Uri.parse("content://"
    		            + AUTHORITY);
			} catch (Exception e) {
				// Resetting to EMPTY makes the next call try to build the URI again.
				CONTENT_URI = Uri.EMPTY;
			}
    	}
    	return CONTENT_URI;
    }
	
	@Override
	public boolean onCreate() {
		boolean retval = 
				super.onCreate(getAuthority(getContext(), BookmarkContentProvider.class.getSimpleName()));

		// Receives bookmarkDB as it stands after super.onCreate has returned.
		bookmarkCache = new BookmarkCachedDatabaseAccess(getContext(), bookmarkDB);
		
		return retval;
	}

	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The rich row is stored first, and a plain bookmark with default status STATUS_BOOKMARK
		// is then inserted. That plain insert notifies the same URI a second time.
		if (uriMatcher.match(uri) == RICH_BOOKMARK){
			bookmarkDB.getDB().insert("richbookmarkitems", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			
			bookmarkCache.insert(uri, adaptRichBookmarkContentValuesForBookmark(values), getDefaultContentValuesForRichBookmark());
			
		} else if (uriMatcher.match(uri) == ONLY_RICH_BOOKMARK){
			bookmarkDB.getDB().insert("richbookmarkitems", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			// The cache keeps the entry only if values carry type, legacyId and status; the
			// database insert still runs either way.
			bookmarkCache.insert(uri, values);
		}
		// The given URI is returned unchanged, not the URI of a new row.
		return uri;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) { 
		int retValue = 0;
		// Only rich bookmark URIs are updated; any other URI returns 0 and touches nothing.
		if (uriMatcher.match(uri) == RICH_BOOKMARK){
			retValue = bookmarkDB.getDB().update("richbookmarkitems", values, where, whereArgs);
			// The plain bookmark is refreshed only when at least one rich row changed.
			if (retValue > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				bookmarkCache.insert(uri, adaptRichBookmarkContentValuesForBookmark(values), getDefaultContentValuesForRichBookmark());
			}
		}
		return retValue;
	}
	/**
	 * Supplies the status that adapted rich bookmark values lack.
	 */
	private ContentValues getDefaultContentValuesForRichBookmark() {
		ContentValues replaceValues = new ContentValues();
		replaceValues.put(
				"status",
				Bookmark.STATUS_BOOKMARK
		);
		return replaceValues;
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) { 
		int retValue = 0;
		
		// Removes rich rows only; cached bookmark entries stay as they are.
		if (uriMatcher.match(uri) == RICH_BOOKMARK){
			retValue = bookmarkDB.getDB().delete("richbookmarkitems", where, whereArgs);
			
			getContext().getContentResolver().notifyChange(uri, null);
		} else if(uriMatcher.match(uri) == CLEAR_CACHE){
			// Returns the number of bookmark types cached before the clear, then reloads every
			// supported type.
			retValue = bookmarkCache.clearCaches();
		} else {
			where = matchSingleRow(uri, where);
			// Deletes from the bookmarks table without updating the cache.
			retValue = bookmarkCache.delete(uri, where, whereArgs);
		}
		
		return retValue;
	}

	@Override
	public Cursor query(Uri uri, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// A URI that matches no case returns a null cursor.
		switch(uriMatcher.match(uri)){
		case RICH_BOOKMARK:
			if(selectionArgs != null){
				Logs.d(this, "SelectionArgs (richbookmarktype, mDomainLegacyId, mDomainType) :" + 
						TextUtils.join(", ", selectionArgs));
			}
			// Every column is returned, since getRichbookmarks passes no projection.
			c = getRichbookmarks(projectionIn, selection, selectionArgs, sortOrder);
			break;
		case GET_BOOKMARK_COUNT:
			c = getCountsOfAllBookmarks();
			break;
		case GET_CACHE:
			c = getCachedBookmarksByBookmarkTypeId(uri);
			break;
		case GET_COUNT:
			c = getCountsOfBookmarks(selectionArgs);
			break;
		case GET_FOR_LIST:
			c = getBookmarksForList(projectionIn);
			break;
		}
		return c;
	}
	protected ContentValues adaptRichBookmarkContentValuesForBookmark(ContentValues values) {
		ContentValues bookmarkValues = new ContentValues();
		// Maps bookmark_type to type. No status is set, so the default status comes from
		// getDefaultContentValuesForRichBookmark.
		bookmarkValues.put("type", values.getAsString("bookmark_type"));
		bookmarkValues.put("legacyId", values.getAsString("legacyId"));
		bookmarkValues.put("synchronized", Bookmark.NEVER_SYNCHRONIZED);
		
		return bookmarkValues;
	}
	
	protected Cursor getRichbookmarks(String[] projectionIn, String selection, String[] selectionArgs, String sortOrder){
		Cursor c = null;
		c = bookmarkDB.query("richbookmarkitems", null, selection, selectionArgs, null, null, sortOrder);
				
		return c;
	}
	/**
	 * Get a list of all legayIds belonging to the bookmark type id given in the uri.
	 * The list will be returned as {@link HashSet} over an {@link DataExchangeCursor}.
	 * @param uri
	 * @return a in {@link DataExchangeCursor} embedded HashSet.
	 */
	protected Cursor getCachedBookmarksByBookmarkTypeId(Uri uri) {
		// Uses the second path segment as the type id; a segment that is not a number throws
		// NumberFormatException.
		int domaintype = Integer.valueOf(uri.getPathSegments().get(1));
		
		Cursor c = new DataExchangeCursor();
		Bundle extras = new Bundle();
		// A type not listed as supported yields an empty set.
		extras.putSerializable(LEGACY_IDS_EXTRA, bookmarkCache.getLegacyIdsByBookmarkType(domaintype));
		// The status map of the type is put into the Bundle as is, not as a copy.
		extras.putSerializable(LEGACY_IDS_TO_ACTION_EXTRA, bookmarkCache.getLegacyIdToAction(domaintype));
		
		c.respond(extras);
		return c;
	}
	
	protected Cursor getCountsOfBookmarks(String[] domainTypeIds) {
		Cursor c = new DataExchangeCursor();
		Bundle extras = new Bundle();
		// Ids "3" and "5" holding 2 and 4 cached entries give {3=2, 5=4, -1=6}; ids that are not
		// numbers are skipped.
		extras.putSerializable(BOOKMARK_COUNT_EXTRA, bookmarkCache.getBookmarkCountsByBookmarkTypeIds(domainTypeIds));
		c.respond(extras);
		return c;
	}
	public Cursor getBookmarksForList(String[] projectionIn) {
		// Returns rows of the bookmarks table whose status is greater than 1.
		return bookmarkCache.getBookmarkForList(projectionIn);
	}
	protected Cursor getCountsOfAllBookmarks() {
		Cursor c = new DataExchangeCursor();
		Bundle extras = new Bundle();
		// Adds up only the types currently present in the cache.
		extras.putInt(BOOKMARK_COUNT_EXTRA, bookmarkCache.getBookmarkCount());
		c.respond(extras);
		return c;
	}
	protected String matchSingleRow(Uri uri, String where) {
		switch(uriMatcher.match(uri)){
			// A GET_BY_ID URI with segment 12 and where "status = 2" gives "_id=12 AND (status =
			// 2)"; other URIs keep where unchanged.
			case GET_BY_ID:
				String rowId = uri.getPathSegments().get(1);
				where = "_id=" + rowId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
				break;
		}
		return where;
	}
	
	public static String getFilepathToRichBookmarks() {
		// Ends with a separator, so a file name can be appended directly.
		return ImageStorage.getBookmarksStorage().getAbsolutePath() + File.separator;
	}
	
}
