/*
 * Restricts the exhibitor query to bookmarked rows whose status matches the selected bookmark
 * filters, appending an IN clause to whatever the superclass selection yields. The constructor
 * sets the filter view id and makes the bookmark-status and rating sorts lead with those columns,
 * falling back to sortAZ. All parceled state belongs to the superclass, so the parcel constructor
 * and writeToParcel only delegate.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;

import com.prisaza.dm.android.venuelib.R;

import java.util.ArrayList;
import java.util.List;

public class MyVenueExhibitorQueryHelper extends AbstractExhibitorQueryHelper {

    @Override
    public String getSelection() {

        String selection = super.getSelection();

        // An empty bookmarks array leaves the superclass selection as it is.
        if (bookmarks.length > 0) {

            List<String> statuses = new ArrayList<String>();

            // Filter names map to stored status values: "visited" to 3 and "favorite" to 2, in the
            // order they appear.
            for (String bookmark : bookmarks) {
                if (bookmark.equals("visited")) {
                    statuses.add(String.valueOf(3));
                }

                if (bookmark.equals("favorite")) {
                    statuses.add(String.valueOf(2));
                }
            }

            // The values are numeric, so no quote separator is used: {"favorite"} yields " IN (2)
            // ".
            String bookmarkStatus = getSelectionString(statuses.toArray(new String[statuses.size()]),
                    "");

            selection += " AND bookmarks.status" + bookmarkStatus;

        }

        return selection;
    }

    public MyVenueExhibitorQueryHelper() {
        filterViewId = R.id.filtersort_my_exhibitor;

        // Concatenated once here, so these strings use the sortAZ value present when this
        // constructor runs.
        sortBookmarkStatus = "bookmarks.status DESC, " + sortAZ;
        sortRating = "richbookmarkitems.noteurl DESC, " + sortAZ;
    }

    protected MyVenueExhibitorQueryHelper(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<MyVenueExhibitorQueryHelper> CREATOR = new Creator<MyVenueExhibitorQueryHelper>() {

        @Override
        public MyVenueExhibitorQueryHelper createFromParcel(Parcel source) {
            return new MyVenueExhibitorQueryHelper(source);
        }

        @Override
        public MyVenueExhibitorQueryHelper[] newArray(int size) {
            return new MyVenueExhibitorQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
