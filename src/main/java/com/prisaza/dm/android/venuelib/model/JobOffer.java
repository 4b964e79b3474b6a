/*
 * Holds one job offer row, which setValuesFromCursor reads from the current cursor position
 * through column indexes looked up by name in the IDX of JobOfferTable. Nearly every text column
 * passes through FormatHelper.handleLineBreakAndNull on the way in. The description and checksum
 * are stored as read, and the ids are read as longs.
 */
package com.prisaza.dm.android.venuelib.model;

import static com.prisaza.dm.android.venuelib.database.schema.JobOfferTable.DomainObjectCursor.IDX;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;

/**
 * Class for JobOffers
 */
public class JobOffer extends DomainObject {

    public long mID;
    public String mSearchtext;
    public String mTitle;
    public String mLegacyID;
    public long mExhibitorID;
    public String mJobLocationCity;
    public String mJobLocationCountry;
    public String mJobLocationZip;
    public String mDescr;
    public String mDivision;
    public String mDateUpdated;
    public String mDatePublished;
    public String mEmploymentType;
    public String mJoiningDate;
    public String mCarrerLevel;
    public String mSalery;
    public String mTags;
    public String mLogoImageURL;
    public String mShortDescr;
    public String mMd5Checksum;

    /**
     * Creates an empty offer whose fields keep the Java defaults, 0 and null, until
     * setValuesFromCursor is called.
     */
    public JobOffer() {

    }

    @Override
    public void setValuesFromCursor(Cursor cursor) {

        // The cursor is not moved, so it must already point at the wanted row.
        mID = cursor.getLong(IDX.get("_id"));
        mLegacyID = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("legacyid")));
        mTitle = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("title")));
        mShortDescr = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("short_description")));
        mDescr = cursor.getString(IDX.get("description")); // kept unformatted
        mDivision = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("division")));
        // mSalery holds the salary column, and mCarrerLevel below holds career_level.
        mSalery = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("salary")));

        mCarrerLevel = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("career_level")));
        mEmploymentType = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("employment_type")));
        mJoiningDate = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("joining_date")));
        mTags = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("tags")));
        mDatePublished = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("date_published")));
        mDateUpdated = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("date_last_updated")));
        mJobLocationCity = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("job_location_city")));
        mJobLocationCountry = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("job_location_country")));
        mJobLocationZip = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("job_location_zip")));
        mLogoImageURL = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("logo_image_url")));
        // Numeric columns skip the text handling and are read directly as longs.
        mExhibitorID = cursor.getLong(IDX.get("exhibitor_id"));
        mSearchtext = FormatHelper.handleLineBreakAndNull(cursor.getString(IDX.get("searchtext")));
        // The checksum is stored raw, like the description, so it stays exactly as it is held in
        // the table.
        mMd5Checksum = cursor.getString(IDX.get("md5checksum"));
    }

}
