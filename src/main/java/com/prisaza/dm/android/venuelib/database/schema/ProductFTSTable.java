/*
 * Names the products_ft table and its columns, with a two-column cursor layout, a primary key
 * alias map, and a query that lists the products of one category.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ProductFTSTable {
    public final static String TABLE_NAME = "products_ft";
    public final static String PRIMARY_KEY = "_id";

    public final static Map<String, String> ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            // The alias target is the literal id, not Col.LEGACY_ID, whose value is legacyid.
            put(PRIMARY_KEY, "id");
        }
    });

    public interface Col {
        public final static String LEGACY_ID = "legacyid";
        public final static String NAME = "name";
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

    public interface GetIdOfSingleProduct {
        /**
         * Reads products_ft.id renamed to _id so the IDX key at position 0 finds it; rows are kept
         * when their _id is among the product_id values that prodcat_product links to the bound
         * category id, and a category without products yields an empty cursor.
         */
        public final static String QUERY = "SELECT " + ProductFTSTable.TABLE_NAME + ".id AS " + PRIMARY_KEY +
                " FROM " + ProductFTSTable.TABLE_NAME +
                " WHERE " + ProductFTSTable.PRIMARY_KEY +
                " IN ( SELECT product_id" +
                " FROM prodcat_product" +
                " WHERE product_category_id = ? )";

        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(PRIMARY_KEY, Integer.valueOf(0));
            }
        });
    }
}
