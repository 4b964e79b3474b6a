/*
 * Describes the booths table and one query that lists an exhibitor's booths through the
 * exhibitors_booths link table. The booth key is stored in geo_id, so both the query and ALIASES
 * expose it under the name _id. IDX gives the cursor position of each selected column.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BoothTable {
	public static final String TABLE_NAME = "booths";

	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link BoothTable#TABLE_NAME} table
	 */
	public interface Col {
		public static final String MD5CHECKSUM = "md5checksum";

		/**
		 * Raw column names
		 */
		public static final String GEO_ID = "geo_id";
		public static final String NAME = "poi_name";
		public static final String LEGACY_ID = "booth_legacyid";
		public static final String AREA_LEGACY_ID = "area_legacyid";
		public static final String AREA_NAME = "area_name";
		public static final String FLOOR = "floor";
		public static final String Y = "y";
		public static final String X = "x";
	}

	/**
	 * Set up a map of column aliases, one for Primary key column
	 */
	public static final Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(PRIMARY_KEY, Col.GEO_ID);
		}
	});

	public interface ExhibitorBooths {
		/**
		 * Columns of booths table
		 */
		public static final String[] COL = { 
			PRIMARY_KEY, 
			Col.NAME, 
			Col.AREA_NAME, 
			Col.AREA_LEGACY_ID, 
			Col.FLOOR, 
			Col.X, 
			Col.Y, 
			Col.MD5CHECKSUM };

		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.AREA_NAME, 2);
				put(Col.AREA_LEGACY_ID, 3);
				put(Col.FLOOR, 4);
				put(Col.X, 5);
				put(Col.Y, 6);
				put(Col.MD5CHECKSUM, 7);
			}
		});

		/**
		 * Joins booths to exhibitors_booths on geo_id and binds the exhibitor id to the one
		 * placeholder, giving one row per matching link. Renaming geo_id to _id gives Android
		 * cursor adapters the _id column they require.
		 */
		public final static String QUERY =
				  "SELECT " + TABLE_NAME + "." + Col.GEO_ID + " AS " + PRIMARY_KEY + " , " 
				+ TABLE_NAME + "." + Col.NAME + " , " 
				+ TABLE_NAME + "." + Col.AREA_NAME + " , "
				+ TABLE_NAME + "." + Col.AREA_LEGACY_ID + " , " 
				+ TABLE_NAME + "." + Col.FLOOR + " , " 
				+ TABLE_NAME + "." + Col.X + " , " 
				+ TABLE_NAME + "." + Col.Y + " , " 
				+ TABLE_NAME + "." + Col.MD5CHECKSUM + " FROM " + "booths" + ", " + "exhibitors_booths" + " " + "WHERE" 
				+ " " + "booths" + "." + "geo_id" + " " + "=" + " " + "exhibitors_booths" + "." + "geo_id" + " " + "AND"
				+ " " + "exhibitors_booths" + "." + "exhibitor_id" + " " + "=" + " " + "?" + " ";

	}
}
