/*
 * Holds the SQL text and result-column layouts for reading product rows from the products table.
 * Each nested interface pairs a query, a projection array, or both, with an IDX map from column
 * name to cursor position, so callers read values by position instead of looking names up at run
 * time. Where an interface has both a QUERY and an IDX map, each IDX position is a place of that
 * column in the QUERY select list, so editing one means editing the other. Queries join products
 * with exhibitors or with the category link tables, and most filter on a single bound argument.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ProductTable {
    public static final String TABLE_NAME = "products";
    /**
     * _id is the key column read by name in these cursors; the queries that qualify it as
     * products._id add the alias _id so the result column keeps that plain name.
     */
    public final static String PRIMARY_KEY = "_id";

    /**
     * Existence check: LIMIT 1 stops after the first product of the exhibitor, so the cursor holds
     * one row when the exhibitor has any product and none otherwise. The one bound argument is the
     * exhibitor id.
     */
    public interface ExhibitorHasProducts {
        public final static String QUERY = "SELECT " + PRIMARY_KEY + " FROM " + TABLE_NAME
                + " WHERE " + Col.EXHIBITOR_ID + "=? LIMIT 1";
        /**
         * Only column 0 is selected, so the map has a single entry.
         */
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                    }
                });
    }

    /**
     * Exhibitor, area and point-of-interest names are columns of products itself, so the list
     * queries below read them without joining exhibitors.
     */
    public interface Col {
        public final static String NAME = "name";
        public final static String DESCRIPTION = "description";
        public final static String IMAGE_URI = "image_uri";
        public final static String LEGACY_ID = "legacyid";
        public static final String URL = "url";

        public static final String EXHIBITOR_LEGACY_ID = "exhibitor_legacyid";
        public static final String EXHIBITOR_SHORT_NAME = "exhibitor_short_name";
        public static final String EXHIBITOR_NAME = "exhibitor_name";

        public static final String EXHIBITOR_ID = "exhibitor_id";

        public static final String X = "x";
        public static final String Y = "y";

        public final static String PRODUCT_IS_NEW = "product_is_new";
        public final static String PRODUCT_IS_EXHIBITED = "product_is_exhibited";
        public final static String PRODUCT_IS_SPECIAL_OFFER = "product_is_special_offer";
        /**
         * In DomainObjectCursor this is a column of products; the category queries below use the
         * same text as a separate table name, written out literally rather than through this
         * constant.
         */
        public final static String product_categories = "product_categories";
        public final static String AREA_LEGACY_ID = "area_legacyid";
        public final static String AREA_NAME = "area_name";
        /**
         * BOOTH_ID and FLOOR are the names DomainObjectCursor reads from the exhibitors table, not
         * from products.
         */
        public final static String BOOTH_ID = "booth_id";
        public final static String FLOOR = "floor";
        public static final String POI_NAME = "poi_name";
    }

    /**
     * Projection only, with no query: COL lists five columns to request and IDX gives each its
     * index in COL, so a cursor built from COL can be read through IDX.
     */
    public interface ProductsWithExhibitorCursor {
        public final static String[] COL = {PRIMARY_KEY, Col.NAME, Col.POI_NAME,
                Col.AREA_NAME, Col.EXHIBITOR_NAME};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.POI_NAME, 2);
                        put(Col.AREA_NAME, 3);
                        put(Col.EXHIBITOR_NAME, 4);

                    }
                });
    }

    /**
     * Lists one exhibitor's products sorted by name with Android's LOCALIZED collation, which
     * orders text by the device's current locale. The bound argument is the exhibitor id.
     */
    public interface ProductsWithExhibitorByExhibitorIdCursor {
        public static final String QUERY = "SELECT " + TABLE_NAME + "." + PRIMARY_KEY
                + " " + PRIMARY_KEY + "," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.POI_NAME + "," +
                TABLE_NAME + "." + Col.EXHIBITOR_NAME +
                " FROM " + TABLE_NAME + " WHERE " +
                TABLE_NAME + "." + Col.EXHIBITOR_ID + " = ? " +
                " ORDER BY " + Col.NAME + "  COLLATE  LOCALIZED ";
        public final static String[] COL = {PRIMARY_KEY, Col.NAME, Col.EXHIBITOR_NAME};
        /**
         * IDX follows the QUERY select list: _id 0, name 1, area_name 2, poi_name 3,
         * exhibitor_name 4.
         */
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                        put(Col.EXHIBITOR_NAME, 4);
                    }
                });
    }

    /**
     * Same filter and ordering as ProductsWithExhibitorByExhibitorIdCursor without the exhibitor
     * name; IDX again follows the QUERY select list, ending at poi_name, index 3.
     */
    public interface ProductsByExhibitorIdCursor {
        public static final String QUERY = "SELECT " + TABLE_NAME + "." + PRIMARY_KEY
                + " " + PRIMARY_KEY + "," +
                TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.POI_NAME +
                " FROM " + TABLE_NAME + " WHERE " +
                TABLE_NAME + "." + Col.EXHIBITOR_ID + " = ? " +
                " ORDER BY " + Col.NAME + "  COLLATE  LOCALIZED ";
        public final static String[] COL = {PRIMARY_KEY, Col.NAME};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                    }
                });
    }

    /**
     * Products in one category: the comma joins with prodcat_product and product_categories keep
     * only products linked to the category whose id is bound.
     */
    public interface ProductsWithExhibitorByParentProductCategoryIdCursor {
        /**
         * DISTINCT collapses the repeats that arise when the joins match one product more than
         * once, e.g. through two link rows to the same category. The second placeholder sits after
         * ORDER BY, so the query takes two bound arguments in order: the category id, then that
         * value.
         */
        public static final String QUERY = "SELECT DISTINCT " + TABLE_NAME + "." + PRIMARY_KEY
                + "," + TABLE_NAME + "." + Col.NAME + "," +
                TABLE_NAME + "." + Col.POI_NAME + "," +
                TABLE_NAME + "." + Col.AREA_NAME + "," +
                TABLE_NAME + "." + Col.EXHIBITOR_NAME +
                " FROM " + TABLE_NAME + ", " +
                "prodcat_product,  product_categories" +
                " WHERE " + TABLE_NAME + ".id = " +
                "prodcat_product.product_id"
                + " AND product_categories.id" +
                " = prodcat_product.product_category_id AND " +
                "product_categories.id" +
                " = ? " +
                " ORDER BY ? " + " COLLATE  LOCALIZED ";

        public final static String[] COL = {PRIMARY_KEY, Col.NAME, Col.POI_NAME, Col.AREA_NAME,
                Col.EXHIBITOR_NAME};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.POI_NAME, 2);
                        put(Col.AREA_NAME, 3);
                        put(Col.EXHIBITOR_NAME, 4);
                    }
                });

    }

    /**
     * Same joins, filter and two bound arguments as the query above, minus exhibitor_name, so IDX
     * stops at area_name, index 3.
     */
    public interface ProductsByParentProductCategoryIdCursor {
        public static final String QUERY = "SELECT DISTINCT " + TABLE_NAME + "." + PRIMARY_KEY
                + "," + TABLE_NAME + "." + Col.NAME + "," + TABLE_NAME + "." + Col.POI_NAME +
                "," +
                TABLE_NAME + "." + Col.AREA_NAME +
                " FROM " + TABLE_NAME + ", prodcat_product"
                + ",  product_categories" +
                " WHERE " + TABLE_NAME + ".id = " +
                "prodcat_product.product_id"
                + " AND product_categories.id" +
                " = prodcat_product.product_category_id AND " +
                "product_categories.id" +
                " = ? " +
                " ORDER BY ? " + " COLLATE  LOCALIZED " + " ";

        public final static String[] COL = {PRIMARY_KEY, Col.NAME, Col.POI_NAME, Col.AREA_NAME};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.POI_NAME, 2);
                        put(Col.AREA_NAME, 3);
                    }
                });

    }

    /**
     * Projection only, with the same four columns and positions as
     * ProductsByParentProductCategoryIdCursor.
     */
    public interface AllCursor {

        public final static String[] COL = {PRIMARY_KEY, Col.NAME, Col.POI_NAME, Col.AREA_NAME};
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.POI_NAME, 2);
                        put(Col.AREA_NAME, 3);
                    }
                });
    }

    /**
     * Loads one product with all its stored fields plus booth and floor from its exhibitor; the
     * bound argument is the product _id. The comma join keeps only rows where exhibitors.legacyid
     * equals the product's exhibitor_legacyid, so a product with no matching exhibitor returns no
     * row, and each matching exhibitor row yields one row.
     */
    public interface DomainObjectCursor {

        /**
         * Appending the char ',' to a String gives the same text as ","; the select list has 22
         * columns, with products.area_name at both index 2 and index 19.
         */
        public final static String QUERY = "SELECT " +
                TABLE_NAME + "." + PRIMARY_KEY + " " + PRIMARY_KEY + "," +
                TABLE_NAME + "." + Col.NAME + ',' +
                TABLE_NAME + "." + Col.AREA_NAME + ',' +
                TABLE_NAME + "." + Col.POI_NAME + ',' +
                TABLE_NAME + "." + Col.DESCRIPTION + ',' +
                TABLE_NAME + "." + Col.IMAGE_URI + ',' +
                TABLE_NAME + "." + Col.LEGACY_ID + ',' +
                TABLE_NAME + "." + Col.URL + ',' +
                TABLE_NAME + "." + Col.EXHIBITOR_LEGACY_ID + ',' +
                TABLE_NAME + "." + Col.EXHIBITOR_SHORT_NAME + ',' +
                TABLE_NAME + "." + Col.EXHIBITOR_NAME + ',' +
                TABLE_NAME + "." + Col.EXHIBITOR_ID + ',' +
                TABLE_NAME + "." + Col.X + ',' +
                TABLE_NAME + "." + Col.Y + ',' +
                TABLE_NAME + "." + Col.PRODUCT_IS_NEW + ',' +
                TABLE_NAME + "." + Col.PRODUCT_IS_EXHIBITED + ',' +
                TABLE_NAME + "." + Col.PRODUCT_IS_SPECIAL_OFFER + ',' +
                TABLE_NAME + "." + Col.product_categories + ',' +
                TABLE_NAME + "." + Col.AREA_LEGACY_ID + ',' +
                TABLE_NAME + "." + Col.AREA_NAME + ',' +
                "exhibitors.booth_id" + ',' +
                "exhibitors.floor" +
                " FROM " + TABLE_NAME + " , exhibitors" +
                " WHERE exhibitors.legacyid" +
                " = " + TABLE_NAME + "." + Col.EXHIBITOR_LEGACY_ID +
                " AND " + TABLE_NAME + "." + PRIMARY_KEY + " = ?";

        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {

                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.NAME, 1);
                        put(Col.AREA_NAME, 2);
                        put(Col.POI_NAME, 3);
                        put(Col.DESCRIPTION, 4);
                        put(Col.IMAGE_URI, 5);
                        put(Col.LEGACY_ID, 6);
                        put(Col.URL, 7);
                        put(Col.EXHIBITOR_LEGACY_ID, 8);
                        put(Col.EXHIBITOR_SHORT_NAME, 9);
                        put(Col.EXHIBITOR_NAME, 10);
                        put(Col.EXHIBITOR_ID, 11);
                        put(Col.X, 12);
                        put(Col.Y, 13);
                        put(Col.PRODUCT_IS_NEW, 14);
                        put(Col.PRODUCT_IS_EXHIBITED, 15);
                        put(Col.PRODUCT_IS_SPECIAL_OFFER, 16);
                        put(Col.product_categories, 17);
                        put(Col.AREA_LEGACY_ID, 18);
                        // A HashMap keeps one value per key, so this put replaces index 2 with 19;
                        // both positions read products.area_name, so the value read is the same.
                        put(Col.AREA_NAME, 19);
                        // Selected as exhibitors.booth_id and exhibitors.floor, these appear in
                        // the result under the plain names booth_id and floor.
                        put(Col.BOOTH_ID, 20);
                        put(Col.FLOOR, 21);

                    }
                });
    }
}
