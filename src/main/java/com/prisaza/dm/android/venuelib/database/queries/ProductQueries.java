/*
 * Queries the products table and its full-text table products_ft, mostly returning cursors that
 * the caller must close. Some methods take a database and others use the content database from
 * ContentAdapter. Category lookups join through the prodcat_product link table, and exhibitor
 * lookups filter on exhibitor_id. The exhibitor lists sort by name with SQLite's LOCALIZED
 * collation, and hasExhibitorProducts checks existence and closes its own cursor.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.schema.ProductFTSTable;
import com.prisaza.dm.android.venuelib.database.schema.ProductTable;
import com.prisaza.dm.android.venuelib.model.Product;

import java.util.HashMap;
import java.util.Map;

public class ProductQueries {

    public static Product getProductById(ISQLiteDatabase db, long id) {
        // Joins products to exhibitors on the exhibitor's legacy id to add booth_id and floor.
        // findDomainObjectById binds the id and fills the Product passed in, so a product with no
        // matching exhibitor is not found.
        return DomainQueries.findDomainObjectById(
                db, "SELECT products._id _id,products.name,products.area_name,products.poi_name,products.description,products.image_uri,products.legacyid,products.url,products.exhibitor_legacyid,products.exhibitor_short_name,products.exhibitor_name,products.exhibitor_id,products.x,products.y,products.product_is_new,products.product_is_exhibited,products.product_is_special_offer,products.product_categories,products.area_legacyid,products.area_name,exhibitors.booth_id,exhibitors.floor FROM products , exhibitors WHERE exhibitors.legacyid = products.exhibitor_legacyid AND products._id = ?", id, new Product());
    }

    public static Cursor getAllProducts() {
        // Returns every row of products with the ProductTable.AllCursor columns, using the content
        // database.
        return CursorListQueries.fetchAll(
                ContentAdapter.getDB(),
                "products",
                ProductTable.AllCursor.COL
        );
    }

    /**
     * Query all products by giving Category ID
     * @param db reference to database.
     * @param categoryID which is matched against the product _id column
     * @param orderBy a string
     * @return a cursor to get the products included to this category
     * @see CursorListQueries
     * */
    public static Cursor getAllProductsByCategoryId(ISQLiteDatabase db, long categoryID, String orderBy) {
        return CursorListQueries.getAllBySelectionOrderByNoCase(
                db,
                "products",
                ProductTable.AllCursor.COL,
                "_id",
                String.valueOf(categoryID),
                orderBy
        );
    }
    /**
     * Query all products by giving Product_Category ID , whereas its referenced
     * by the other table (PRODCAT_PRODUCT)
     * @param productCategoryId is the foreign key
     * @param orderBy the column to order by
     * @return cursor to fetch rows
     * */
    public static Cursor getAllProductsByParentCategoryId(long productCategoryId, String orderBy) {
        // The join goes product to link row to category, filtered to a single category id.
        // DISTINCT collapses repeated link rows for the same product.
        String[] selection = {String.valueOf(productCategoryId)};
        return VenueStatements.rawQueryWithOrderBy(ContentAdapter.getDB(),
                "SELECT DISTINCT products._id,products.name,products.poi_name,products.area_name FROM products, prodcat_product,  product_categories WHERE products.id = prodcat_product.product_id AND product_categories.id = prodcat_product.product_category_id AND product_categories.id = ?  ORDER BY ?  COLLATE  LOCALIZED  ",
                selection, orderBy);
    }


    public static Cursor getAllProductsWithExhibitorByParentCategoryId(long productCategoryId, String orderBy) {
        String[] selection = {String.valueOf(productCategoryId)};
        // This is the same join as above, with exhibitor_name added to the selected columns.
        return VenueStatements.rawQueryWithOrderBy(ContentAdapter.getDB(),
                "SELECT DISTINCT products._id,products.name,products.poi_name,products.area_name,products.exhibitor_name FROM products, prodcat_product,  product_categories WHERE products.id = prodcat_product.product_id AND product_categories.id = prodcat_product.product_category_id AND product_categories.id = ?  ORDER BY ?  COLLATE  LOCALIZED ", selection,orderBy);
    }

    public static Cursor getAllProductsByExhibitorId(long exhibitorId) {
        String[] selection = {String.valueOf(exhibitorId)};
        // The sort order is fixed to name with LOCALIZED collation, so no orderBy parameter is
        // taken.
        return VenueStatements.rawQuery(ContentAdapter.getDB(),
                "SELECT products._id _id,products.name,products.area_name,products.poi_name FROM products WHERE products.exhibitor_id = ?  ORDER BY name  COLLATE  LOCALIZED ", selection);
    }

    public static Cursor getAllProductsWithExhibitorByExhibitorId(long exhibitorId) {
        String[] selection = {String.valueOf(exhibitorId)};
        return VenueStatements.rawQuery(ContentAdapter.getDB(),
                "SELECT products._id _id,products.name,products.area_name,products.poi_name,products.exhibitor_name FROM products WHERE products.exhibitor_id = ?  ORDER BY name  COLLATE  LOCALIZED ", selection);
    }

    public static boolean hasExhibitorProducts(ISQLiteDatabase db, long exhibitorId) {
        String[] selection = {String.valueOf(exhibitorId)};
        Cursor cursor = VenueStatements.rawQuery(db, "SELECT _id FROM products WHERE exhibitor_id=? LIMIT 1", selection);
        // LIMIT 1 stops at the first match, and moveToFirst returns false on an empty cursor. The
        // cursor is closed before the result is returned.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public static Cursor getAllProductsBySearchText(ISQLiteDatabase db, String searchText) {
        Map<String, String> selectionsList = new HashMap<String, String>();
        addSelection("searchtext", "%" + searchText + "%", selectionsList);

        // Searches products_ft with a %text% condition on searchtext, and the rows are ordered by
        // name with LOCALIZED collation.
        return CursorListQueries.getAllFromFTSTableBySelections(db,
                "products_ft",
                ProductFTSTable.AllCursor.COL,
                ProductFTSTable.ALIASES,
                selectionsList,
                "name  COLLATE  LOCALIZED ");
    }

    private static void addSelection(String columnName, String value, Map<String, String> selectionsList) {
        // A null value is skipped, but the caller above always passes a non-null string.
        if (value != null) {
            selectionsList.put(columnName, value);
        }
    }
}
