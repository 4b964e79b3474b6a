/*
 * Loads one person row into public fields from the cursor's current position. Text columns are
 * read through DomainObject.getStringValue, which yields null for an absent column. The
 * descriptive ones also pass through FormatHelper.handleLineBreakAndNull, while the contact and
 * image columns are stored as read.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;

/**
 * Data holder for the Person class
 */
public class Person extends DomainObject {

    /** id of the person. */
    public long mId;
    public long mExhibitorId;
    public long mProductId;
    public String mFirstName;
    public String mLastName;
    public String mCompany;
    public String mDescription;
    public String mPosition;
    public String mSalution;
    public String mTitle;
    public String mTrack;
    public String mImageUri;
    public String mPhone;
    public String mEmail;
    public String mFax;
    public String mUrl;
    public String mCity;
    public String mCountry;

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // The id columns use getColumnIndex directly instead of getLongValue, so they get no 0
        // fallback when the column is absent.
        mId = cursor.getLong(cursor.getColumnIndex("_id"));

        mCompany =  FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "company"));

        mDescription = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "description"));
        mFirstName = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "firstname"));
        mLastName = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "lastname"));
        mPosition = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "position"));
        // mSalution holds the salutation column.
        mSalution = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "salutation"));
        mTitle = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "title"));

        mExhibitorId = cursor.getLong(cursor.getColumnIndex("exhibitor_id"));
        mProductId = cursor.getLong(cursor.getColumnIndex("product_id"));

        mTrack = FormatHelper.handleLineBreakAndNull(getStringValue(cursor, "track"));

        // From here on the values are kept unformatted, so a null from an absent column stays
        // null.
        mImageUri = getStringValue(cursor, "image_uri");

        mEmail = getStringValue(cursor, "email");
        mFax = getStringValue(cursor, "fax");
        mPhone = getStringValue(cursor, "phone");
        mUrl = getStringValue(cursor, "url");
        mCity = getStringValue(cursor, "city");
        mCountry = getStringValue(cursor, "country");
    }
}
