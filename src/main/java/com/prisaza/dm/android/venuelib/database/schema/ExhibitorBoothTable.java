/*
 * Describes the exhibitors_booths link table between exhibitors and booths. It also holds one
 * query that lists the booth geo_ids linked to a given exhibitor, with IDX giving that single
 * column's position.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExhibitorBoothTable {
	public static final String TABLE_NAME = "exhibitors_booths";

	/**
	 * PRIMARY_KEY
	 */
	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link ExhibitorBoothTable#TABLE_NAME}
	 * table
	 */
	public interface Col {
		/** table column names */
		public static final String EXHIBITOR_ID = "exhibitor_id";
		/**
		 * The booth key is geo_id, the same column BoothTable joins on.
		 */
		public static final String BOOTH_ID = "geo_id";
		public static final String IS_MAIN_BOOTH = "main_booth";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String FLOOR = "floor";

	}

	public interface HasExhibitorBooths {
		/**
		 * Columns of exhibitors_booths table
		 */
		public static final String[] COL = { Col.BOOTH_ID };
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(Col.BOOTH_ID, 0);
			}
		});

		/**
		 * Binds the exhibitor id to the placeholder and returns one geo_id per link row, or no
		 * rows when the exhibitor has no links.
		 */
		public final static String QUERY = "SELECT " + ExhibitorBoothTable.TABLE_NAME + "."
				+ ExhibitorBoothTable.Col.BOOTH_ID
				+ " FROM "
				+ ExhibitorBoothTable.TABLE_NAME
				+ " "
				+ "WHERE"
				+ " "
				+ ExhibitorBoothTable.TABLE_NAME
				+ "."
				+ ExhibitorBoothTable.Col.EXHIBITOR_ID + " " + "=" + " " + "?" + " ";

	}
}
