/*
 * Describes the polygons table, whose rows carry geometry, a tessellated geometry, feature type
 * codes, a z index, a bounding box, a level and a clickable flag. Each cursor interface pairs a
 * projection or raw query with a map from column name to cursor position, so readers look values
 * up by name instead of hard-coding indexes.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PolygonDataTable {
    public final static String TABLE_NAME = "polygons";

    public interface Col {
        public final static String GEO_ID = "geo_id";
        public final static String GEOM = "geom";
        public final static String GEOM_TESSEL = "geom_tess";
        public final static String FEATURE_TYPE = "featuretype";
        public final static String SUB_FEATURE_TYPE = "featuresubtype";
        /**
         * The z index and bounding-box columns carry an a_ prefix in the table, unlike the other
         * columns.
         */
        public final static String Z_INDEX = "a_zindex";
        public final static String MIN_X = "a_minX";
        public final static String MIN_Y = "a_minY";
        public final static String MAX_X = "a_maxX";
        public final static String MAX_Y = "a_maxY";
        public final static String LEVEL = "level";
        public final static String CLICKABLE = "clickable";

    }

    public interface DomainObjectCursor {
        /**
         * COL order and IDX positions must agree on all twelve columns; geom is at 1 and clickable
         * at 11.
         */
        public final static String[] COL = {Col.GEO_ID, Col.GEOM, Col.GEOM_TESSEL, Col.FEATURE_TYPE,
                Col.SUB_FEATURE_TYPE, Col.Z_INDEX, Col.MIN_X, Col.MIN_Y, Col.MAX_X, Col.MAX_Y, Col.LEVEL, Col.CLICKABLE};
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.GEO_ID, Integer.valueOf(0));
                put(Col.GEOM, Integer.valueOf(1));
                put(Col.GEOM_TESSEL, Integer.valueOf(2));
                put(Col.FEATURE_TYPE, Integer.valueOf(3));
                put(Col.SUB_FEATURE_TYPE, Integer.valueOf(4));
                put(Col.Z_INDEX, Integer.valueOf(5));
                put(Col.MIN_X, Integer.valueOf(6));
                put(Col.MIN_Y, Integer.valueOf(7));
                put(Col.MAX_X, Integer.valueOf(8));
                put(Col.MAX_Y, Integer.valueOf(9));
                put(Col.LEVEL, Integer.valueOf(10));
                put(Col.CLICKABLE, Integer.valueOf(11));
            }
        });
    }

    public interface getPolyCoordinateByIDCursor {
        /**
         * The single ? takes a geo_id and each result row holds a polygon's bounding box; an
         * unknown id yields no rows, and several rows sharing that geo_id yield several.
         */
        public final static String QUERY = "SELECT  "
                + TABLE_NAME + "." + Col.MIN_X + ","
                + TABLE_NAME + "." + Col.MIN_Y + ","
                + TABLE_NAME + "." + Col.MAX_X + ","
                + TABLE_NAME + "." + Col.MAX_Y
                + " FROM " + TABLE_NAME
                + " WHERE " + TABLE_NAME + "." + Col.GEO_ID + " = ? ";

        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.MIN_X, Integer.valueOf(0));
                put(Col.MIN_Y, Integer.valueOf(1));
                put(Col.MAX_X, Integer.valueOf(2));
                put(Col.MAX_Y, Integer.valueOf(3));
            }
        });

    }

    public interface getDistinctLevelsCursor {
        /**
         * The alias keeps the result column named level so the IDX key matches; NULL levels are
         * excluded, so a table whose levels are all NULL yields an empty cursor.
         */
        public final static String QUERY = "SELECT DISTINCT " +
                Col.LEVEL + " as " + Col.LEVEL +
                " FROM " + TABLE_NAME +
                " WHERE " + Col.LEVEL + " IS NOT NULL";

        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(Col.LEVEL, Integer.valueOf(0));
            }
        });
    }
}
