/*
 * Defines the bookmarks table: the statements that create and drop it and its status index, the
 * columns used for inserts, and several cursor layouts. Each layout pairs a column list or query
 * with a map from column name to cursor position. JOIN_PRODUCT links bookmarks to products and
 * rich bookmark items. Each IDX has to stay in step with the column order of its COL array or
 * QUERY.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookmarkTable {
	/**
	 * Table name: "bookmarks", Columns: 
	 * 0|_id|INTEGER 
	 * 1|legacyId|TEXT
	 * 2|label|TEXT 
	 * 3|type|INTEGER 
	 * 4|status|INTEGER 
	 * 5|synchronized|INTEGER  
	 * 6|memo|TEXT
	 * @see ViewDetailCursor 
	 */
	public static final String TABLE_NAME = "bookmarks";

	public static final String PRIMARY_KEY = "_id";

	/**
	 * With UNIQUE on legacyId and type plus ON CONFLICT REPLACE, a second insert with the same
	 * pair deletes the old row and stores the new one, which then gets a fresh _id instead of
	 * failing.
	 */
	public static final String CREATE_TABLE_STATEMENT = ""
			// start
			+ "CREATE TABLE " + TABLE_NAME + " (" + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ Col.LEGACY_ID + " TEXT," + Col.LABEL + " TEXT," + Col.TYPE + " INTEGER," + Col.STATUS + " INTEGER,"
			+ Col.SYNCHRONIZED + " INTEGER," + Col.MEMO + " TEXT," +
			// must be unique
			" UNIQUE ( " + Col.LEGACY_ID + "," + Col.TYPE + ") ON CONFLICT REPLACE" +

			// end
			");";
	/**
	 * Index on status under the name bookmark_deleted, the same name DROP_DELETED_INDEX removes.
	 */
	public static final String CREATE_DELETED_INDEX = "CREATE INDEX bookmark_deleted ON " + TABLE_NAME + " ("
			+ Col.STATUS + ")";
	public static final String DROP_DELETED_INDEX = "DROP INDEX IF EXISTS bookmark_deleted";
	public static final String DROP_VALUE_TYPE_INDEX = "DROP INDEX IF EXISTS bookmark_value_type";

	public static final String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * contains all the columns to be inserted
	 */
	public interface InsertCol {
		/**
		 * _id is left to AUTOINCREMENT, and memo is not among the inserted columns.
		 */
		String[] COL = { Col.LEGACY_ID, Col.LABEL, Col.TYPE, Col.STATUS, Col.SYNCHRONIZED };
	}

	public interface Col {
		/** table column names */
		public static final String LEGACY_ID = "legacyId";
		public static final String LABEL = "label";
		public static final String TYPE = "type";
		public static final String STATUS = "status";
		public static final String SYNCHRONIZED = "synchronized";
		public static final String MEMO = "memo";

	}

	public interface AllCursor {
		public static final String[] COL = { 
			PRIMARY_KEY, 
			Col.LABEL, 
			Col.TYPE, 
			Col.LEGACY_ID,
			Col.STATUS, 
			Col.SYNCHRONIZED, 
			Col.MEMO };

		/**
		 * Positions mirror the order of COL above.
		 */
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.LABEL, 1);
				put(Col.TYPE, 2);
				put(Col.LEGACY_ID, 3);
				put(Col.STATUS, 4);
				put(Col.SYNCHRONIZED, 5);
				put(Col.MEMO, 6);
			}
		});
	}

	/**
	 * legacyId is TEXT, so it is cast to integer to compare with products._id. The inner join
	 * drops bookmarks with no matching product, while the left join keeps bookmarks that have no
	 * rich bookmark item.
	 */
	public static final String JOIN_PRODUCT = TABLE_NAME + " INNER JOIN products ON ("
			+ "products._id= CAST( "  + TABLE_NAME  + "."+ Col.LEGACY_ID +" AS integer))"
			+"  LEFT JOIN richbookmarkitems ON ( "
			+ TABLE_NAME + "." + Col.LEGACY_ID + " = richbookmarkitems.legacyId)";

	public interface DomainObjectCursor {
		/**
		 * Looks bookmarks up by legacyId alone, so it can return several rows when that legacyId
		 * exists with different types. type is selected at positions 2, 5 and 6, which pushes
		 * synchronized to 7 and memo to 8.
		 */
		public static final String QUERY = "SELECT " 
				+ TABLE_NAME + "." + PRIMARY_KEY + " " + PRIMARY_KEY + "," 
				+ TABLE_NAME + "." + Col.LABEL + "," 
				+ TABLE_NAME + "." + Col.TYPE + "," 
				+ TABLE_NAME + "." + Col.LEGACY_ID + "," 
				+ TABLE_NAME + "." + Col.STATUS + "," 
				+ TABLE_NAME + "." + Col.TYPE + "," 
				+ TABLE_NAME + "." + Col.TYPE + "," 
				+ TABLE_NAME + "." + Col.SYNCHRONIZED + "," 
				+ TABLE_NAME + "." + Col.MEMO 
				+ " FROM " + TABLE_NAME 
				+ " WHERE " + TABLE_NAME + "." + BookmarkTable.Col.LEGACY_ID + " = ?";

		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.LABEL, 1);
				put(Col.TYPE, 2);
				put(Col.LEGACY_ID, 3);
				put(Col.STATUS, 4);
				// Index 7, not 5, because the query repeats type at positions 5 and 6.
				put(Col.SYNCHRONIZED, 7);
				put(Col.MEMO, 8);

			}
		});
	}
	
	public interface ViewDetailCursor {
		/**
		 * A narrow layout of _id, synchronized and legacyId, in that order, matching IDX.
		 */
		public static final String[] COL = { PRIMARY_KEY, Col.SYNCHRONIZED, Col.LEGACY_ID};
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.SYNCHRONIZED, 1);
				put(Col.LEGACY_ID, 2);
			}
		});
	}
}
