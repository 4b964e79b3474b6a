/*
 * Narrows the session query to rows whose bookmark status matches the chosen bookmark filters. It
 * also points the bookmark-status and rating sorts at those columns first, with the A–Z order as a
 * tie-breaker. It adds no fields, so parceling goes wholly through the superclass, and CREATOR
 * rebuilds it from a parcel.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;

import com.prisaza.dm.android.venuelib.R;

import java.util.ArrayList;
import java.util.List;

public class MySessionQueryHelper extends AbstractSessionQueryHelper {

    @Override
    public String getSelection() {

        String selection = super.getSelection();

        // With no bookmark filters the superclass selection is returned unchanged.
        if (bookmarks.length > 0) {

            List<String> statuses = new ArrayList<String>();

            // Each "visited" entry adds "3" and each "favorite" entry adds "2"; any other string
            // adds nothing.
            for (String bookmark : bookmarks) {
                if (bookmark.equals("visited")) {
                    statuses.add(String.valueOf(3));
                }

                if (bookmark.equals("favorite")) {
                    statuses.add(String.valueOf(2));
                }
            }

            // The empty separator leaves the values unquoted, so {"visited", "favorite"} becomes "
            // IN (3, 2) ".
            String bookmarkStatus = getSelectionString(statuses.toArray(new String[statuses.size()]),
                    "");

            selection += " AND bookmarks.status" + bookmarkStatus;

        }

        return selection;
    }

    public MySessionQueryHelper() {
        filterViewId = R.id.filtersort_my_sessions;

        // These strings are built once from sortAZ as it stands after the superclass constructor,
        // so later changes to sortAZ do not reach them.
        sortBookmarkStatus = "bookmarks.status DESC, " + sortAZ;
        sortRating = "richbookmarkitems.noteurl DESC, " + sortAZ;
    }

    protected MySessionQueryHelper(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<MySessionQueryHelper> CREATOR = new Creator<MySessionQueryHelper>() {

        @Override
        public MySessionQueryHelper createFromParcel(Parcel source) {
            return new MySessionQueryHelper(source);
        }

        @Override
        public MySessionQueryHelper[] newArray(int size) {
            return new MySessionQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
