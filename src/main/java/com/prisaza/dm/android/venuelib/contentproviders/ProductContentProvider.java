/*
 * Answers product queries from contentDB, and bookmarked-product lists from bookmarkDB, by
 * matching content URIs. onCreate registers three paths, and the remaining codes are defined
 * outside this class. query reopens contentDB if needed, dispatches to one helper per code,
 * attaches the request Uri for change notifications and logs the elapsed time. Most helpers
 * replace the caller's projection and sort order with fixed ones and wrap the caller's where as
 * "where AND (...)" around their own join or filter. Where an id or search text is needed, it is
 * path segment 1, except in category search, where segment 1 is the category and segment 2 the
 * text.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ContentProvider to access products
 */
public class ProductContentProvider extends VenueContentProvider {
    /**
     * Format:     "content://authorityString"
     */
    protected static Uri CONTENT_URI = Uri.EMPTY;

    /**
     * Searching products by searchText within a product category
     */
    private static final int GET_BY_SEARCHTEXT_WITH_PARENT = 101;

    /**
     * Listing the products of a product category
     */
    private static final int GET_FOR_LIST_BY_ID = 100;


    /**
     * Listing the bookmarked products
     */
    public static String URI_FOR_LIST_WITH_BOOKMARKS = "forlistwithbookmarks";
    /**
     * This path is registered as a fixed segment with no id; its helper queries bookmarkDB rather
     * than contentDB.
     */
    private static final int GET_FOR_LIST_WITH_BOOKMARKS = 102;


