/*
 * Builds WHERE clauses for product lists, sorting by localized product name for both A–Z and
 * distance order and searching by substring of products.name. getSelection combines the search
 * text, an optional category restriction set through setParentId, the hall filter, and a country
 * filter that goes through each product's exhibitor.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public abstract class AbstractProductQueryHelper extends QueryHelper {

    /**
     * -1 means no category restriction, and getSelection adds the category join only for other
     * values.
     */
    long  parentId = -1;

    public AbstractProductQueryHelper() {
        sortAZ = "products.name COLLATE LOCALIZED ASC";
        sortDistance = "products.name COLLATE LOCALIZED ASC";
        searchColumnName = "products.name";

        filterViewId = R.id.filtersort_products;
    }

    protected AbstractProductQueryHelper(Parcel in) {
        // parentId is not read here, so it stays -1 after restoring from a Parcel unless
        // setParentId is called.
        super(in);
    }

    @Override
    public String getSelection() {
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            where.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        // The condition names PRODCAT_PRODUCT and PRODUCT_CATEGORIES, so the query that uses it
        // must include those tables in its FROM list.
        if (parentId != -1) {
            where.append(" AND ( PRODUCTS.ID = PRODCAT_PRODUCT.PRODUCT_ID AND PRODUCT_CATEGORIES.ID = PRODCAT_PRODUCT.PRODUCT_CATEGORY_ID AND PRODUCT_CATEGORIES.ID = '" + parentId + "')");
        }

        String selection = getSelectionString(halls);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND area_name" + selection);
        }

        selection = getSelectionString(countries);
        // Keeps products whose exhibitor, linked by products.exhibitor_id = exhibitors._id, has a
        // matching country, using a subquery.
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND products._id IN ( SELECT products._id FROM products, exhibitors WHERE products.exhibitor_id = exhibitors._id AND exhibitors.country"
                    + selection
                    + ")");
        }

        selection = getSelectionString(states);
        if (!TextUtils.isEmpty(selection)) {
        }

        selection = getSelectionString(ihks);
        if (!TextUtils.isEmpty(selection)) {
        }

        return where.toString();
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
