/*
 * Describes the tourpoints table and four reads that all return the same fourteen columns, so one
 * IDX map covers each of them. The stored key column is id, renamed to _id in every query and
 * recorded in ALIASES. Two of the queries join the tours_tourpoints link table to list points in
 * tour order, one for a single tour and one across all tours. A short COL array names the first
 * four columns.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TourpointTable {
    public final static String TABLE_NAME = "tourpoints";

    public interface Col {
        public final static String NAME = "name";
        public final static String DESCRIPTION = "description";
        public final static String TYPE = "type";
        public final static String OBJECT_ID = "objectid";
        public final static String AREA_LEGACYID = "area_legacyid";
        public final static String AREA_NAME = "area_name";
        public final static String GEO_ID = "geo_id";
        public final static String LOCATION_NAME = "location_name";
        public final static String X = "x";
        public final static String Y = "y";
        public final static String Z = "z";
        public final static String FLOOR = "floor";
        public final static String MD5CHECKSUM = "md5checksum";
    }

    public final static String PRIMARY_KEY = "_id";

    /**
     * The trailing comma inside the braces is legal Java and adds no element; the four names
     * follow the order of the first four IDX positions.
     */
    public final static String[] COL = {
            PRIMARY_KEY, Col.NAME, Col.DESCRIPTION, Col.TYPE,
    };

    // Maps cursor column names to the table's column names
    public final static Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;
                {
                    // Only the key name differs between cursor and table, so this is the single
                    // entry.
                    put(PRIMARY_KEY, "id");
                }
            });

    public interface DomainObjectCursor {
        /**
         * The bound argument is a tourpoint id, compared with the stored id column.
         */
        public final static String QUERY = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.TYPE + "," +
                TABLE_NAME + "." + Col.OBJECT_ID + "," +
                TABLE_NAME + "." + Col.AREA_LEGACYID + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.GEO_ID + "," +
                TABLE_NAME + "." + Col.LOCATION_NAME + "," +
                TABLE_NAME + "." + Col.X + "," +
                TABLE_NAME + "." + Col.Y + "," +
                TABLE_NAME + "." + Col.Z + "," +
                TABLE_NAME + "." + Col.FLOOR + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + ".id" + " = ?";

        public final static String QUERY_MULTIPLE_IDS = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.TYPE + "," +
                TABLE_NAME + "." + Col.OBJECT_ID + "," +
                TABLE_NAME + "." + Col.AREA_LEGACYID + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.GEO_ID + "," +
                TABLE_NAME + "." + Col.LOCATION_NAME + "," +
                TABLE_NAME + "." + Col.X + "," +
                TABLE_NAME + "." + Col.Y + "," +
                TABLE_NAME + "." + Col.Z + "," +
                TABLE_NAME + "." + Col.FLOOR + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME +
                " WHERE ?";

        /**
         * The comma join pairs each tourpoint with its link rows; the bound argument is a tour id,
         * and ORDER BY tourpoint_index returns points by their position within that tour, e.g.
         * indexes 2, 0, 1 come back as 0, 1, 2. A point linked twice to the same tour appears
         * twice, and a point with no link to it is left out.
         */
        public final static String QUERY_BY_TOUR = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.TYPE + "," +
                TABLE_NAME + "." + Col.OBJECT_ID + "," +
                TABLE_NAME + "." + Col.AREA_LEGACYID + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.GEO_ID + "," +
                TABLE_NAME + "." + Col.LOCATION_NAME + "," +
                TABLE_NAME + "." + Col.X + "," +
                TABLE_NAME + "." + Col.Y + "," +
                TABLE_NAME + "." + Col.Z + "," +
                TABLE_NAME + "." + Col.FLOOR + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME + ",tours_tourpoints" +
                " WHERE (" + TABLE_NAME + ".id" + " = "
                + "tours_tourpoints.tourpoint_id" +
                " AND tours_tourpoints.tour_id = ? )" +
                " ORDER BY tours_tourpoints.tourpoint_index";

        /**
         * Without a tour filter every link row yields a row, so a point in two tours appears twice
         * and points in no tour are absent. Sorting only by tourpoint_index interleaves tours:
         * index 0 of every tour comes first, then every index 1, and so on.
         */
        public final static String QUERY_ALL = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.TYPE + "," +
                TABLE_NAME + "." + Col.OBJECT_ID + "," +
                TABLE_NAME + "." + Col.AREA_LEGACYID + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.GEO_ID + "," +
                TABLE_NAME + "." + Col.LOCATION_NAME + "," +
                TABLE_NAME + "." + Col.X + "," +
                TABLE_NAME + "." + Col.Y + "," +
                TABLE_NAME + "." + Col.Z + "," +
                TABLE_NAME + "." + Col.FLOOR + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME + ",tours_tourpoints" +
                " WHERE " + TABLE_NAME + ".id" + " = "
                + "tours_tourpoints.tourpoint_id" +
                " ORDER BY tours_tourpoints.tourpoint_index";

        /**
         * Positions follow the shared select list: _id 0 through md5checksum 13, with x, y and z
         * at 9, 10 and 11.
         */
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;
                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.DESCRIPTION, 2);
                        put(Col.TYPE, 3);
                        put(Col.OBJECT_ID, 4);
                        put(Col.AREA_LEGACYID, 5);
                        put(Col.AREA_NAME, 6);
                        put(Col.GEO_ID, 7);
                        put(Col.LOCATION_NAME, 8);
                        put(Col.X, 9);
                        put(Col.Y, 10);
                        put(Col.Z, 11);
                        put(Col.FLOOR, 12);
                        put(Col.MD5CHECKSUM, 13);
                    }
                });
    }
}
