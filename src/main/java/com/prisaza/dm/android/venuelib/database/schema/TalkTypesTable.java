/*
 * Describes the event_types table and a query listing every type's id, label and hierarchy sorted
 * by label, with COL and IDX giving the same three positions.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TalkTypesTable {
    public final static String TABLE_NAME = "event_types";
    /**
     * Col.ID is a compile-time constant, so this forward reference already holds _id when read.
     */
    public final static String PRIMARY_KEY = Col.ID;

    public interface Col {
        public final static String ID = "_id";
        public final static String LABEL = "label";
        public final static String HIERARCHY = "hierarchy";
    }

    public static class AllCursor {
        /**
         * COLLATE NOCASE folds only ASCII letters, so Apple and apple sort together while accented
         * letters keep their byte order.
         */
        public static String QUERY = "SELECT " + Col.ID + ", " + Col.LABEL + ", "
                + Col.HIERARCHY + " FROM " + TABLE_NAME + " ORDER BY " + Col.LABEL + " COLLATE NOCASE";

        public final static String[] COL = { Col.ID, Col.LABEL, Col.HIERARCHY };
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(Col.ID, 0);
                        put(Col.ID, 0);
                        put(Col.LABEL, 1);
                        put(Col.HIERARCHY, 2);
                    }
                });
    }
}
