/*
 * Links a tour to one of its tour points. The tour id is read by column name as a long, the point
 * id and index as strings, plus the row's md5checksum.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

public class ToursTourpoints extends DomainObject {

    public long tourID;
    public String tourpointID;
    public String tourpointIndex;
    public String mMd5checksum;

    @Override
    public void setValuesFromCursor(Cursor c) {
        tourID = getLongValue(c, "tour_id");
        tourpointID = getStringValue(c, "tourpoint_id");
        // The index is kept as a String, so callers who need numeric order must parse it.
        tourpointIndex = getStringValue(c, "tourpoint_index");
        mMd5checksum = getStringValue(c, "md5checksum");
    }
}
