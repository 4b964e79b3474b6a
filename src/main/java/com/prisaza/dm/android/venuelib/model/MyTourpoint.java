package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

/**
 * A point of a tour
 */
public class MyTourpoint extends DomainObject {

    /**
     * the position within the tour
     */
    public Integer mPosition;

    /**
     * the id of the reference object
     */
    public Long mObjectId;

    /**
     * the id of the tour this object belongs to
     */
    public Long mTourId;

    public String mType;

    public String mName;

    public String mAreaName;

    public Float mX;

    public Float mY;

    /**
     * The level as a number
     */
    public Float mFloor;

    public Long mId;

    /**
     * Columns are looked up directly, so each one must be in the query. The boxed fields are never
     * null after this call.
     */
    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // The cursor is read at its current row; it is not moved.
        mObjectId = cursor.getLong(cursor.getColumnIndex("objectid"));
        mPosition = cursor.getInt(cursor.getColumnIndex("position"));
        mTourId = cursor.getLong(cursor.getColumnIndex("my_tour_id"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mX = cursor.getFloat(cursor.getColumnIndex("x"));
        mY = cursor.getFloat(cursor.getColumnIndex("y"));
        mFloor = cursor.getFloat(cursor.getColumnIndex("floor"));
        mAreaName = cursor.getString(cursor.getColumnIndex("area_name"));
        mType = cursor.getString(cursor.getColumnIndex("type"));
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
    }

}
