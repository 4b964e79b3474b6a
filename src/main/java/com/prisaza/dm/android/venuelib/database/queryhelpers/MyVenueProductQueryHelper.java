/*
 * Narrows the product query to items whose bookmark status matches the selected bookmark filters
 * and sorts bookmark status and rating ahead of the A–Z order. Unlike the session and exhibitor
 * variants, it also carries parentId through a parcel. The value is appended after the superclass
 * data, so read and write order must stay matched.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;

import com.prisaza.dm.android.venuelib.R;

import java.util.ArrayList;
import java.util.List;

public class MyVenueProductQueryHelper extends AbstractProductQueryHelper {

    @Override
    public String getSelection() {

        String selection = super.getSelection();

        // Without bookmark filters the selection from the superclass is returned as is.
        if (bookmarks.length > 0) {

            List<String> statuses = new ArrayList<String>();

            // "visited" contributes status 3 and "favorite" status 2; unrecognised entries are
            // skipped.
            for (String bookmark : bookmarks) {
                if (bookmark.equals("visited")) {
                    statuses.add(String.valueOf(3));
                }

                if (bookmark.equals("favorite")) {
                    statuses.add(String.valueOf(2));
                }
            }

            // Unquoted list, e.g. {"visited"} gives " IN (3) ", appended after "bookmarks.status".
            String bookmarkStatus = getSelectionString(statuses.toArray(new String[statuses.size()]),
                    "");

            selection += " AND bookmarks.status" + bookmarkStatus;

        }

        return selection;
    }

    public MyVenueProductQueryHelper() {
        super();
        filterViewId = R.id.filtersort_my_products;

        sortBookmarkStatus = "bookmarks.status DESC, " + sortAZ;
        // Ties in either sort fall back to the alphabetical order in sortAZ as set when this line
        // runs.
        sortRating = "richbookmarkitems.noteurl DESC, " + sortAZ;
    }

    protected MyVenueProductQueryHelper(Parcel parcel) {
        super(parcel);
        // Read after super(parcel) because writeToParcel writes parentId after all superclass
        // data.
        parentId = parcel.readLong();
    }

    public static final Creator<MyVenueProductQueryHelper> CREATOR = new Creator<MyVenueProductQueryHelper>() {

        @Override
        public MyVenueProductQueryHelper createFromParcel(Parcel source) {
            return new MyVenueProductQueryHelper(source);
        }

        @Override
        public MyVenueProductQueryHelper[] newArray(int size) {
            return new MyVenueProductQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay last to mirror the read order in the parcel constructor.
        dest.writeLong(parentId);
    }

}
