/*
 * Builds WHERE and ORDER BY strings for the user's own event list. It extends the event filters
 * (search, track, halls, types) with a bookmark status filter and with sorts by bookmark status or
 * rating. The sort strings reference the bookmarks and richbookmarkitems tables, so queries using
 * them must join those tables. The track is carried through a Parcel after the superclass fields.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

import java.util.ArrayList;
import java.util.List;

public class MyEventQueryHelper extends QueryHelper {

    public static final Parcelable.Creator<MyEventQueryHelper> CREATOR = new Parcelable.Creator<MyEventQueryHelper>() {
        @Override
        public MyEventQueryHelper createFromParcel(Parcel in) {
            return new MyEventQueryHelper(in);
        }

        @Override
        public MyEventQueryHelper[] newArray(int size) {
            return new MyEventQueryHelper[size];
        }
    };

    protected String track;

    @Override
    public String getSelection() {
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            where.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        if (!TextUtils.isEmpty(track)) {
            where.append(" AND events.track = '" + replaceSingleQuotes(track) + "' ");
        }

        String selection = getSelectionString(halls);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND area_name" + selection);
        }

        selection = getSelectionString(countries);
        if (!TextUtils.isEmpty(selection)) {
        }

        selection = getSelectionString(states);
        if (!TextUtils.isEmpty(selection)) {
        }

        selection = getSelectionString(ihks);
        if (!TextUtils.isEmpty(selection)) {
        }

        selection = getSelectionString(types);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND type_id" + selection);
        }

        // Bookmark filter names become status values before the condition is built: "favorite"
        // gives 2 and "visited" gives 3, so ["favorite","visited"] yields ["2","3"]. Any other
        // name adds nothing.
        if (bookmarks.length > 0) {
            // Map bookmark filter names to bookmark status values
            List<String> select = new ArrayList<String>();
            for (String bm : bookmarks) {
                if (bm.equals("visited")) {
                    select.add(String.valueOf(3));
                }
                if (bm.equals("favorite")) {
                    select.add(String.valueOf(2));
                }
            }
            selection = getSelectionString(select.toArray(new String[select.size()]), "");
            where.append(" AND bookmarks.status" + selection);
        }

        return where.toString();
    }

    /**
     * Returns this for chaining, typed as the base QueryHelper.
     */
    public QueryHelper setTrack(String track) {
        this.track = track;
        return this;
    }

    public MyEventQueryHelper() {
        init("events");
    }

    public MyEventQueryHelper(String tableName) {
        init(tableName);
    }

    private void init(String tableName) {
        sortAZ = tableName+".sort_time";
        sortDistance = tableName+".sort_time";
        // Bookmarked rows sort by status descending and then by time; sortRating orders by noteurl
        // descending and then by time.
        sortBookmarkStatus = "bookmarks.status DESC, " + sortAZ;
        sortRating = "richbookmarkitems.noteurl DESC, " + sortAZ;
        searchColumnName = tableName+".name";

        filterViewId = R.id.filtersort_events;
    }

    protected MyEventQueryHelper(Parcel in) {
        super(in);
        // Must stay in step with writeToParcel, which writes track after the superclass fields.
        track = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(track);
    }
}
