/*
 * Describes the map_items table of map features: its column names, numeric feature type codes, and
 * a set of canned queries and projections, each paired with a map from column name to cursor
 * position. The queries split features by feature type into overview and detail sets, compute the
 * bounding box of all items, and find facility items inside a coordinate box. Feature type codes
 * are inlined into the SQL as quoted literals, so the query text is fixed when the class loads.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PoiDataTable {
    public final static String TABLE_NAME = "map_items";
    /**
     * Feature type codes compared against the featuretype column; every query below that uses one
     * embeds it in quotes, for example facilityHallFeatureType becomes '7' in
     * getPoiByDistanceCursor.
     */
    public final static int boothFeatureType = 6;
    public final static int facilityHallFeatureType = 7;
    public final static int routeFeatureType = 8;
    public final static int eventFeatureType = 10;
    public final static int facilityMainFeatureType = 21;
    public final static int hallLayerOneFeatureType = 20;
    public final static int hallLayerTwoFeatureType = 0;
    public final static int busStopSubFeatureType = 19;
    public final static int sponsorSubFeatureType = 42;

    public interface Col {
        public final static String ID = "id";
        public final static String GEO_ID = "geo_id";
        public final static String FEATURE_TYPE = "featuretype";
        public final static String FEATURE_SUBTTYPE = "featuresubtype";
        public final static String LABEL = "label";
        public final static String LABEL_DETAIL = "label_detail";
        public final static String LEVEL = "floor";
        public final static String X = "x";
        public final static String Y = "y";
        public final static String MIN_X = "minx";
        public final static String MIN_Y = "miny";
        public final static String MAX_X = "maxx";
        public final static String MAX_Y = "maxy";
    }

    public interface MinMaxCoordinatesCursor {
        /**
         * Aggregates over the whole table without GROUP BY, so it returns exactly one row; on an
         * empty table each value is NULL. The aliases equal the Col names, so the IDX and COL keys
         * match the result columns.
         */
        public final static String QUERY = "SELECT min(minx) as minx, min(miny) as miny, max(maxx) as maxx, max(maxy) as maxy FROM " + TABLE_NAME;
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.MIN_X, Integer.valueOf(0));
                put(Col.MIN_Y, Integer.valueOf(1));
                put(Col.MAX_X, Integer.valueOf(2));
                put(Col.MAX_Y, Integer.valueOf(3));
            }
        });
        public final static String[] COL = {Col.MIN_X, Col.MIN_Y, Col.MAX_X, Col.MAX_Y};
    }

    public interface getAllforOverViewCursor {
        /**
         * Selects rows whose featuretype is '20' or '21', and getAllforDetailViewCursor selects
         * the rest; rows with a NULL featuretype fall in neither, because NOT IN against NULL is
         * not true.
         */
        public final static String QUERY = "SELECT * FROM "
                + TABLE_NAME + " WHERE " + TABLE_NAME + "." + Col.FEATURE_TYPE + " IN ('" + PoiDataTable.hallLayerOneFeatureType + "','" + PoiDataTable.facilityMainFeatureType + "')";
        /**
         * With SELECT *, the positions of the result columns come from the table's own column
         * order, not from this query text.
         */
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.FEATURE_TYPE, Integer.valueOf(1));
            }
        });
    }

    public interface getAllforDetailViewCursor {
        public final static String QUERY = "SELECT * FROM "
                + TABLE_NAME + " WHERE " + TABLE_NAME + "." + Col.FEATURE_TYPE + " NOT IN ('" + PoiDataTable.hallLayerOneFeatureType + "','" + PoiDataTable.facilityMainFeatureType + "')";
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.FEATURE_TYPE, Integer.valueOf(1));
            }
        });
    }

    public interface DomainObjectCursor {
        /**
         * COL and IDX must list the same thirteen columns in the same order; LEVEL maps to the
         * column named floor, at position 12.
         */
        public final static String[] COL = {Col.ID, Col.GEO_ID, Col.FEATURE_TYPE, Col.FEATURE_SUBTTYPE,
                Col.LABEL, Col.LABEL_DETAIL, Col.X, Col.Y, Col.MIN_X, Col.MIN_Y, Col.MAX_X, Col.MAX_Y, Col.LEVEL};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.ID, Integer.valueOf(0));
                put(Col.GEO_ID, Integer.valueOf(1));
                put(Col.FEATURE_TYPE, Integer.valueOf(2));
                put(Col.FEATURE_SUBTTYPE, Integer.valueOf(3));
                put(Col.LABEL, Integer.valueOf(4));
                put(Col.LABEL_DETAIL, Integer.valueOf(5));
                put(Col.X, Integer.valueOf(6));
                put(Col.Y, Integer.valueOf(7));
                put(Col.MIN_X, Integer.valueOf(8));
                put(Col.MIN_Y, Integer.valueOf(9));
                put(Col.MAX_X, Integer.valueOf(10));
                put(Col.MAX_Y, Integer.valueOf(11));
                put(Col.LEVEL, Integer.valueOf(12));
            }
        });
    }

    public interface getGeoIdforOverViewCursor {
        /**
         * Returns only geo_id and featuretype for features of type 8 or 20; the detail variant
         * below takes every other non-NULL type, so the two together cover each row that has a
         * featuretype. Unlike getAllforOverViewCursor, this split uses codes 8 and 20 rather than
         * 20 and 21.
         */
        public final static String QUERY = "SELECT " + TABLE_NAME + "." + Col.GEO_ID +
                "," + TABLE_NAME + "." + Col.FEATURE_TYPE +
                " FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + "." + Col.FEATURE_TYPE +
                " IN ('" + PoiDataTable.routeFeatureType + "','" + PoiDataTable.hallLayerOneFeatureType + "')";
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.FEATURE_TYPE, Integer.valueOf(1));
            }
        });
    }

    public interface getGeoIdforDetailViewCursor {
        public final static String QUERY = "SELECT " + TABLE_NAME + "." + Col.GEO_ID +
                "," + TABLE_NAME + "." + Col.FEATURE_TYPE +
                " FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + "." + Col.FEATURE_TYPE +
                " NOT IN ('" + PoiDataTable.routeFeatureType + "','" + PoiDataTable.hallLayerOneFeatureType + "')";
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.FEATURE_TYPE, Integer.valueOf(1));
            }
        });
    }

    public interface getPoiByDistanceCursor {
        /**
         * Filters on an axis-aligned box, not a radius: the four ? take min y, max y, min x, max x
         * in that order, and BETWEEN includes both ends. For a point at (100, 50) and a half-width
         * of 10 the arguments are 40, 60, 90, 110. Only features of type 7 pass.
         */
        public final static String QUERY = "SELECT " + TABLE_NAME + "." + Col.GEO_ID +
                "," + TABLE_NAME + "." + Col.FEATURE_SUBTTYPE +
                "," + TABLE_NAME + "." + Col.FEATURE_TYPE +
                "," + TABLE_NAME + "." + Col.X +
                "," + TABLE_NAME + "." + Col.Y +
                " FROM " + TABLE_NAME +
                " WHERE " + Col.Y + " between ? AND ?" +
                " AND " + Col.X + " between ? AND ?" +
                " AND " + TABLE_NAME + "." + Col.FEATURE_TYPE + " = '" + PoiDataTable.facilityHallFeatureType + "'";
        /**
         * Positions follow the SELECT list, where featuresubtype comes before featuretype.
         */
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.FEATURE_SUBTTYPE, Integer.valueOf(1));
                put(Col.FEATURE_TYPE, Integer.valueOf(2));
                put(Col.X, Integer.valueOf(3));
                put(Col.Y, Integer.valueOf(4));
            }
        });
    }
}
