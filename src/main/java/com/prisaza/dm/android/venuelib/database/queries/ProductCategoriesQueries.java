/*
 * Runs queries on product_categories and on its full-text table product_categories_ft, and returns
 * cursors that the caller must close. Most methods replace a null orderBy with "label" before
 * handing it to VenueStatements.rawQueryWithOrderBy. The text searches wrap the search term in %
 * wildcards.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.schema.ProductCategoriesTable;
import com.prisaza.dm.android.venuelib.database.schema.ProductCategoryFTSTable;

import java.util.HashMap;
import java.util.Map;

public class ProductCategoriesQueries {

    public static Cursor getAllRootProductCategories(ISQLiteDatabase db, String showStickPartnerCat,
                                                     String orderBy) {
        Cursor cursor;
        orderBy = orderBy == null ? "label" : orderBy;
        // Any non-null text other than the literal string "null" selects the children of the
        // category with that name. Otherwise the root query from ProductCategoriesTable runs, with
        // orderBy as its only bound argument.
        if (showStickPartnerCat != null && !showStickPartnerCat.equals("null")) {
            String[] args = new String[]{showStickPartnerCat};
            cursor = VenueStatements.rawQueryWithOrderBy(
                    db, " SELECT _id, label, searchtext, hierarchy, sorttext FROM product_categories WHERE parent_id IN (SELECT _id FROM product_categories WHERE name = ? ) ORDER BY ? COLLATE NOCASE", args, orderBy);
        } else {
            String[] args = new String[]{orderBy};
            cursor = VenueStatements.rawQuery(
                    db, ProductCategoriesTable.AllRootCategoriesCursor.QUERY, args);
        }
        return cursor;
    }

    public static Cursor getAllChildProductCategoriesByParentID(ISQLiteDatabase db, long parentId, String orderBy) {
        orderBy = orderBy == null ? "label" : orderBy;
        String[] args = new String[]{String.valueOf(parentId)};
        return VenueStatements.rawQueryWithOrderBy(
                db, ProductCategoriesTable.AllChildCategoriesCursorByParentID.QUERY, args, orderBy);
    }

    public static Cursor getAllProductCategoriesByExhibitorID(ISQLiteDatabase db, long exhibitorId, String orderBy) {
        orderBy = orderBy == null ? "label" : orderBy;
        String[] args = new String[]{String.valueOf(exhibitorId)};
        return VenueStatements.rawQueryWithOrderBy(
                db, ProductCategoriesTable.AllCategoriesCursorByExhibitorID.QUERY, args, orderBy);
    }

    public static Cursor getProductCategoryByID(ISQLiteDatabase db, long productCategoryId) {
        String[] args = new String[]{String.valueOf(productCategoryId)};
        return VenueStatements.rawQuery(
                db, ProductCategoriesTable.GetCategoryCursorByID.QUERY, args);
    }

    public static Cursor getProductCategoryByIDWithOrder(ISQLiteDatabase db, long productCategoryId,
                                                         String orderBy) {
        // Unlike the other methods, orderBy is not defaulted here, so it is bound exactly as
        // given.
        String[] args = new String[]{String.valueOf(productCategoryId),orderBy};
        return VenueStatements.rawQuery(
                db, ProductCategoriesTable.GetCategoryCursorByID.QUERY_ORDERBY, args);
    }

    public static Cursor getAllProductCategoriesByLabel(ISQLiteDatabase db, String searchText, String hierarchyPrefix, String orderBy) {
        orderBy = orderBy == null ? "label" : orderBy;
        // The label matches anywhere in the text, while the hierarchy must start with the prefix.
        // For example, "bike" and "1.2" become "%bike%" and "1.2%", and a null searchText becomes
        // "%null%".
        String[] args = new String[]{"%" + searchText + "%", hierarchyPrefix + "%"};
        return VenueStatements.rawQueryWithOrderBy(
                db, ProductCategoriesTable.AllCategoriesCursorByLabel.QUERY, args, orderBy);
    }

    /**
     * Get list of category by SearchText
     * @param db Reference to database.
     * @param searchText which should be searched on db.
     * @return cursor to fetch rows
     * */
    public static Cursor getAllProductCategoriesBySearchText(ISQLiteDatabase db,
                                                             String searchText) {
        Map<String, String> selectionsList = new HashMap<String, String>();
        // The concatenated value is never null, so this selection is always added.
        addSelection("searchtext",
                "%" + searchText + "%", selectionsList);

        return CursorListQueries.getAllFromFTSTableBySelections(
                db,
                "product_categories_ft",
                ProductCategoryFTSTable.AllCursor.COL,
                ProductCategoryFTSTable.ALIASES,
                selectionsList,
                "label COLLATE NOCASE"
        );
    }

    /**
     * A null value adds no entry, so that column gets no condition.
     */
    private static void addSelection(String columnName, String value,
                                     Map<String, String> selectionList) {
        if (value != null) {
            selectionList.put(columnName, value);
        }
    }
}
