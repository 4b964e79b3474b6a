package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The interface {@link Col} defines the following columns in the table
 * {@link EventCategoriesTable#TABLE_NAME} 0|_id|INTEGER 1|label|TEXT 2|label_plural|TEXT
 * 3|hierarchy|TEXT
 */
public class EventCategoriesTable {
	/**
	 * Name of table
	 */
	public static final String TABLE_NAME = "event_types";
	/**
	 * PRIMARY_KEY
	 */
	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link EventCategoriesTable#TABLE_NAME} table
	 */
	public interface Col {
		/** table column names */
		public static final String ID = PRIMARY_KEY;
		public static final String LABEL = "label";
		public static final String LABEL_PLURAL = "label_plural";
		public static final String HIERARCHY = "hierarchy";
	}
	
	public static class AllCursor {
		/**
		 * Sorted by label, ignoring case. label_plural is not selected.
		 */
		public static String QUERY = "SELECT " + PRIMARY_KEY + ", " + Col.LABEL
				+ ", " + Col.HIERARCHY + " FROM " + TABLE_NAME + " ORDER BY "
				+ Col.LABEL + " COLLATE NOCASE";

		public static final String[] COL = {PRIMARY_KEY, Col.LABEL,
			Col.HIERARCHY};

		public static final Map<String, Integer> IDX = Collections
				.unmodifiableMap(new HashMap<String, Integer>() {
					private static final long serialVersionUID = 1L;
					{
						// Col.ID equals PRIMARY_KEY, so both puts use the key "_id". The second
						// one rewrites the same position 0.
						put(Col.ID, 0);
						put(PRIMARY_KEY, 0);
						put(Col.LABEL, 1);
						put(Col.HIERARCHY, 2);
					}
				});
	}

}
