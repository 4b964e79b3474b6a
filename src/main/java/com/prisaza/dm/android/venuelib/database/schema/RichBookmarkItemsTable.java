/*
 * Defines the richbookmarkitems table: its create and drop statements, the columns an insert
 * supplies, and a five-column read layout whose IDX positions match the COL array. Inserts leave
 * out _id, which the AUTOINCREMENT key fills in.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RichBookmarkItemsTable {
    public final static String PRIMARY_KEY = "_id";
    public final static String TABLE_NAME = "richbookmarkitems";

    public static interface Col {

        public final static String NOTE_TYPE = "notetype";

        public final static String NOTE = "noteurl";

        public static final String LEGACY_ID = "legacyId";

        public static final String BOOKMARK_TYPE = "bookmark_type";

    }

    public static interface InsertCol {
        public final static String[] COL = {Col.NOTE_TYPE, Col.NOTE, Col.LEGACY_ID, Col.BOOKMARK_TYPE};
    }

    public static interface AllCursor {
        public final static String[] COL = {PRIMARY_KEY, Col.NOTE_TYPE, Col.NOTE, Col.LEGACY_ID,
                Col.BOOKMARK_TYPE};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);

                        put(Col.NOTE_TYPE, 1);

                        put(Col.NOTE, 2);

                        put(Col.LEGACY_ID, 3);

                        put(Col.BOOKMARK_TYPE, 4);

                    }
                });
    }

    /**
     * IF EXISTS lets this run before the table was ever created; running it ahead of
     * CREATE_TABLE_STATEMENT discards every stored row.
     */
    public static final String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    /**
     * AUTOINCREMENT makes SQLite hand out increasing _id values that are not reused after rows are
     * deleted.
     */
    public static final String CREATE_TABLE_STATEMENT = "CREATE TABLE " + TABLE_NAME + " ("
            + PRIMARY_KEY
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Col.NOTE_TYPE
            + " INTEGER,"
            + Col.NOTE
            + " TEXT, "
            + Col.LEGACY_ID
            + " TEXT, "
            + Col.BOOKMARK_TYPE
            + " INTEGER"
            + ")";
}
