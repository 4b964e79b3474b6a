/*
 * Copies one tour row into public fields through the inherited getLongValue and getStringValue
 * helpers, which find columns by name. The duration comes from duration_text and stays text, and
 * the md5checksum value is stored with the row.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

public class Tour extends DomainObject {    

    public long mID;
    public String mName;
    public String mDuration;
    public String mTourNumber;
    public String mDescription;
    public String mMd5checksum;

    @Override
    public void setValuesFromCursor(Cursor c) {
        mID = getLongValue(c, "_id");
        mName = getStringValue(c, "name");
        mDescription = getStringValue(c, "description");
        mDuration = getStringValue(c, "duration_text");
        mTourNumber = getStringValue(c, "tour_number");
        mMd5checksum = getStringValue(c, "md5checksum");
    }
}
