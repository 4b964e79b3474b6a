/*
 * Describes the sponsoring_attributes table, which pairs sponsored item ids with keywords, and one
 * query reading every distinct pair; IDX gives the item id position 0 and the keyword position 1.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SponsoringAttributesTable {
    public final static String TABLE_NAME = "sponsoring_attributes";

    /**
     * The key column here is id, not _id as in ProductTable or TicketTable.
     */
    public final static String PRIMARY_KEY = "id";

    public interface Col {
        public final static String SPONSORING_ITEM_ID = "sponsored_item_id";
        public final static String KEYWORD = "keyword";
    }

    public interface SponsorSearchwords {
        /**
         * DISTINCT drops repeated item-keyword pairs; with no ORDER BY, row order is unspecified.
         */
        public final static String QUERY_ALL = "SELECT DISTINCT " + TABLE_NAME + "."
                + Col.SPONSORING_ITEM_ID + "," + TABLE_NAME + "." + Col.KEYWORD
                + " FROM " + TABLE_NAME;

        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(Col.SPONSORING_ITEM_ID, 0);
                        put(Col.KEYWORD, 1);
                    }
                });
    }

}
