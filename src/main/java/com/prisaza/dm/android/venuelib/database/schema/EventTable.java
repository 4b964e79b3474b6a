/*
 * Gathers the names used to query the events table: column constants, SQL expressions that turn
 * start and end dates into millisecond timestamps, a join to the event type table, and two cursor
 * layouts whose IDX maps give each column's position in the matching COL array. The date
 * expressions carry their own AS aliases, so they go straight into a select list. strftime('%s')
 * yields seconds since the epoch, so '1970-01-01 00:01' gives 60 and then 60000 ms; a date
 * strftime cannot parse gives null.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EventTable {
	public static final String TABLE_NAME = "events";

	public static final String PRIMARY_KEY = "_id";
	
	public static final String EVENT_TYPE = "event_type";
	
	/**
	 * type_id is unqualified and resolves to events.type_id, because EventCategoriesTable declares
	 * no type_id column. The outer join keeps events whose type_id matches no type, with null type
	 * columns.
	 */
	public static final String LEFT_JOIN_EVENT_TYPE = "events LEFT OUTER JOIN "+ EventCategoriesTable.TABLE_NAME +" ON " + 
			         "(" + Col.TYPE_ID + "="+ EventCategoriesTable.TABLE_NAME + "." + EventCategoriesTable.Col.ID + ")";
	
	/**
	 * Contains all the columns of the {@link EventTable#TABLE_NAME} table
	 */
	public interface Col {
		/** table column names */
		public static final String NAME = "name";
		public static final String COMPANY_NAME = "company_name";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String LOCATION = "location";
		public static final String SPEAKERS = "speakers";
		public static final String TYPE_ID = "type_id";
		public static final String AREA_LEGACYID = "area_legacyid";
		public static final String AREA_NAME = "area_name";
		public static final String POI_NAME = "poi_name";
		public static final String TRACK = "track";
		public static final String SUB_TITLE = "sub_title";
		
		/**
		 * column for reformatted attrib. <code>start_date</code><br/>
		 * The scheme of the input date should be:<br/>
		 * 'yyyy-MM-dd HH:mm' or... 'yyyy-MM-dd HH:mm:ss'<br/>
		 */
		public static final String START_EPOCH = "(strftime('%s', " + START_DATE + ") * 1000) AS " + "start_epoch";
		/**
		 * column for reformatted attrib. <code>end_date</code><br/>
		 * The scheme of the input date should be:<br/>
		 * 'yyyy-MM-dd HH:mm' or... 'yyyy-MM-dd HH:mm:ss'<br/>
		 */
		public static final String END_EPOCH = "(strftime('%s', " + END_DATE + ") * 1000) AS " + "end_epoch";

		public static final String LEGACY_ID = "legacyid";
		public static final String MD5CHECKSUM = "md5checksum";	
		public static final String DESCRIPTION = "description";
		public static final String FLOOR = "floor";
		public static final String X = "x";
		public static final String Y = "y";
		public static final String SEARCHTEXT = "searchtext";
		public static final String LANGUAGE = "language";
		public static final String PARENT_ID = "parent_id";
		public static final String SIMULTANEOUS_TRANSLATION = "simultaneous_translation";
		public static final String FEE = "fee";
		public static final String URL = "url";
		public static final String SPONSOR = "sponsor";
		public static final String IMAGE_URI = "image_uri";
		public static final String CP = "micro_app";
		public static final String GEOID = "geo_id";
		
		public static final String SORT_START_DAY = "sort_startday";
		public static final String SORT_END_DAY = "sort_endday";
		public static final String SORT_TIME = "sort_time";
		public static final String DAY = "day";

		public static final String START_TIME_VALID = "start_time_valid";
		public static final String END_TIME_VALID = "end_time_valid";
	}
	/**
	 * Constants for special query value
	 */
	public static final String TRACK_TYPE_CGC = "cgc";

	public interface AllEventsCursor {
		/**
		 * Seven columns; the IDX positions below must follow this order.
		 */
		public static final String[] COL = { 
			PRIMARY_KEY, Col.NAME, 
			Col.START_DATE, 
			Col.END_DATE, 
			Col.AREA_LEGACYID, 
			Col.AREA_NAME, 
			Col.POI_NAME };
		/**
		 * A read-only map; get on a column not listed returns null, and unboxing that to int
		 * throws a NullPointerException.
		 */
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.START_DATE, 2);
				put(Col.END_DATE, 3);
				put(Col.AREA_LEGACYID, 4);
				put(Col.AREA_NAME, 5);
				put(Col.POI_NAME, 6);

			}
		});
	}

	public interface AllEventsByGeoIDCursor {
		/**
		 * Same columns and order as AllEventsCursor, so the two IDX maps agree position for
		 * position.
		 */
		public static final String[] COL = { 
			PRIMARY_KEY, Col.NAME, 
			Col.START_DATE, 
			Col.END_DATE, 
			Col.AREA_LEGACYID, 
			Col.AREA_NAME, 
			Col.POI_NAME };
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
			{
				put(PRIMARY_KEY, 0);
				put(Col.NAME, 1);
				put(Col.START_DATE, 2);
				put(Col.END_DATE, 3);
				put(Col.AREA_LEGACYID, 4);
				put(Col.AREA_NAME, 5);
				put(Col.POI_NAME, 6);
			}
		});
	}
}
