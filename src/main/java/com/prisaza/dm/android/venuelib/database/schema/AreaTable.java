/*
 * Holds the areas table name, its column names and one prepared query that loads a single area by
 * primary key. It also holds a map from each selected column name to the cursor position where
 * that query returns it.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AreaTable {
	public static final String TABLE_NAME = "areas";

	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link AreaTable#TABLE_NAME}table
	 */
	public interface Col {
		/** table column names */
		public static final String NAME = "name";
		public static final String LEGACYID = "legacyid";
		public static final String TYPE = "type";
		public static final String DESCRIPTION = "description";
		public static final String HIERARCHY = "hierarchy";
		public static final String LABEL = "label";
		public static final String RECOMM_ENTRY = "recommended_entry";
		public static final String MD5CHECKSUM = "md5checksum";
	}

	public interface DomainObjectCursor {
		/**
		 * Selects eight columns and binds the area _id to the single placeholder; this SELECT
		 * order must match IDX, because readers look positions up there.
		 */
		public static final String QUERY = "SELECT " + TABLE_NAME + "." + PRIMARY_KEY + " " + PRIMARY_KEY + ","
				+ TABLE_NAME + "." + Col.NAME + "," + TABLE_NAME + "." + Col.LEGACYID + "," + TABLE_NAME + "."
				+ Col.DESCRIPTION + "," + TABLE_NAME + "." + Col.TYPE + "," + TABLE_NAME + "." + Col.HIERARCHY + ","
				+ TABLE_NAME + "." + Col.LABEL + "," + TABLE_NAME + "." + Col.MD5CHECKSUM + " FROM " + TABLE_NAME
				+ " WHERE " + TABLE_NAME + "." + PRIMARY_KEY + " = ?";

		/**
		 * Positions follow the SELECT list of QUERY, for instance md5checksum at 7; the map is
		 * read-only, so a change to the query means editing these entries too.
		 */
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.LEGACYID, 2);
				put(Col.DESCRIPTION, 3);
				put(Col.TYPE, 4);
				put(Col.HIERARCHY, 5);
				put(Col.LABEL, 6);
				put(Col.MD5CHECKSUM, 7);
			}
		});

	}
}
