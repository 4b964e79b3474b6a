package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The interface {@link Col} defines the following columns in the table {@link EventFTSTable#TABLE_NAME}
 * 0|_id|INTEGER 
 * 1|name|TEXT 
 * 2|start_date|TEXT 
 * 3|end_date|TEXT 
 * 4|type_id|INTEGER 
 * 5|searchtext|TEXT 
 * 6|legacyid|TEXT 
 * 7|md5checksum|TEXT 
 * 8|description|TEXT 
 * 9|company_name|TEXT
 */
public final class EventFTSTable {
	/**
	 * Name of table
	 */
	public static final String TABLE_NAME = "events_ft";
	/**
	 * PRIMARY_KEY
	 */
	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link EventFTSTable#TABLE_NAME} table
	 */
	public interface Col {
		/** table column names */
		public static final String NAME = "name";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String TYPE_ID = "type_id";
		public static final String SEARCH_TEXT = "searchtext"; 
		public static final String LEGACY_ID = "legacyid";
		public static final String MD5CHECKSUM = "md5checksum";
		public static final String DESCRIPTION = "description";
		public static final String COMPANY_NAME = "company_name";
	}

	public interface AllCursor {
		public static final String[] COL = { PRIMARY_KEY, Col.NAME, Col.START_DATE, Col.END_DATE };
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				// Positions follow COL above.
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.START_DATE, 2);
				put(Col.END_DATE, 3);
			}
		});
	}

	/**
	 * Set up a map of column aliases, one for Primary key column
	 */
	public static final Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// For this full-text table, _id is read from the column id.
			put(PRIMARY_KEY, "id");
		}
	});
}
