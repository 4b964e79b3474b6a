package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Table description for the tours - tourpoints relation (n:m)
 * <ul>
 * <li><b>tours_tourpoints</b></li>
 *  <ul>
 *    <li><b>TOUR_ID</b> Foreign Key</li>
 *    <li><b>TOURPOINT_ID</b> Foreign Key</li>
 *    <li><b>TOURPOINT_INDEX</b></li>
 *    <li><b>MD5CHECKSUM</b></li>
 *  </ul>
 * </ul>
 *
 */
public class ToursTourpointsTable {

    /**
     * Cursor column names
     */
    public interface Col{

        public static final String TOUR_ID = "tour_id";

        public static final String TOURPOINT_ID = "tourpoint_id";

        public static final String TOURPOINT_INDEX = "tourpoint_index";

        public static final String MD5CHECKSUM = "md5checksum";
    }

    /**
     * Knows all necessary fields for the global cursor on this table
     * This way allows to access the column index without delay
     */
    public interface DomainObjectCursor {

        /**
         * Holds all positions of cursor attributes for fast index access
         * like getString(IDX.get(Table.Col.ATTR_NAME));
         */
        static final Map<String,Integer> IDX = Collections.unmodifiableMap(new HashMap<String,Integer>(){
            // The anonymous HashMap subclass is Serializable like HashMap, so it declares its own
            // version id.
            private static final long serialVersionUID = 1L;
        {
            // The queries alias tourpoint_index as _id in column 0, so the _id position holds the
            // tourpoint index. These positions must match the SELECT order of both queries.
            put(PRIMARY_KEY, 0);
            put(Col.TOUR_ID, 1);
            put(Col.TOURPOINT_ID, 2);
            put(Col.MD5CHECKSUM, 3);
        }});

        /**
         * Query for a single row by primary key
         */
        public static final String QUERY = "SELECT " +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_INDEX + " AS _id," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOUR_ID + "," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_ID + "," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.MD5CHECKSUM +
            " FROM " + TABLE_NAME +
            " WHERE " + ToursTourpointsTable.TABLE_NAME+"."+PRIMARY_KEY + " = ?" +
            " ORDER BY " + ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_INDEX;

        /**
         * Query for all tourpoints of a tour
         */
        public static final String QUERY_WAYPOINTS_BY_TOUR = "SELECT " +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_INDEX + " AS _id," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOUR_ID + "," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_ID + "," +
            ToursTourpointsTable.TABLE_NAME+"."+Col.MD5CHECKSUM +
            " FROM " + TABLE_NAME +
            " WHERE " + ToursTourpointsTable.TABLE_NAME+"."+Col.TOUR_ID + " = ?" +
            " ORDER BY " + ToursTourpointsTable.TABLE_NAME+"."+Col.TOURPOINT_INDEX;
    }

    /**
     * The query strings above use this constant. Declaration order does not matter because both
     * are compile-time constants.
     */
    public static final String TABLE_NAME = "tours_tourpoints";

    public static final String PRIMARY_KEY = "_id";

    /**
     * Map of column aliases
     */
    public static final Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>(){
        private static final long serialVersionUID = 1L;
    {
        // This matches the "AS _id" in the queries: a cursor's _id column carries tourpoint_index,
        // not a row id of this table.
        put(PRIMARY_KEY, Col.TOURPOINT_INDEX);
    }});
}
