/*
 * Reads and writes the bookmarks table, and joins bookmarks to the content database for
 * coordinates and detail rows. Writes go through ManipulationStatements with either positional
 * value arrays or ContentValues. Reads return cursors, lists or maps built from CursorListQueries
 * and VenueStatements. Queries here treat rows with status 0 as active. The synchronized column
 * drives server sync: rows whose value is not 2 are returned for upload, and
 * markAllBookmarksAsSynchronized sets 2 on every row. Some methods open their own database through
 * BookmarkAdapter or ContentAdapter, and the others use the handle they are given.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.content.ContentValues;
import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.schema.BookmarkTable;
import com.prisaza.dm.android.venuelib.database.schema.EventTable;
import com.prisaza.dm.android.venuelib.database.schema.ExhibitorFTSTable;
import com.prisaza.dm.android.venuelib.database.schema.JobOfferTable;
import com.prisaza.dm.android.venuelib.database.schema.ProductTable;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.BookMarkPoint;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.model.Event;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookmarkStatements {

	public static Bookmark insertOrReplaceBookmark(ISQLiteDatabase db, Bookmark bookmark) {
		// mId is overwritten with whatever ManipulationStatements returns for the row, and the
		// same object is returned for chaining.
		bookmark.mId = ManipulationStatements.insertOrReplace(db, "bookmarks", BookmarkTable.InsertCol.COL, getValues(bookmark));
		return bookmark;
	}
	
	public static Bookmark insertOrUpdateBookmark(ISQLiteDatabase db, Bookmark bookmark) {
		bookmark.mId = ManipulationStatements.insertOrUpdate(db, "bookmarks", BookmarkTable.InsertCol.COL, getValues(bookmark));
		return bookmark;
	}
	
	public static Bookmark insertOrIgnoreBookmark(ISQLiteDatabase db, Bookmark bookmark) {
		bookmark.mId = ManipulationStatements.insertOrIgnore(db, "bookmarks", BookmarkTable.InsertCol.COL, getValues(bookmark));
		return bookmark;
	}

	/**
	 * The array is positional: legacy id, label, type, status, synchronized. Each insert method
	 * passes it together with BookmarkTable.InsertCol.COL, so a change to one must be mirrored in
	 * the other.
	 */
	private static String[] getValues(Bookmark bookmark) {
		String[] values = { 
				bookmark.mLegacyId, bookmark.mLabel, String.valueOf(bookmark.mType), 
				String.valueOf(bookmark.mStatus), String.valueOf(bookmark.mSynchronized)
		};
		
		return values;
	}

	public static boolean markDeleted(ISQLiteDatabase db, String legacyId) {
		// A soft delete: the row stays, status becomes 1 so the status-0 queries no longer return
		// it, and synchronized becomes 1 so the sync queries pick it up. The memo is cleared.
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(1));
		values.put("synchronized", Integer.valueOf(1));
		values.put("memo", "");

		int resultCount = ManipulationStatements.executeUpdate(db, "bookmarks", values, "legacyId=?", new String[] { legacyId });
		// True only when exactly one row matched. With no match, or duplicate legacy ids, it
		// returns false, although duplicates are still updated.
		return resultCount == 1;
	}

	public static boolean updateBookmark(ISQLiteDatabase db, String legacyId, String message) {
		ContentValues values = new ContentValues();
		// Changes only the memo; the synchronized flag is left as it is, unlike
		// updateBookmarkCustome.
		values.put("memo", message);

		int resultCount = ManipulationStatements.executeUpdate(db, "bookmarks", values, "legacyId=?", new String[] { legacyId });
		return resultCount == 1;
	}

	public static boolean updateBookmarkCustome(ISQLiteDatabase db, String legacyId, String message) {
		String sql = "UPDATE bookmarks SET memo=?, synchronized=1 WHERE legacyId=?";
		// String.valueOf on a null String yields the text "null", so a null message is stored as
		// that text rather than as SQL NULL.
		String[] args = new String[] { String.valueOf(message), String.valueOf(legacyId) };

		Cursor cursor = VenueStatements.rawQuery(db, sql, args);
		if (cursor != null) {
			cursor.close();
		}
		// The result reports only that a cursor came back, not how many rows were updated.
		return cursor != null;
	}

	public static boolean delete(ISQLiteDatabase db, String legacyId) {
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(1));

		// Removes the row physically, unlike markDeleted, and returns true only when exactly one
		// row was removed.
		int resultCount = ManipulationStatements.executeDelete(db, "bookmarks", "legacyId=?", new String[] { legacyId });
		return resultCount == 1;
	}

	public static int deleteAllBookmarksMarkedAsNotSynchronized(ISQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("status", Integer.valueOf(1));

		// Removes every row whose synchronized value is 1, including rows soft-deleted by
		// markDeleted.
		return ManipulationStatements.executeDelete(db, "bookmarks", "synchronized=?", new String[] { String.valueOf(1) });
	}

	@Deprecated
	public static int deleteAllBookmarks(ISQLiteDatabase db) {
		return ManipulationStatements.executeDelete(db, "bookmarks", null, null);
	}

	public static int deleteAllBookmarksOnWhitelist(ISQLiteDatabase db, String typesToSynchronizeWithServer) {
		String[] whereArgs = new String[0];
		// The argument is inserted verbatim as a comma-separated list, e.g. "1,3" gives " type IN
		// (1,3) ", so it must be non-empty and well-formed SQL.
		String whereClause = " type IN (" + typesToSynchronizeWithServer + ") ";
		return ManipulationStatements.executeDelete(db, "bookmarks", whereClause, whereArgs);
	}

	public static int markAllBookmarksAsSynchronized(ISQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("synchronized", Integer.valueOf(2));

		// With no where clause every row is updated, and the count of changed rows is returned.
		return ManipulationStatements.executeUpdate(db, "bookmarks", values, null, null);
	}

	public static int markAllBookmarksAsNotSnychronized(ISQLiteDatabase db, String typesToSyncronize) {
		ContentValues values = new ContentValues();
		values.put("synchronized", Integer.valueOf(1));

		String whereClause;
		// The text "-1" selects all rows, and any other value is used as a type list, e.g. "2,4"
		// updates only those types.
		if ("-1".equals(typesToSyncronize)) {
			whereClause = null;
		} else {
			whereClause = " type IN (" + typesToSyncronize + ") ";
		}

		return ManipulationStatements.executeUpdate(db, "bookmarks", values, whereClause, null);
	}

	public static Cursor getAllBookmarks(ISQLiteDatabase db) {
		return CursorListQueries.getAllOrderByNoCase(db, "bookmarks", BookmarkTable.AllCursor.COL, "label");
	}

	public static ArrayList<String> getAllBookmarkLegacyIdsByTypeId(int typeId) {
		// Opens its own bookmark database instead of taking one, so it can be called without a
		// handle.
		ISQLiteDatabase db = new BookmarkAdapter().getDB();
		ArrayList<String> bookmarkIds = new ArrayList<String>();
		Cursor bookmarkIdCursor = null;
		String[] column = new String[] { "legacyId" };
		String[] selectionName = new String[] { "status", "type" };
		String[] selectionValue = new String[] { "0", String.valueOf(typeId) };

		bookmarkIdCursor = CursorListQueries.getAllBySelectionsOrderByNoCase(db, "bookmarks", column, selectionName, selectionValue, "legacyId");
		if (bookmarkIdCursor != null) {
			// Collects legacy ids of active bookmarks of the given type. The list is empty when
			// the cursor is null or has no rows.
			while (bookmarkIdCursor.moveToNext()) {
				bookmarkIds.add(bookmarkIdCursor.getString(0));
			}
			bookmarkIdCursor.close();
		}
		return bookmarkIds;
	}

	/*
	 * Collects the coordinates of all active exhibitor, product and event
	 * bookmarks, groups them by floor and hands each group to the map of
	 * that floor.
	 */
	public static void getAllBookmarkListWithCoordinate() {

		HashMap<Float, List<BookMarkPoint>> bookmarkMap = new HashMap<Float, List<BookMarkPoint>>();
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		List<BookMarkPoint> bookmarkPointsList = new ArrayList<BookMarkPoint>();

		// The bookmark database and the content database are separate handles. Bookmarks only
		// carry legacy ids, and coordinates come from the content rows those ids point to.
		ISQLiteDatabase db = new BookmarkAdapter().getDB();

		Cursor bookmarCursor = CursorListQueries.getAllBySelectionsOrderByNoCase(db, "bookmarks", BookmarkTable.AllCursor.COL, new String[] { "status" },
				new String[] { "0" }, "legacyId");
		Logs.d("BookmarkStatements", "Bookmarks Cursor :" + bookmarCursor.getCount());
		if (bookmarCursor != null) {
			ISQLiteDatabase contentDb = ContentAdapter.getDB();
			while (bookmarCursor.moveToNext()) {

				Bookmark bookmark = new Bookmark();
				bookmark.setValuesFromCursor(bookmarCursor);
				BookMarkPoint bookmarkPoint;
				Point3F coordinate;
				switch (bookmark.mType) {
				case Bookmark.EXHIBITOR_TYPE:
					// The legacy id must parse as a long, or Long.valueOf throws
					// NumberFormatException.
					Exhibitor exhibitor = ExhibitorQueries.getExhibitorById(contentDb, Long.valueOf(bookmark.mLegacyId));
					// Bookmarks whose target has no coordinate are skipped. Types other than
					// exhibitor, product and event match no case and are skipped too.
					if (exhibitor.mCoordinate != null) {
						Logs.d("BookmarkStatements", "Bookmarks Has Exhibitor");
						bookmarks.add(bookmark);
						bookmarkPoint = new BookMarkPoint();
						bookmarkPoint.setBookMarkType(bookmark.mType);
						bookmarkPoint.setId(bookmark.mLegacyId);
						coordinate = new Point3F();
						// The item's level becomes the z value, which is used below as the floor
						// key.
						coordinate.set(exhibitor.mCoordinate.x, exhibitor.mCoordinate.y, exhibitor.mLevel);
						bookmarkPoint.setCoordinate(coordinate);
						bookmarkPointsList.add(bookmarkPoint);
					}
					break;

				case Bookmark.PRODUCT_TYPE:
					Product product = ProductQueries.getProductById(contentDb, Long.valueOf(bookmark.mLegacyId));
					if (product.mCoordinate != null) {
						bookmarks.add(bookmark);
						Logs.d("BookmarkStatements", "Bookmarks Has Product");

						bookmarkPoint = new BookMarkPoint();
						bookmarkPoint.setBookMarkType(bookmark.mType);
						bookmarkPoint.setId(bookmark.mLegacyId);
						coordinate = new Point3F();
						coordinate.set(product.mCoordinate.x, product.mCoordinate.y, product.mLevel);
						bookmarkPoint.setCoordinate(coordinate);
						bookmarkPointsList.add(bookmarkPoint);
					}
					break;

				case Bookmark.EVENT_TYPE:
					Event event = EventQueries.getEventById(contentDb, Long.valueOf(bookmark.mLegacyId));
					if (event.mCoordinate != null) {
						bookmarks.add(bookmark);
						Logs.d("BookmarkStatements", "Bookmarks Has Event");
						bookmarkPoint = new BookMarkPoint();
						bookmarkPoint.setBookMarkType(bookmark.mType);
						bookmarkPoint.setId(bookmark.mLegacyId);
						coordinate = new Point3F();
						coordinate.set(event.mCoordinate.x, event.mCoordinate.y, event.mLevel);
						bookmarkPoint.setCoordinate(coordinate);
						bookmarkPointsList.add(bookmarkPoint);
					}
					break;
				}
			}
			bookmarCursor.close();
		}
		Logs.d("BookmarkStatements", "Bookmarks :" + bookmarks.size() + "  " + bookmarkPointsList.size());
		/* Map with floor and list of bookmark points */
		for (BookMarkPoint bookmarkPoint : bookmarkPointsList) {
			// Points are grouped by their z value. For example, three points at levels 0, 0 and 1
			// give {0.0: two points, 1.0: one point}.
			if (bookmarkMap.containsKey(bookmarkPoint.getCoordinate().getZ())) {
				bookmarkMap.get(bookmarkPoint.getCoordinate().getZ()).add(bookmarkPoint);
			} else {
				List<BookMarkPoint> tempBookmarkPointsList = new ArrayList<BookMarkPoint>();
				tempBookmarkPointsList.add(bookmarkPoint);
				bookmarkMap.put(bookmarkPoint.getCoordinate().getZ(), tempBookmarkPointsList);
			}
		}
		Set<Float> set = bookmarkMap.keySet();
		for (Float key : set) {
			// The float level is rounded to an int floor key, e.g. 1.0 becomes 1, and
			// VenueApp.mapByFloor must hold a map for every such floor. Only floors with at least
			// one point are updated here.
			VenueApp.mapByFloor.get(Math.round(key)).setBookmarkPoints(bookmarkMap.get(key));
			Logs.d("BookmarkStatements", "Floor :" + key.toString() + "  Size : " + bookmarkMap.get(key).size());
		}
	}

	public static Cursor getBookmarkByBookMarkID(ISQLiteDatabase db, String Id) {
		String[] select = new String[] { "legacyId", "memo", "type", "synchronized" };
		// Matches on legacyId only, so bookmarks of any type or status with that legacy id are
		// returned. The caller must close the cursor.
		return CursorListQueries.getAllBySelectionOrderByNoCase(db, "bookmarks", select, "legacyId", Id, "legacyId");
	}

	public static Map<Integer, Integer> getBookmarkCountByType() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		String selection = "status=?";
		String[] selectionArgs = { "0" };
		// Each row read maps column 0 (type) to column 1 (COUNT(*)). Only status-0 rows are
		// counted, and a later row with the same type would overwrite an earlier one.
		String[] columns = { "type", "COUNT(*)" };

		Cursor cursor = VenueStatements.query(new BookmarkAdapter().getDB(), "bookmarks", columns, selection, selectionArgs, null, "type");
		while (cursor.moveToNext()) {
			map.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return map;
	}

	public static Cursor getAllBookmarksByType(ISQLiteDatabase bookmarkDB, ISQLiteDatabase contentDB, int typeId, String oderBy) {
		String[] selectionName = new String[] { "status", "type" };
		String[] selectionValue = new String[] { "0", String.valueOf(typeId) };
		String[] column = new String[] { "legacyId" };
		// The legacy ids are read from the bookmark database, and the detail rows are then fetched
		// from the content database by _id.
		Cursor legacyIds = CursorListQueries.getAllBySelectionsOrderByNoCase(bookmarkDB, "bookmarks", column, selectionName, selectionValue, null);
		Cursor arrayListAllBookmarksByType = null;

		// With no bookmarks of the type the list stays "-1", so the IN list is never empty.
		// Otherwise ids 12 and 40 are joined into "12,40", giving "_id IN (12,40)".
		String legacyIdString = "-1";
		if (legacyIds.getCount() > 0) {
			legacyIdString = VenueStatements.cursorToString(legacyIds, ",", false, legacyIds.getColumnIndex("legacyId"));
		}
		// Closed before the content query, because only the joined string is needed from here on.
		legacyIds.close();

		switch (typeId) {
		case Bookmark.EXHIBITOR_TYPE:
			// Every branch appends COLLATE LOCALIZED to the caller's order column, so oderBy must
			// be a plain column expression.
			arrayListAllBookmarksByType = CursorListQueries.getAllWithWhereClause(contentDB, "exhibitors_ft", ExhibitorFTSTable.AllCursor.COL,
					"_id IN (" + legacyIdString + ")", null, oderBy + " COLLATE LOCALIZED", ExhibitorFTSTable.ALIASES);
			break;
		case Bookmark.PRODUCT_TYPE:
			arrayListAllBookmarksByType = VenueStatements.query(contentDB, "products", ProductTable.AllCursor.COL, "_id IN ("
					+ legacyIdString + ")", null, oderBy + " COLLATE LOCALIZED");
			break;
		case Bookmark.EVENT_TYPE:
			arrayListAllBookmarksByType = VenueStatements.query(contentDB, "events", EventTable.AllEventsCursor.COL, "_id IN ("
					+ legacyIdString + ")", null, oderBy + " COLLATE LOCALIZED");
			break;
		case Bookmark.JOB_TYPE:
			arrayListAllBookmarksByType = CursorListQueries.getAllWithWhereClause(contentDB, "joboffers", JobOfferTable.AllCursor.COL, "_id"
					+ " IN (" + legacyIdString + ")", null, oderBy + " COLLATE LOCALIZED", JobOfferTable.ALIASES);
			break;
		default:
			// Any type without its own branch is rejected rather than returning null.
			throw new IllegalArgumentException();
		}
		// The caller owns and must close the returned cursor.
		return arrayListAllBookmarksByType;
	}

	public static List<Bookmark> getAllBookmarksToSynchronizeWithServer(ISQLiteDatabase db) {
		// Returns every row whose synchronized value is not 2, ordered by label. The cursor is
		// closed here once it has been copied into the list.
		Cursor cursor = CursorListQueries.getAllByNotInSelection(db, "bookmarks", BookmarkTable.AllCursor.COL, "synchronized",
				String.valueOf(2), "label", null, null);
		List<Bookmark> bookmarks = getBookmarkListFromCursor(cursor);
		cursor.close();
		return bookmarks;
	}

	public static List<Bookmark> getAllBookmarksToSynchronizeWithServerFromWhitelist(ISQLiteDatabase db, String typesToSynchronizeWithServer) {
		String[] payLoadWhereArgs = new String[0];
		// Builds, for example, " synchronized != 2 AND type IN (1,3)". The type list is inserted
		// verbatim and must be non-empty.
		String payLoadWhere = " synchronized != " + String.valueOf(2) + " AND type IN ("
				+ typesToSynchronizeWithServer + ")";
		Cursor cursor = db.query("bookmarks", BookmarkTable.AllCursor.COL, payLoadWhere, payLoadWhereArgs, null, null, "label");

		CursorListQueries.getAllByNotInSelection(db, "bookmarks", BookmarkTable.AllCursor.COL, "synchronized", String.valueOf(2),
				"label", null, null).close();
		// Only the whitelist-filtered cursor is converted to Bookmark objects.
		List<Bookmark> bookmarks = getBookmarkListFromCursor(cursor);
		cursor.close();
		return bookmarks;
	}

	public static boolean areBookmarksToSynchronizeWithServer(ISQLiteDatabase db) {
		boolean bookmarksToSynchronizeWithServer = false;

		Cursor cursor = CursorListQueries.getAllByNotInSelection(db, "bookmarks", BookmarkTable.AllCursor.COL, "synchronized", String.valueOf(2),
				"label", null, "1");
		// Reports true as soon as one unsynchronized row exists, without reading any further.
		if (cursor.moveToFirst()) {
			bookmarksToSynchronizeWithServer = true;
		}
		cursor.close();

		return bookmarksToSynchronizeWithServer;
	}

	public static Cursor getBookmarkCursorByTypeAndLegacyId(ISQLiteDatabase db, String type, String legacyId) {
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append(StringUtil.arrayToString(BookmarkTable.ViewDetailCursor.COL, ","));
		sb.append(" FROM bookmarks");
		sb.append(" WHERE legacyId");
		sb.append(" = ? AND type");
		sb.append(" = ? AND status");
		// The query text becomes "SELECT <ViewDetailCursor columns> FROM bookmarks WHERE legacyId
		// = ? AND type = ? AND status = 0", and args fill the two placeholders in that order.
		sb.append(" = 0");
		String[] args = new String[] { legacyId, type };
		// The caller must close the returned cursor.
		return VenueStatements.rawQuery(db, sb.toString(), args);
	}

	public static long getIdByTypeAndLegacyId(ISQLiteDatabase db, String type, String legacyId) {
		// Stays -1 when no active row matches.
		long result = -1;
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT _id");
		sb.append(" FROM bookmarks");
		sb.append(" WHERE legacyId");
		sb.append(" = ? AND type");
		sb.append(" = ? AND status");
		sb.append(" = 0");
		String[] args = new String[] { legacyId, type };
		Cursor count = VenueStatements.rawQuery(db, sb.toString(), args);
		while (count.moveToNext()) {
			// When several active rows match, the _id of the last row read is returned.
			result = count.getLong(0);
		}
		count.close();
		return result;
	}

	public static Bookmark getBookmarkById(ISQLiteDatabase db, long bookmarkId) {
		// The number is matched against bookmarks.legacyId, not _id, so callers pass the legacy id
		// here.
		return DomainQueries.findDomainObjectById(db,
				"SELECT bookmarks._id _id,bookmarks.label,bookmarks.type,bookmarks.legacyId,bookmarks.status,bookmarks.synchronized,bookmarks.memo FROM bookmarks WHERE bookmarks.legacyId = ?",
				bookmarkId, new Bookmark());
	}
	
	/**
	 * Reads from the cursor's current position to its end and leaves the cursor open, so the
	 * caller closes it. A fresh cursor starts before the first row and is read completely.
	 */
	public static List<Bookmark> getBookmarkListFromCursor(Cursor cursor) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			bookmark.setValuesFromCursor(cursor);
			bookmarks.add(bookmark);
		}
		return bookmarks;
	}
}
