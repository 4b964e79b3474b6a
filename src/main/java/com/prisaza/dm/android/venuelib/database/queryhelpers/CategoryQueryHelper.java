/*
 * Builds WHERE clauses for browsing a category tree. Results are sorted numerically by sorttext,
 * then by label. Either a label search or the position in the tree, set through setParentId and
 * setHierarchy, picks the rows. Both of those values travel through a Parcel after the superclass
 * fields, and CREATOR rebuilds the helper from that Parcel.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class CategoryQueryHelper extends QueryHelper {

    /**
     * "-1" selects top-level categories; "-2" drops the parent check and filters by hierarchy
     * substring instead.
     */
    public static final String DEFAULT_PARENT_CATEGORY = "-1";
    public static final String IGNORE_PARENT_CATEGORY = "-2";


    public static final Parcelable.Creator<CategoryQueryHelper> CREATOR = new Parcelable.Creator<CategoryQueryHelper>() {
        @Override
        public CategoryQueryHelper createFromParcel(Parcel in) {
            return new CategoryQueryHelper(in);
        }

        @Override
        public CategoryQueryHelper[] newArray(int size) {
            return new CategoryQueryHelper[size];
        }
    };

    /**
     * Defaults to top level, so a fresh helper lists root categories.
     */
    String parentId = DEFAULT_PARENT_CATEGORY;

    String hierarchy;

    public CategoryQueryHelper() {
        // Casting sorttext to a number orders "2" before "10", and label breaks ties.
        sortAZ = " CAST(product_categories.sorttext AS NUMBER), product_categories.label COLLATE LOCALIZED ASC";
        sortDistance = " CAST(product_categories.sorttext AS NUMBER), product_categories.label COLLATE LOCALIZED ASC";

        filterViewId = R.id.filtersort_category;
    }

    protected CategoryQueryHelper(Parcel in) {
        super(in);
        // Read order must match writeToParcel: parentId, then hierarchy, both after the superclass
        // fields.
        this.parentId = in.readString();
        hierarchy = in.readString();
    }

    @Override
    public String getSelection() {
        // A search term takes precedence: when search is set, parentId is ignored and labels match
        // at every level, narrowed by hierarchy if present. Without a search, parentId "-1", null
        // or empty gives parent_id is null. "-2" gives a hierarchy LIKE. Any other value, such as
        // "12", gives AND (parent_id = '12').
        StringBuilder where = new StringBuilder(" 1 == 1");

        // All categories search by labels if search term set.
        if (!TextUtils.isEmpty(search)) {
            where.append(" AND (label like '%"
                    + replaceSingleQuotes(search)
                    + "%' ");

            // Filter search for parent-categories of the current view.
            if (!TextUtils.isEmpty(hierarchy)) {
                where.append(" AND hierarchy like '%"+replaceSingleQuotes(hierarchy)+"%')");
            } else {
                where.append(")");
            }
        }

       else if (DEFAULT_PARENT_CATEGORY.equals(parentId)) {
            where.append(" AND (parent_id is null) ");
        } else if (IGNORE_PARENT_CATEGORY.equals(parentId)) {
            where.append(" AND (hierarchy like '%"+replaceSingleQuotes(hierarchy)+"%')");
        } else if(!TextUtils.isEmpty(parentId)){
            where.append(" AND (parent_id = '" + replaceSingleQuotes(parentId) + "') ");
        } else {
            where.append(" AND (parent_id is null) ");
        }


        return where.toString();
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must mirror the Parcel constructor's read order, or the fields are swapped on restore.
        dest.writeString(parentId);
        dest.writeString(hierarchy);
    }
}
