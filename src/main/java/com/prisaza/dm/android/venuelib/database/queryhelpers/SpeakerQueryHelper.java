/*
 * Builds the speaker list query, filtering by search text on the searchtext column of persons_ft
 * and, optionally, by an exact track value. Sorting is by last name under the localized collation
 * whether A–Z or distance is chosen. The track value is written to the parcel after the superclass
 * fields and read back in the same order.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class SpeakerQueryHelper extends QueryHelper {

    /**
     * Optional filter; null or empty adds no track condition.
     */
    String track;

    @Override
    public String getSelection() {
        // The always-true start lets each optional filter begin with AND and gives the whole table
        // when neither is set.
        StringBuilder builder = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            builder.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        if (!TextUtils.isEmpty(track)) {
            // Exact match, e.g. track "Main" adds " AND persons.track = 'Main' ".
            builder.append(" AND persons.track = '" + replaceSingleQuotes(track) + "' ");
        }

        return builder.toString();

    }

    /**
     * Returns this for chaining, typed as QueryHelper.
     */
    public QueryHelper setTrack(String track) {
        this.track = track;
        return this;
    }

    public SpeakerQueryHelper() {
        sortAZ = "persons_ft.lastname COLLATE LOCALIZED ASC";
        // The distance choice has no distance column here and falls back to the same last-name
        // order.
        sortDistance = "persons_ft.lastname COLLATE LOCALIZED ASC";
        searchColumnName = "persons_ft.searchtext";
        filterViewId = R.id.filtersort_speakers;
    }

    protected SpeakerQueryHelper(Parcel parcel) {
        super(parcel);
        // Read after the superclass fields because writeToParcel appends it last.
        track = parcel.readString();
    }

    public static final Creator<SpeakerQueryHelper> CREATOR = new Creator<SpeakerQueryHelper>() {

        @Override
        public SpeakerQueryHelper createFromParcel(Parcel source) {
            return new SpeakerQueryHelper(source);
        }

        @Override
        public SpeakerQueryHelper[] newArray(int size) {
            return new SpeakerQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(track);
    }

}
