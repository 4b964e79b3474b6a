/*
 * Describes the exhibitors full-text table: column names, an alias that maps _id to the id column,
 * and two cursor layouts with identical columns and IDX positions. It also holds a query that
 * finds exhibitors by product category through the prodcat_exhi link table. Each IDX must follow
 * the order of its COL array or SELECT list.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ExhibitorFTSTable {
	public static final String TABLE_NAME = "exhibitors_ft";

	public static final String PRIMARY_KEY = "_id";

	/**
	 * Contains all the columns of the {@link ExhibitorFTSTable#TABLE_NAME}
	 * table
	 */

	public interface Col {
		public static final String NAME = "name";
		public static final String LEGACY_ID = "legacyid"; 
		public static final String AREA_LEGACY_ID = "area_legacyid";
		public static final String AREA_NAME = "area_name";
		public static final String POI_NAME = "poi_name";
		public static final String COUNTRY = "country";
		public static final String LOGO = "logo";
		public static final String OEM = "oem";
		public static final String STATE = "state";
		public static final String SEARCH_TEXT = "searchtext";
		public static final String MD5CHECKSUM = "md5checksum";
		public static final String CP = "micro_app";
		public static final String WP = "worldnew";		
		public static final String MAIN_BOOTH = "main_booth";
		/**
		 * MATCH_CODE and SEARCH_TEXT both name the searchtext column.
		 */
		public static final String MATCH_CODE = "searchtext";
	}

	/**
	 * Set up a map of column aliases, one for Primary key column
	 */
	public static final Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(PRIMARY_KEY, "id");
		}
	});

	public interface AllCursor {

		/**
		 * Nine columns whose order fixes the positions in IDX below, for instance main_booth at 6.
		 */
		public static final String[] COL = { 
			PRIMARY_KEY, 
			Col.NAME, 
			Col.AREA_NAME,
			Col.POI_NAME,
			Col.LEGACY_ID,
			Col.AREA_LEGACY_ID,
			Col.MAIN_BOOTH,
			Col.CP,
			Col.WP };

		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.AREA_NAME, 2);
				put(Col.POI_NAME, 3);
				put(Col.LEGACY_ID, 4);
				put(Col.AREA_LEGACY_ID, 5);
				put(Col.MAIN_BOOTH, 6);	
				put(Col.CP, 7);
				put(Col.WP, 8);
			}
		});
	}
	public interface AllCPCursor {

		/**
		 * Same columns and order as AllCursor, so both IDX maps give the same positions.
		 */
		public static final String[] COL = { 
			PRIMARY_KEY, 
			Col.NAME, 
			Col.AREA_NAME,
			Col.POI_NAME,
			Col.LEGACY_ID,
			Col.AREA_LEGACY_ID,
			Col.MAIN_BOOTH,
			Col.CP,
			Col.WP };

		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.AREA_NAME, 2);
				put(Col.POI_NAME, 3);
				put(Col.LEGACY_ID, 4);
				put(Col.AREA_LEGACY_ID, 5);
				put(Col.MAIN_BOOTH, 6);
				put(Col.CP, 7);
				put(Col.WP, 8);
			}
		});
	}
	
	public interface GetIdOfSingleExhibitor {
		/**
		 * Selects id renamed to _id for rows whose _id is among the exhibitor_id values linked to
		 * the bound product category. IN returns an exhibitor once even when it is linked several
		 * times, and a category with no links yields no rows.
		 */
		public final static String QUERY = "SELECT " + 
				TABLE_NAME + ".id AS _id" + 
				" FROM " + 
				TABLE_NAME +
				" WHERE " +
				PRIMARY_KEY + 
				" IN (" +
				" SELECT " +
				"exhibitor_id" +
				" FROM " +
				"prodcat_exhi" +
				" WHERE " + 
				"product_category_id" + " = ?" +
				" )";
		/**
		 * Only _id at position 0, since the query selects a single column.
		 */
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
			}
		});
	}
}
