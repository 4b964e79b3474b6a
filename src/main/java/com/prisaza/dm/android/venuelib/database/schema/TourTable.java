/*
 * Describes the tours table and three reads of it: one tour by id, every tour, and tours whose
 * name equals the argument. The stored key column is id; each query renames it to _id, matching
 * PRIMARY_KEY, and ALIASES records that mapping back to the table column. All three return the
 * same six columns, so one IDX map serves them.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TourTable {
    public final static String TABLE_NAME = "tours";

    public interface Col {
        public final static String NAME = "name";
        public final static String DESCRIPTION = "description";
        public final static String DURATION_TEXT = "duration_text";
        public final static String TOUR_NUMBER = "tour_number";
        public final static String MD5CHECKSUM = "md5checksum";
    }

    public final static String PRIMARY_KEY = "_id";

    // Maps cursor column names to the table's column names
    public final static Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;
                {
                    put(PRIMARY_KEY, "id");
                }
            });

    public interface DomainObjectCursor {
        /**
         * The bound argument is compared with the stored id column, not the _id alias.
         */
        public final static String QUERY = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.DURATION_TEXT + "," +
                TABLE_NAME + "." + Col.TOUR_NUMBER + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + ".id" + " = ?";

        /**
         * No WHERE and no ORDER BY, so all tours come back in an order SQLite does not fix.
         */
        public final static String QUERY_ALL = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + TourTable.Col.NAME + "," +
                TABLE_NAME + "." + TourTable.Col.DESCRIPTION + "," +
                TABLE_NAME + "." + TourTable.Col.DURATION_TEXT + "," +
                TABLE_NAME + "." + TourTable.Col.TOUR_NUMBER + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME;

        /**
         * Plain = with no wildcards, so only whole-name matches return, and tours sharing a name
         * all come back.
         */
        public final static String QUERY_BY_NAME = "SELECT " +
                TABLE_NAME + ".id" + " AS _id," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.DESCRIPTION + "," +
                TABLE_NAME + "." + Col.DURATION_TEXT + "," +
                TABLE_NAME + "." + Col.TOUR_NUMBER + "," +
                TABLE_NAME + "." + Col.MD5CHECKSUM +
                " FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + "." + Col.NAME + " = ?";

        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;
                    {
                        // Keyed by _id, the alias the queries give to the id column.
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.DESCRIPTION, 2);
                        put(Col.DURATION_TEXT, 3);
                        put(Col.TOUR_NUMBER, 4);
                        put(Col.MD5CHECKSUM, 5);
                    }
                });
    }
}
