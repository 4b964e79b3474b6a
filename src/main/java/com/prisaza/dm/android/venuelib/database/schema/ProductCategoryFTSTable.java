/*
 * Names the product_categories_ft table and its columns, and gives a two-column cursor layout and
 * an alias map for the primary key.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ProductCategoryFTSTable {
    public final static String TABLE_NAME = "product_categories_ft";
    public final static String PRIMARY_KEY = "_id";

    /**
     * ALIASES maps _id to id, the value of Col.LEGACY_ID; it holds one entry and cannot be
     * modified after the class loads.
     */
    public final static Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(PRIMARY_KEY, Col.LEGACY_ID);
        }
    });

    public interface Col {
        public final static String LEGACY_ID = "id";
        /**
         * NAME holds the string label, so AllCursor reads the label column at position 1.
         */
        public final static String NAME = "label";
        public final static String SEARCH_TEXT = "searchtext";
        public final static String MD5CHECKSUM = "md5checksum";
    }

    public interface AllCursor {
        public final static String[] COL = {PRIMARY_KEY,
                Col.NAME};

        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(PRIMARY_KEY, Integer.valueOf(0));
                put(Col.NAME, Integer.valueOf(1));
            }
        });
    }
}