    /**
     * Getter Method for the CONTENT_URI attribute.
     *
     * @return CONTENT_URI.
     */
    public static Uri getCONTENT_URI() {
        /** Avoid NPE */
        if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
            // A failure to resolve the authority keeps CONTENT_URI at Uri.EMPTY, so the next call
            // retries. A success also assigns AUTHORITY.
            try {
                AUTHORITY = getAuthority(
                        VenueApp.getAppContext(),
                        ProductContentProvider.class.getSimpleName()
                );
                CONTENT_URI =
                        Uri.parse("content://" + AUTHORITY);
            } catch (Exception e) {
                CONTENT_URI = Uri.EMPTY;
            }
            return CONTENT_URI;
        } else {
            return CONTENT_URI;
        }
    }

    /**
     * Adds this class's three paths after super.onCreate. In both numeric patterns "#" accepts
     * only digits, so a category id reaches the SQL as digits only, while "*" accepts any single
     * segment as search text.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();
        // Build the uris to select
        uriMatcher.addURI(AUTHORITY,
                "forlistbyid/#", GET_FOR_LIST_BY_ID
        );
        uriMatcher.addURI(AUTHORITY,
                "bysearchtext_parentid/#/*",
                GET_BY_SEARCHTEXT_WITH_PARENT
        );
        uriMatcher.addURI(AUTHORITY,
                URI_FOR_LIST_WITH_BOOKMARKS,
                GET_FOR_LIST_WITH_BOOKMARKS
        );
        // Success depends on contentDB alone; bookmarkDB is checked and reopened by the bookmarks
        // helper when that path is queried.
        return contentDB != null;
    }

    /**
     * Dispatches by matcher code. An unmatched Uri queries the products table directly with the
     * caller's projection, where, args and order. Returns null when contentDB cannot be reopened.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String order) {
        if (contentDB == null || !contentDB.isOpen()) {
            Logs.wtf(this, "contentDB == null. trying to reset it...");

            if (!setContentDBAgain(getContext())) {
                return null;
            }
        }
        Cursor cursor = null;
        // Start time for the duration log written once the cursor is ready.
        long time = System.currentTimeMillis();
        logQuery(this.getClass().getSimpleName(), uri, projection,
                where, whereArgs, order
        );

        switch (uriMatcher.match(uri)) {

            case GET_BY_ID:
                cursor = getByID(uri, projection, where,
                        whereArgs, order
                );
                break;
            case GET_BY_SEARCHTEXT_WITH_PARENT:
                cursor = getBySearchTextWithParent(uri, projection,
                        where, whereArgs, order
                );
                break;
            case GET_BY_SEARCHTEXT:
                cursor = getBySearchText(uri, projection, where,
                        whereArgs, order
                );
                break;
            case GET_FOR_LIST:
                cursor = getForList(uri, projection, where, whereArgs,
                        order
                );
                break;
            case GET_FOR_LIST_BY_ID:
                cursor = getForListById(uri, projection, where,
                        whereArgs, order
                );
                break;
            case GET_BY_EXHIBITOR_ID:
                cursor = getByExhibitorId(uri, projection, where,
                        whereArgs, order
                );
                break;
            case GET_FOR_LIST_WITH_BOOKMARKS:
                cursor = getForListWithBookmarks(uri, where,
                        whereArgs, order
                );
                break;
            default: {
                String table = "products";
                cursor = contentDB.query(table, projection, where,
                        whereArgs, null, null, order
                );
            }
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        Logs.v(this.getClass().getSimpleName(), "Query for "
                + uri.getLastPathSegment()
                + " finished in "
                + (System.currentTimeMillis() - time)
                + "ms. Cursor:"
                + cursor
        );
        return cursor;
    }


    /**
     * Joins each product to its exhibitor by legacy id to add the booth and floor columns. The
     * caller's projection and where are replaced, and the id from path segment 1 is compared as a
     * quoted literal, for example products._id = '42'.
     */
    protected Cursor getByID(Uri uri, String[] projection, String where,
                             String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        projection = new
                String[]{
                "products._id _id",
                "products.name",
                "products.area_name",
                "products.poi_name",
                "products.description",
                "products.image_uri",
                "products.legacyid",
                "products.url",
                "products.exhibitor_legacyid",
                "products.exhibitor_short_name",
                "products.exhibitor_name",
                "products.exhibitor_id",
                "products.x",
                "products.y",
                "products.product_is_new",
                "products.product_is_exhibited",
                "products.product_is_special_offer",
                "products.product_categories",
                "products.area_legacyid",
                "products.area_name",
                "exhibitors.booth_id",
                "exhibitors.floor"
        };

        String table = "products, exhibitors";

        String condition = "exhibitors.legacyid = products.exhibitor_legacyid";

        String id = uri.getPathSegments().get(1);
        condition += " AND products._id = " + DatabaseUtils.sqlEscapeString(id);

        return contentDB.query(table, projection, condition,
                whereArgs, null, null, sortOrder
        );
    }

    protected Cursor getBySearchText(Uri uri, String[] projection,
                                     String where,
                                     String[] whereArgs,
                                     String sortOrder) {

        // Substring search on the product name, using path segment 1 as the text. For example,
        // "pump" gives products.name LIKE '%pump%', and sqlEscapeString doubles any single quote
        // in the text. The caller's projection and sort order are always replaced.
        projection = new String[]
                {
                        "products.id AS _id",

                        "products.name",

                        "poi_name",
                        "area_name",
                        "exhibitor_name",
                        "legacyid",
                        "image_uri",


        };
        String table = "products";


        String selectionText = uri.getPathSegments().get(1); //searchtext
        String condition = "";

        // Wraps the caller's where: "x=1" becomes "x=1 AND (products.name LIKE ...) ". With no
        // where, the clause is only the parenthesized part.
        if (where != null) {
            condition = where + " AND (";
        } else {
            condition = " (";
        }


        condition +=
                "products.name LIKE " +
                        DatabaseUtils.sqlEscapeString("%" + selectionText + "%") +
                        ") ";

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an event by text:");
        Logs.v(this.getClass().getSimpleName(),
                "Selection is now: " + condition);
        sortOrder = "products.name COLLATE LOCALIZED ASC";
        return contentDB.queryWithQueryBuilder(true, table, projection, condition,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }


    /**
     * Runs the same substring search limited to one category, linking products to
     * product_categories through the PRODCAT_PRODUCT table. Path segment 1 is the category id and
     * segment 2 the text. For example, bysearchtext_parentid/5/pump adds PRODUCT_CATEGORIES.ID = 5
     * AND products.name LIKE '%pump%' inside the parentheses.
     */
    protected Cursor getBySearchTextWithParent(Uri uri, String[] projection, String where, String[] whereArgs,
                                               String sortOrder) {
        projection = new String[]{
                "products.id AS _id",
                "products.name",
                "exhibitor_name",
                "legacyid",
                "image_uri"
        };

        String parentID = uri.getPathSegments().get(1);
        String selectionText = uri.getPathSegments().get(2); //searchtext
        String condition = "";
        if (where != null)
            condition = where + " AND (";
        else
            condition = " (";

        String table = "products, PRODCAT_PRODUCT, product_categories";


        condition +=
                "PRODUCTS.ID = PRODCAT_PRODUCT.PRODUCT_ID" +
                        " AND PRODUCT_CATEGORIES.ID = PRODCAT_PRODUCT.PRODUCT_CATEGORY_ID" +
                        " AND PRODUCT_CATEGORIES.ID = " +
                        parentID +
                        " AND products.name LIKE " +
                        DatabaseUtils.sqlEscapeString("%" + selectionText + "%") + ")";

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an product by text:" + selectionText + " " + parentID);
        Logs.v(this.getClass().getSimpleName(), "Selection is now: " + condition);
        sortOrder = "products.name COLLATE LOCALIZED ASC";
        return contentDB.queryWithQueryBuilder(true, table, projection, condition,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }

    /**
     * Lists all products with a fixed short projection. The caller's where and args pass through,
     * and the sort falls back to localized name order only when none is given.
     */
    protected Cursor getForList(Uri uri, String[] projection,
                                String where,
                                String[] whereArgs,
                                String sortOrder) {

        String table = "products";
        projection = new String[]
                {
                        "products.id AS _id",
                        "products.name",
                        "exhibitor_name",
                        "legacyid",
                        "image_uri"
                };
        if (sortOrder == null) {
            sortOrder = "products.name COLLATE LOCALIZED ASC";
        }
        return contentDB.queryWithQueryBuilder(true, table, projection, where,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }

    /**
     * Reads from bookmarkDB, not contentDB. Bookmarks join products by casting bookmarks.legacyId
     * to an integer, and a left join to richbookmarkitems keeps bookmarks that have no rich item
     * row.
     */
    protected Cursor getForListWithBookmarks(Uri uri,
                                             String where,
                                             String[] whereArgs,
                                             String sortOrder) {
        String table = "bookmarks " +
                "INNER JOIN products ON (products._id= CAST( bookmarks.legacyId AS integer))  " +
                "LEFT JOIN richbookmarkitems ON ( bookmarks.legacyId = richbookmarkitems.legacyId)";

        // Appends the fixed filters to the caller's where: null gives "type=1 AND status>1", and
        // "x=1" gives "x=1 AND type=1 AND status>1".
        if (where != null)
            where += " AND ";
        else
            where = "";

        where += "type=1";
        where += " AND status>1";

        // bookmarkDB is checked only at this point, after the where is built; if it cannot be
        // reopened, the query returns null.
        if (bookmarkDB == null || !bookmarkDB.isOpen()) {
            Logs.wtf(this, "contentDB == null. trying to reset it...");

            if (!setBookmarkDBAgain(getContext()))
                return null;
        }
        // The shared columns are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and would reject adding the status column.
        List<String> list = new ArrayList<String>(
                Arrays.asList(getProjectForList())
        );
        list.add("bookmarks.status AS status");
        String[] projection = list.toArray(new String[list.size()]);
        return bookmarkDB.queryWithQueryBuilder(true, table, projection, where,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }

    /**
     * Shared column set for the category, exhibitor and bookmark lists; in these lists _id is
     * taken from products.id.
     */
    protected String[] getProjectForList() {
        return new String[]
                {
                        "products.id AS _id",
                        "products.name",
                        "products.poi_name",
                        "products.area_name",
                        "products.area_legacyid",
                        "products.exhibitor_name",
                        "products.legacyid",
                        "products.exhibitor_id",
                        "products.image_uri"
                };
    }


    /**
     * Gets all the products of a product category by its id
     *
     * @param uri Uri
     * @param projection projection
     * @param where where
     * @param whereArgs whereArgs
     * @param sortOrder sortOrder
     * @return returns Cursor
     */
    protected Cursor getForListById(Uri uri, String[] projection,
                                    String where, String[] whereArgs,
                                    String sortOrder) {

        // Lists the products of one category through the PRODCAT_PRODUCT link table. Path segment
        // 1 is wrapped in single quotes, so forlistbyid/7 gives PRODUCT_CATEGORIES.ID = '7'. The
        // matcher's "#" limits that segment to digits.
        String table = "products, PRODCAT_PRODUCT, product_categories";

        String[] projectForList = getProjectForList();


        String condition = "";
        if (where != null) {
            condition = where + " AND (";
        } else {
            condition = " (";
        }

        String id = "'" + uri.getPathSegments().get(1) + "'";

        condition +=
                "PRODUCTS.ID = PRODCAT_PRODUCT.PRODUCT_ID AND " +
                        "PRODUCT_CATEGORIES.ID = PRODCAT_PRODUCT.PRODUCT_CATEGORY_ID AND " +
                        "PRODUCT_CATEGORIES.ID = " + id;
        condition += ") ";

        // A caller's order is kept; only a null order falls back to localized name order.
        if (sortOrder == null) {
            sortOrder = "products.name COLLATE LOCALIZED ASC";
        }
        return contentDB.queryWithQueryBuilder(true, table, projectForList, condition,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }

    /**
     * Gets all the products of an exhibitor
     *
     * @param uri Uri
     * @param projection projection
     * @param where where
     * @param whereArgs whereArgs
     * @param sortOrder sortOrder
     * @return returns Cursor
     */
    protected Cursor getByExhibitorId(Uri uri, String[] projection,
                                      String where, String[] whereArgs, String sortOrder) {

        // Finds the products of one exhibitor by comparing exhibitor_id with path segment 1,
        // quoted by sqlEscapeString. A caller's where replaces the leading " (" with "where AND
        // (", and the sort is always by localized name.
        String table = "products";
        String[] projectForList = getProjectForList();

        String selectionText = uri.getPathSegments().get(1); //exhibitor id

        String nameCombo = "products.exhibitor_id == " + DatabaseUtils.sqlEscapeString(selectionText);
        String condition = " (";

        if (where != null)
            condition = where + " AND (";

        condition += nameCombo + ") ";

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an event by text:");
        Logs.v(this.getClass().getSimpleName(),
                "Selection is now: " + condition);
        sortOrder = "products.name COLLATE LOCALIZED ASC";
        return contentDB.queryWithQueryBuilder(true, table, projectForList, condition,
                whereArgs, null, null,
                sortOrder, null, null, null
        );
    }


}
