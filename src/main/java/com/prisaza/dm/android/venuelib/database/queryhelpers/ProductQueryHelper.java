/*
 * Plain product query helper: it only assigns its filter view id and adds parentId to the parcel,
 * after the superclass data.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;

import com.prisaza.dm.android.venuelib.R;

public class ProductQueryHelper extends AbstractProductQueryHelper {

    public ProductQueryHelper() {
        super();
        filterViewId = R.id.filtersort_products;
    }

    protected ProductQueryHelper(Parcel parcel) {
        super(parcel);
        // parentId follows the superclass data in the parcel, matching writeToParcel.
        parentId = parcel.readLong();
    }

    public static final Creator<ProductQueryHelper> CREATOR = new Creator<ProductQueryHelper>() {

        @Override
        public ProductQueryHelper createFromParcel(Parcel source) {
            return new ProductQueryHelper(source);
        }

        @Override
        public ProductQueryHelper[] newArray(int size) {
            return new ProductQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields so the parcel constructor reads it back in the same
        // position.
        dest.writeLong(parentId);
    }

}
