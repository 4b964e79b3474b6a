/*
 * Holds a tour's id, name and description in public fields; setValuesFromCursor leaves all of them
 * untouched.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

/**
 * Data holder for MyTour
 */
public class MyTour extends DomainObject {
    public long mId;
    public String mName;
    public String mDescription;

    @Override
    public void setValuesFromCursor(Cursor cursor) {

    }
}
