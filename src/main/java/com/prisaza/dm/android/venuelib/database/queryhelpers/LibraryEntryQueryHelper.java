/*
 * Builds WHERE clauses for library entries, searching by substring of title, filtering types
 * against the category column, and sorting by sorttext for both orders. CREATOR rebuilds the
 * helper from a Parcel that holds only superclass fields.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class LibraryEntryQueryHelper extends QueryHelper {

    public static final Parcelable.Creator<LibraryEntryQueryHelper> CREATOR = new Parcelable.Creator<LibraryEntryQueryHelper>() {
        @Override
        public LibraryEntryQueryHelper createFromParcel(Parcel in) {
            return new LibraryEntryQueryHelper(in);
        }

        @Override
        public LibraryEntryQueryHelper[] newArray(int size) {
            return new LibraryEntryQueryHelper[size];
        }
    };

    @Override
    public String getSelection() {
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            where.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        // The types filter values are compared against the category column.
        String selection = getSelectionString(types);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND category" + selection);
        }

        return where.toString();
    }

    protected LibraryEntryQueryHelper(Parcel in) {
        // Only super(in) runs here, so the sort and search column names set in the no-arg
        // constructor are not assigned on this path.
        super(in);
    }

    public LibraryEntryQueryHelper() {
        sortAZ = "sorttext";
        sortDistance = "sorttext";
        searchColumnName = "title";

        filterViewId = R.id.filtersort_libraryentries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
