/*
 * Builds WHERE clauses for facility lists, searching by substring of facilities.name and sorting
 * by localized name for both orders. An exact label set through setLabel and a location area
 * narrow the results. The label is carried through a Parcel after the superclass fields.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FacilityQueryHelper extends QueryHelper {

    public static final Parcelable.Creator<FacilityQueryHelper> CREATOR = new Parcelable.Creator<FacilityQueryHelper>() {
        @Override
        public FacilityQueryHelper createFromParcel(Parcel in) {
            return new FacilityQueryHelper(in);
        }

        @Override
        public FacilityQueryHelper[] newArray(int size) {
            return new FacilityQueryHelper[size];
        }
    };

    /**
     * The empty default means no label filter; a non-empty label must match facilities.label
     * exactly.
     */
    String label = "";

    public FacilityQueryHelper() {
        sortAZ = "facilities.name COLLATE LOCALIZED ASC";
        sortDistance = "facilities.name COLLATE LOCALIZED ASC";
        searchColumnName = "facilities.name";
    }

    protected FacilityQueryHelper(Parcel in) {
        super(in);
        // Read after the superclass fields, matching the order writeToParcel writes them.
        this.label = in.readString();
    }

    @Override
    public String getSelection() {
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            where.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        if (!TextUtils.isEmpty(label)) {
            where.append(" AND facilities.label = '" + replaceSingleQuotes(label) + "' ");
        }

        // The area test uses the facilities x and y columns, with no floor condition.
        if (isValidLocation()) {
            where.append(" AND " + getLocationSelection("facilities", "x", "y") + " ");
        }

        return where.toString();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label);
    }
}
