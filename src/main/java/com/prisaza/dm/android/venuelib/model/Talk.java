/*
 * Fills the inherited GeneralEvent fields from one talk row. Apart from the id, columns are found
 * by name with getColumnIndex. Most text goes through FormatHelper.handleLineBreakAndNull, while
 * image URI and category label are stored as read, and fee, track and type id come through
 * getStringValue. Speaker fields are reset, an empty geo_id becomes 0, and the category name comes
 * from the label column.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Talk extends GeneralEvent {

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // The id is looked up under talks._id rather than _id as in Session, so the talk query
        // must return a column with that exact name.
        mID = getLongValue(cursor, "talks._id");
        mCompanyName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("company_name")));
        mDescription = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("description")));
        mLocation = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("location")));
        mEndDate = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("end_date")));
        mEndTimeValid = cursor.getInt(cursor.getColumnIndex("end_time_valid")) > 0;
        mStartDate = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("start_date")));
        // Any value above zero counts as valid, so 1 gives true and 0 gives false.
        mStartTimeValid = cursor.getInt(cursor.getColumnIndex("start_time_valid")) > 0;
        mFee = getStringValue(cursor, "fee");
        mLanguage = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("language")));
        mSimultaneousTranslation = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("simultaneous_translation")));
        mSponsor = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("sponsor")));
        mSubTitle = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("sub_title")));
        mName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("name")));
        mUrl = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("url")));
        mImageUri = cursor.getString(cursor.getColumnIndex("image_uri"));
        mPoiName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("poi_name")));
        mAreaName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("area_name")));
        mCoordinate = MapDataHelper.createPixelCoordinate(cursor.getDouble(cursor.getColumnIndex("x")),
                cursor.getDouble(cursor.getColumnIndex("y")));
        mLevel = cursor.getInt(cursor.getColumnIndex("floor"));
        mAreaLegacyId = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("area_legacyid")));
        mDay = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("day")));
        mSortStartDay = cursor.getInt(cursor.getColumnIndex("sort_startday"));
        // sort_endday is overwritten by sort_time on the next line, so mSortTime ends up holding
        // sort_time.
        mSortTime = cursor.getInt(cursor.getColumnIndex("sort_endday"));
        mSortTime = cursor.getInt(cursor.getColumnIndex("sort_time"));
        mTrack = getStringValue(cursor, "track");
        mTypeId = getStringValue(cursor, "type_id");
        mSpeakerName = "";
        mSpeakerID = 0L;
        // Empty geo_id text maps to 0; otherwise getLong reads the value, so "7" gives 7.
        if ("".equals(cursor.getString(cursor.getColumnIndex("geo_id")))) {
            mGeoId = 0L;
        } else {
            mGeoId = cursor.getLong(cursor.getColumnIndex("geo_id"));
        }
        // The category name is filled only by Talk, not Session, and is stored without
        // FormatHelper cleanup.
        mCategoryName = cursor.getString(cursor.getColumnIndex("label"));
    }
}
