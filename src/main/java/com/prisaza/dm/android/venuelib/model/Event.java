/*
 * Maps one row of an event query onto the inherited GeneralEvent fields and offers a display
 * string for where the event takes place. setValuesFromCursor reads the row at the cursor's
 * current position without moving it, so the caller must position the cursor first. Most text
 * columns pass through FormatHelper.handleLineBreakAndNull before being stored. getLocationString
 * only reads fields, so it reflects whatever the last setValuesFromCursor call loaded.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

/**
 * This class represents an event.
 */
public class Event extends GeneralEvent {

    /**
     * Creates an instance from the cursors content at the current position.
     * Does not move the cursor. It is therefore expected that moveToNext() or
     * similar was called before by the calling method.
     *
     * @param cursor
     *            The cursor set int he right position
     */
    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // Columns are located by name with getColumnIndex on each read. Unlike Exhibitor, this
        // method calls neither setMapValuesFromCursor nor the DomainObject value helpers, so user
        // defined columns stay unloaded and no default is substituted for an absent column.
        mID = cursor.getLong(cursor.getColumnIndex("_id"));
        mCompanyName = cursor
                .getString(cursor.getColumnIndex("company_name"));
        mCompanyName = FormatHelper.handleLineBreakAndNull(mCompanyName);

        mDescription = cursor.getString(cursor.getColumnIndex("description"));
        mDescription = FormatHelper.handleLineBreakAndNull(mDescription);

        mLocation = cursor.getString(cursor.getColumnIndex("location"));
        mLocation = FormatHelper.handleLineBreakAndNull(mLocation);

        mEndDate = cursor.getString(cursor.getColumnIndex("end_date"));
        mEndDate = FormatHelper.handleLineBreakAndNull(mEndDate);

        // Stored as a flag where any positive integer counts as valid: 1 gives true, while 0 or a
        // negative value gives false.
        final int endTimeValidValue = cursor.getInt(cursor.getColumnIndex("end_time_valid"));
        mEndTimeValid = endTimeValidValue > 0;

        mStartDate = cursor.getString(cursor.getColumnIndex("start_date"));
        mStartDate = FormatHelper.handleLineBreakAndNull(mStartDate);

        final int startTimeValidValue = cursor.getInt(cursor.getColumnIndex("start_time_valid"));
        mStartTimeValid = startTimeValidValue > 0;

        // fee, image_uri, track, type_id and label are stored exactly as read, without the line
        // break and null handling applied to the other text columns.
        mFee = cursor.getString(cursor.getColumnIndex("fee"));
        mLanguage = cursor.getString(cursor.getColumnIndex("language"));
        mLanguage = FormatHelper.handleLineBreakAndNull(mLanguage);

        mSimultaneousTranslation = cursor
                .getString(cursor.getColumnIndex("simultaneous_translation"));
        mSimultaneousTranslation = FormatHelper
                .handleLineBreakAndNull(mSimultaneousTranslation);

        mSponsor = cursor.getString(cursor.getColumnIndex("sponsor"));
        mSponsor = FormatHelper.handleLineBreakAndNull(mSponsor);

        mSubTitle = cursor.getString(cursor.getColumnIndex("sub_title"));
        mSubTitle = FormatHelper.handleLineBreakAndNull(mSubTitle);

        mName = cursor.getString(cursor.getColumnIndex("name"));
        mName = FormatHelper.handleLineBreakAndNull(mName);

        mUrl = cursor.getString(cursor.getColumnIndex("url"));
        mUrl = FormatHelper.handleLineBreakAndNull(mUrl);

        mImageUri = cursor.getString(cursor.getColumnIndex("image_uri"));

        mPoiName = cursor.getString(cursor.getColumnIndex("poi_name"));
        mPoiName = FormatHelper.handleLineBreakAndNull(mPoiName);

        mAreaName = cursor.getString(cursor.getColumnIndex("area_name"));
        mAreaName = FormatHelper.handleLineBreakAndNull(mAreaName);

        mCoordinate = MapDataHelper.createPixelCoordinate(cursor.getDouble(cursor.getColumnIndex("x"))
                , cursor.getDouble(cursor.getColumnIndex("y")));

        mLevel = cursor.getInt(cursor.getColumnIndex("floor"));

        mAreaLegacyId = cursor.getString(cursor
                .getColumnIndex("area_legacyid"));
        mAreaLegacyId = FormatHelper.handleLineBreakAndNull(mAreaLegacyId);

        mDay = cursor.getString(cursor.getColumnIndex("day"));
        mDay = FormatHelper.handleLineBreakAndNull(mDay);

        mSortStartDay = cursor.getInt(cursor.getColumnIndex("sort_startday"));
        mSortEndDay = cursor.getInt(cursor.getColumnIndex("sort_endday"));
        mSortTime = cursor.getInt(cursor.getColumnIndex("sort_time"));
        mTrack = cursor.getString(cursor.getColumnIndex("track"));
        mTypeId = cursor.getString(cursor.getColumnIndex("type_id"));
        // mType is taken from the label column, not from a column named type.
        mType = cursor.getString(cursor.getColumnIndex("label"));

        // The speaker fields are not part of this row and are reset on each call, so an instance
        // reused for another row does not keep an earlier speaker.
        mSpeakerName = "";
        mSpeakerID = 0;

        // An empty geo_id string is mapped to 0 before any numeric read; any other value is read
        // as a long, so a stored 42 gives mGeoId 42.
        if ("".equals(cursor.getString(cursor.getColumnIndex("geo_id")))) {
            mGeoId = 0;
        } else {
            mGeoId = cursor.getLong(cursor.getColumnIndex("geo_id"));
        }
    }

    /**
     * Joins the area and POI names and adds the separator only when both are non-empty: area "Hall
     * 3" with POI "B12" gives "Hall 3, B12", only the POI gives "B12", and neither gives an empty
     * string.
     */
    public String getLocationString() {
        StringBuilder bld = new StringBuilder();
        if (!TextUtils.isEmpty(mAreaName)) {
            bld.append(mAreaName);
        }

        if (!TextUtils.isEmpty(mAreaName) && !TextUtils.isEmpty(mPoiName)) {
            bld.append(", ");
        }

        if (!TextUtils.isEmpty(mPoiName)) {
            bld.append(mPoiName);
        }

        return bld.toString();
    }

}
