/*
 * Builds WHERE clauses for event lists, sorting by sort_time and searching by substring of the
 * name column in a configurable table. getSelection combines search, an exact track match, hall
 * and type filters. The track set through setTrack is carried through a Parcel after the
 * superclass fields.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class EventQueryHelper extends QueryHelper {

    public static final Parcelable.Creator<EventQueryHelper> CREATOR = new Parcelable.Creator<EventQueryHelper>() {
        @Override
        public EventQueryHelper createFromParcel(Parcel in) {
            return new EventQueryHelper(in);
        }

        @Override
        public EventQueryHelper[] newArray(int size) {
            return new EventQueryHelper[size];
        }
    };
    /**
     * Null or empty means no track filter; otherwise events.track must equal it exactly.
     */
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

        // Event types are compared against the type_id column.
        selection = getSelectionString(types);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND type_id" + selection);
        }

        return where.toString();
    }

    /**
     * Returns this so calls can be chained, typed as the base QueryHelper.
     */
    public QueryHelper setTrack(String track) {
        this.track = track;
        return this;
    }

    public EventQueryHelper() {
        init("events");
    }

    /**
     * tableName prefixes the sort and search columns, so "events" gives events.sort_time and
     * events.name.
     */
    public EventQueryHelper(String tableName) {
        init(tableName);
    }

    private void init(String tableName) {
        // Both sort orders use sort_time, so A–Z and distance sorting list events chronologically.
        sortAZ = tableName+".sort_time";
        sortDistance = tableName+".sort_time";
        searchColumnName = tableName+".name";

        filterViewId = R.id.filtersort_events;
    }

    protected EventQueryHelper(Parcel in) {
        super(in);
        // Read after the superclass fields, in the same position writeToParcel writes it.
        track = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(track);
    }
}
