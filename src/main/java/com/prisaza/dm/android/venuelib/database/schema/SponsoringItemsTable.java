/*
 * Describes the sponsoring_items table and two reads of it: a keyword search that joins each item
 * with its attributes, and a lookup by id. Both queries return the item's id as _id followed by
 * name, claim, picture, action type and resource link in the same order, which IDX describes.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SponsoringItemsTable {
    public final static String TABLE_NAME = "sponsoring_items";

    public final static String PRIMARY_KEY = "id";

    public interface Col {
        public final static String NAME = "name";
        public final static String ACTION_TYPE = "action_type";
        public final static String CLAIM = "claim";
        public final static String PICTURE = "picture";
        public final static String RESOURCE_LINK = "resource_link";
    }

    public interface SponsorBySearchWord {
        /**
         * The bound argument is wrapped as '%' || ? || '%', so LIKE matches any keyword containing
         * it, e.g. wine matches red wines, and % or _ inside the argument act as wildcards;
         * SQLite's LIKE ignores ASCII case by default. DISTINCT covers all seven columns, keyword
         * included, so an item with two matching keywords returns two rows; the keyword is column
         * 6 and has no IDX entry.
         */
        public final static String QUERY = "SELECT DISTINCT " + TABLE_NAME + "." +
                SponsoringItemsTable.PRIMARY_KEY + " _id," +
                SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.Col.NAME + "," +
                SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.Col.CLAIM + "," +
                SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.Col.PICTURE + "," +
                SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.Col.ACTION_TYPE + "," +
                SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.Col.RESOURCE_LINK +
                "," + SponsoringAttributesTable.Col.KEYWORD + " FROM " + SponsoringItemsTable.TABLE_NAME
                + " JOIN " + SponsoringAttributesTable.TABLE_NAME + " ON " +
                SponsoringAttributesTable.Col.SPONSORING_ITEM_ID + "="
                + SponsoringItemsTable.TABLE_NAME + "." + SponsoringItemsTable.PRIMARY_KEY + " " +
                "WHERE " + SponsoringAttributesTable.Col.KEYWORD + " LIKE " + " '%' || " + "?" + " || '%' ;";

        /**
         * Selects the item whose id equals the bound argument; SQLite lets the WHERE clause refer
         * to the _id alias from the select list.
         */
        public final static String QUERY_BY_ID =
                "SELECT DISTINCT " + TABLE_NAME + "." + PRIMARY_KEY + " _id,"
                        + TABLE_NAME + "." + Col.NAME + "," + TABLE_NAME + "."
                        + Col.CLAIM + "," + TABLE_NAME + "." + Col.PICTURE
                        + "," + TABLE_NAME + "."
                        + Col.ACTION_TYPE + "," + TABLE_NAME + "."
                        + Col.RESOURCE_LINK + " FROM " + TABLE_NAME
                        + " WHERE _id = ?";

        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.CLAIM, 2);
                        put(Col.PICTURE, 3);
                        put(Col.ACTION_TYPE, 4);
                        put(Col.RESOURCE_LINK, 5);
                    }
                });
    }

}
