package com.prisaza.dm.android.venuelib.contentproviders;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.SoftHashMap;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This class is for the fast access to bookmark values.
 * 
 */
public class BookmarkCachedDatabaseAccess {

	private static final String TAG = "BookmarkCachedDatabaseAccess";
	
	private Context context;
    private BookmarkAdapter bookmarkDB;
    /**
     * Bookmark type id mapped to the cached legacy ids of that type. An absent entry is reloaded
     * from the database on the next lookup.
     */
    private volatile SoftHashMap<Integer, HashSet<String>> legacyIds = new SoftHashMap<Integer, HashSet<String>>();
    /**
     * Bookmark type id mapped to the legacy ids of that type and their status, so a legacy id used
     * under two types keeps a status for each.
     */
    private volatile HashMap<Integer, HashMap<String, Integer>> legacyIdToAction = new HashMap<Integer, HashMap<String, Integer>>();
    
    /**
     * Only these type ids are cached. They come from R.array.bookmark_types_supported.
     */
    final List<Integer> mSupportedBookmarks = new ArrayList<Integer>();
	
    public BookmarkCachedDatabaseAccess(Context context, BookmarkAdapter bookmarkDB){
		this.context = context;
		this.bookmarkDB = bookmarkDB;
		
		for (int bookmarkTypeId : this.context.getResources().getIntArray(R.array.bookmark_types_supported)) {
			mSupportedBookmarks.add(bookmarkTypeId);
		}
	}
	/**
	 * Reset all caches - but not the database!
	 */
	public int clearCaches() {
		// Returns the number of types that were cached before clearing. Every supported type is
		// then reloaded straight away.
		int ret = legacyIds.size();
		legacyIds.clear();
		legacyIdToAction.clear();
		for (int bookmarkTypeId : mSupportedBookmarks) {
			initCacheForBookmarkTypeId(bookmarkTypeId);
		}
		return ret;
	}
	/**
	 * Insert value in the database. Insert data in cache too.
	 * The content change will be notified over the {@link ContentResolver}.
	 * @param uri of the table to insert values to
	 * @param values which should be inserted to the database
	 */
	public void insert(Uri uri, ContentValues values) {
		insert(uri, values, null);
	}
	/**
	 * Insert value in the database. Insert data in cache too.
	 * The content change will be notified over the {@link ContentResolver}.
	 * @param uri of the table to insert values to
	 * @param values which should be inserted to the database
	 * @param defaultContentValues default values, e.g. the status if values contain none.
	 */
	public void insert(Uri uri, ContentValues values, ContentValues defaultContentValues) {
		// The cache is updated before the background database write is started, so cache readers
		// see the change before it is stored.
		insertIntoCache(values, defaultContentValues);
		insertIntoDatabase(uri, values, defaultContentValues);
		notifyChange(uri);
	}
	protected void notifyChange(Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}
	/**
	 * Insert value into the database.
	 * @param uri of the table to insert values to
	 * @param values which should be inserted to the database
	 * @param defaultContentValues default values passed on to the insert task.
	 */
	protected void insertIntoDatabase(Uri uri, ContentValues values, ContentValues defaultContentValues) {
		// The row is matched by the legacyId and type pair, so a second insert of the same pair
		// targets the same row.
		String where = "legacyId = ? AND type = ?";
		String[] whereArgs = {values.getAsString("legacyId"),
							  values.getAsString("type")
		};
		
		// Do the insert in a background task.
		new InsertUpdateTask(uri, values, defaultContentValues, this.bookmarkDB.getDB()).addTable("bookmarks")
																						.addSelection(where)
																						.addSelectionArgs(whereArgs)
																						.execute();
	}
	/**
	 * Get the Bookmark count belonging to the requested Bookmark Type Id's.
	 * @param bookmarkTypeIds as selectionargs of the request
	 * @return a set of Bookmark Type IDs and their Count
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> getBookmarkCountsByBookmarkTypeIds(String[] bookmarkTypeIds) {
		// Non-numeric ids are logged and skipped. Unsupported types count 0. Key -1 holds the sum.
		// For example, "0" with 3 bookmarks and "2" with 5 give {0:3, 2:5, -1:8}. A repeated id is
		// added to the sum twice.
		HashSet<String> currentLegacyId = null;
		Integer currentBookmarkTypeId = null;
		Integer result = 0;
		HashMap<Integer, Integer> legacyIdCounts = new HashMap<Integer, Integer>();
		
		for (String bookmarkTypeId : bookmarkTypeIds) {
			try {
				currentBookmarkTypeId = Integer.valueOf(bookmarkTypeId);
				currentLegacyId = getLegacyIdsByBookmarkType(currentBookmarkTypeId);
				if (currentLegacyId == null) {
					legacyIdCounts.put(currentBookmarkTypeId, 0);
				} else {
					legacyIdCounts.put(currentBookmarkTypeId, currentLegacyId.size());
					result += currentLegacyId.size();
				}
			}
			catch (NumberFormatException nfe){
				Logs.e(TAG, "Error HashMap:" + nfe.getMessage());
			}
		}
		
		// Put count of all bookmarks with BookmarkTypeId -1
		legacyIdCounts.put(-1, result);
		
		return legacyIdCounts;
	}
	/**
	 * Get all Bookmarks count.
	 * @return the count of the bookmarks
	 */
	public Integer getBookmarkCount() {
		HashSet<String> currentLegacyId;
		Integer result = 0;
		
		// Only types currently held in the cache are summed.
		for (Integer bookmarkTypeId : legacyIds.keySet()) {
			try {
				currentLegacyId = getLegacyIdsByBookmarkType(bookmarkTypeId);
				if (currentLegacyId != null) {
					result += currentLegacyId.size();
				}
			} catch (NumberFormatException nfe) {
				Logs.e(TAG, "Error:" + nfe.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Insert or update the cache.
	 * @param values containing data of the inserted/updated element.
	 * @param replaceValues containing data, if the data of the old did not contain that column.
	 */
	protected void insertIntoCache(ContentValues values, ContentValues replaceValues) {
		Integer bookmarkTypeId = values.getAsInteger("type");
		String legacyId = values.getAsString("legacyId");
		Integer status = values.getAsInteger("status");
		// The cache entry needs a status. Without one in either set of values, the cache is left
		// unchanged.
		if (status == null && replaceValues != null) {
			// The status must be saved inside the cache too.
			status = replaceValues.getAsInteger("status");
		}
		
		if (bookmarkTypeId != null && status != null && legacyId != null) {
			insertIntoCache(bookmarkTypeId, legacyId, status);
		}
	}
	
	/**
	 * Insert or update the cache element.
	 * @param bookmarkTypeId of the Element to be inserted.
	 * @param legacyId of the new element to be inserted
	 * @param status of the inserting element
	 */
	protected void insertIntoCache(Integer bookmarkTypeId, String legacyId, Integer status) {
		// An unsupported type yields a fresh set that is not stored, so only the status map keeps
		// the change.
		HashSet<String> currentLegacyId = getLegacyIdsByBookmarkType(bookmarkTypeId);
		// status 1 marks a removed bookmark
		if (status == Bookmark.STATUS_DELETE) {
			currentLegacyId.remove(legacyId);
			getLegacyIdToAction(bookmarkTypeId).remove(legacyId);
		}
		else {
			currentLegacyId.add(legacyId);				
			getLegacyIdToAction(bookmarkTypeId).put(legacyId, status);
		}
	}
	/**
	 * Update values in the database. The cache is not updated.
	 * The content change will be notified over the {@link ContentResolver}.
	 * @param uri of the table to update
	 * @param values which should be written to the database
	 * @param where the selection of the rows to update.
	 * @param args the selection arguments.
	 * @return the number of updated rows
	 */
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		int retValue = bookmarkDB.getDB().update("bookmarks", values, where, args);
		
		notifyChange(uri);
		return retValue;
	}
	/**
	 * Delete values from the database. The cache is not updated.
	 * The content change will be notified over the {@link ContentResolver}.
	 * @param uri of the table to delete from
	 * @param where the selection of the rows to delete.
	 * @param args the selection arguments.
	 * @return the number of deleted rows
	 */
	public int delete(Uri uri, String where, String[] args) {
		int retValue = bookmarkDB.getDB().delete("bookmarks", where, args);

		notifyChange(uri);
		return retValue;
	}
	
	/**
	 * Return Legacay Ids, which are connected to a bookmarkTypeId.
	 * If the bookmarkTypeId is not supported, return empty HashSet.
	 * @param bookmarkTypeId
	 * @return HashSet with all legacyIds to given BookmarkTypeId or empty HashSet 
	 */
	public HashSet<String> getLegacyIdsByBookmarkType(int bookmarkTypeId) {
		// Unsupported types get a new empty set, which is never stored in the cache.
		HashSet<String> retSet = new HashSet<String>();
		if(!mSupportedBookmarks.contains(bookmarkTypeId)){
			Logs.e(this, "getLegacyIdsByBookmarkType: bookmarkTypeId " + bookmarkTypeId
					+ " not defined in R.array.bookmark_types_supported");
		} else {
			if (legacyIds.get(bookmarkTypeId) == null) {
				initCacheForBookmarkTypeId(bookmarkTypeId);
			}
			HashSet<String> cachedSet = legacyIds.get(bookmarkTypeId);
			if (cachedSet != null) {
				retSet = cachedSet;
			}
		}
		return retSet;
	}
	
	/**
	 * The map with all saved or deleted legacy ids of one Bookmark type and their status.
	 * @return legacyIdToAction of the bookmarkTypeId
	 */
	public HashMap<String, Integer> getLegacyIdToAction(int bookmarkTypeId) {
		// The live map of the type is returned, not a copy.
		if (legacyIdToAction.get(bookmarkTypeId) == null) {
			legacyIdToAction.put(bookmarkTypeId, new HashMap<String, Integer>());
		}
		return legacyIdToAction.get(bookmarkTypeId);
	}
	/**
	 * Init for all elements of one Bookmark type.
	 * All elements and their status will be inserted to the cache.
	 * @param bookmarkTypeId
	 */
	protected void initCacheForBookmarkTypeId(int bookmarkTypeId) {
		try {
			Cursor cursor = null;
			HashSet<String> retSet = new HashSet<String>();
			cursor = getLegacyIdsByBookmarkTypeCursor(bookmarkTypeId);
			
			if (cursor != null) {
				// Rows with status 1 (removed) are already filtered out by the query.
				while (cursor.moveToNext()) {
					String	legacyId = cursor.getString(cursor.getColumnIndex("legacyId"));
					Integer status = cursor.getInt(cursor.getColumnIndex("status"));
					retSet.add(legacyId);
					
					getLegacyIdToAction(bookmarkTypeId).put(legacyId, status);
				}
				cursor.close();
				
				// The set is stored only when the query returned a cursor. On a failed query the
				// type stays uncached and is retried on the next lookup.
				this.legacyIds.put(bookmarkTypeId, retSet);
			}
		} catch (IllegalStateException e) {
			Logs.e(this, e.getMessage());
		}
	}
	
	/**
	 * Get legacyId and Status for one BookmarkType from db next to insert into
	 * the cache.
	 * @param bookmarkTypeId
	 * @return Cursor which needs to be manually closed
	 */
	protected Cursor getLegacyIdsByBookmarkTypeCursor(int bookmarkTypeId) {
						
		String tableName = null;
		String itemTableId = "_id";
		String bookmarkIdName = "bookmarks.";
		
		// Type 3 and any other unlisted id throw IllegalArgumentException.
		// initCacheForBookmarkTypeId does not catch that exception.
		switch(bookmarkTypeId) {
			case Bookmark.EXHIBITOR_TYPE:
				tableName = "exhibitors";
				break;
			case Bookmark.PRODUCT_TYPE:
				tableName = "products";
				break;
			case Bookmark.EVENT_TYPE:
				tableName = "events";
				break;
			case Bookmark.TALK_TYPE:
				tableName = "talks";
				break;
			case Bookmark.SESSION_TYPE:
				tableName = "sessions";
				break;
			case Bookmark.SPEAKER_TYPE:
				tableName = "persons";
				break;
			default:
				throw new IllegalArgumentException("BookmarkCachedDatabaseAccess " +
						"getLegacyIdsByBookmarkTypeCursor(int bookmarkTypeId): " +
						"bookmarkTypeId " + bookmarkTypeId + "not known");
		}
		
		// The inner join keeps only bookmarks whose legacyId matches an "_id" in the item table of
		// that type.
		String tables = "bookmarks INNER JOIN " + tableName + " ON " + bookmarkIdName + "legacyId = " + tableName + "." + itemTableId;
		
		String[] projectionIn = new String[] { bookmarkIdName + "legacyId AS legacyId",
											   bookmarkIdName + "status AS status"
		};
		String selection =	bookmarkIdName + "type = ? AND " +
							bookmarkIdName + "status <>  ? ";
		
		String[] selectionArgs = new String[] {
												String.valueOf(bookmarkTypeId),
												String.valueOf(1)
		};
		
		Cursor cursor = null;
		
		try {
			// A SQLite error is logged and null is returned, and the caller then skips caching.
			cursor = this.bookmarkDB.getDB().queryWithQueryBuilder(tables, projectionIn, selection, selectionArgs, null, null, null, null, null);
		} catch (SQLiteException e) {
			Logs.d(TAG, e.getMessage());
		}
		
		return cursor;
	}
	
	/**
	 * Do for the {@link BookmarkContentProvider} a Bookmarked Items db query. 
	 * @param projectionIn
	 * @return
	 */
	public Cursor getBookmarkForList(String[] projectionIn) {
		Cursor retVal = null;
		// Rows with status 0 or 1 are excluded.
		String selection = "status > 1";
		String[] selectionArgs = null;
		
		retVal = this.bookmarkDB.getDB().query("bookmarks", projectionIn, selection, selectionArgs, null, null, null);
		return retVal;
	} 
}
