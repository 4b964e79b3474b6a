/*
 * Reads one tour point row by column name through the inherited getLongValue, getStringValue and
 * getDoubleValue helpers.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

public class Tourpoint extends DomainObject {    

    public long mID;
    public String mName;
    public String mDescription;
    public String mType;
    public long mObjectId;
    public String mAreaLegacyID;
    public String mAreaName;
    public long mGeoID;
    public String mLocationName;
    /**
     * The raw x, y and z values are kept as doubles. Unlike Product, Session and Talk, there is no
     * MapDataHelper conversion to a PointF here.
     */
    public double mX;
    public double mY;
    public double mZ;
    /**
     * The floor is a double here, whereas Product keeps a float level and Session and Talk read
     * the floor as an int.
     */
    public double mFloor;
    public String mMd5checksum;

    @Override
    public void setValuesFromCursor(Cursor c) {
        mID = getLongValue(c, "_id");
        mName = getStringValue(c, "name");
        mDescription = getStringValue(c, "description");
        mType = getStringValue(c, "type");
        mObjectId = getLongValue(c, "objectid");
        mAreaLegacyID = getStringValue(c, "area_legacyid");
        mAreaName = getStringValue(c, "area_name");
        mGeoID = getLongValue(c, "geo_id");
        mLocationName = getStringValue(c, "location_name");
        mX = getDoubleValue(c, "x");
        mY = getDoubleValue(c, "y");
        mZ = getDoubleValue(c, "z");
        mFloor = getDoubleValue(c, "floor");
        mMd5checksum = getStringValue(c, "md5checksum");
    }
}
