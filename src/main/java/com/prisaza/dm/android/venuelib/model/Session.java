/*
 * Fills the inherited GeneralEvent fields from one session row. Each column index is resolved by
 * name with getColumnIndex at call time, so the cursor only needs the named columns, in any order.
 * Most text goes through FormatHelper.handleLineBreakAndNull, but fee, image URI and track are
 * stored as read, and type id is also read directly. Speaker fields are reset rather than read,
 * and an empty geo_id becomes 0.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Session extends GeneralEvent {

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        mID = cursor.getLong(cursor.getColumnIndex("_id"));
        mCompanyName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("company_name")));
        mDescription = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("description")));
        mLocation = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("location")));
        mEndDate = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("end_date")));
        // Validity flags are stored as numbers, and any value above zero counts as valid: 1 gives
        // true, while 0 or a negative gives false.
        mEndTimeValid = cursor.getInt(cursor.getColumnIndex("end_time_valid")) > 0;
        mStartDate = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("start_date")));
        mStartTimeValid = cursor.getInt(cursor.getColumnIndex("start_time_valid")) > 0;
        mFee = cursor.getString(cursor.getColumnIndex("fee"));
        mLanguage = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("language")));
        mSimultaneousTranslation = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor
                .getColumnIndex("simultaneous_translation")));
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
        // sort_endday is written into mSortTime and then overwritten by sort_time on the next
        // line, so only sort_time remains afterwards.
        mSortTime = cursor.getInt(cursor.getColumnIndex("sort_endday"));
        mSortTime = cursor.getInt(cursor.getColumnIndex("sort_time"));
        mTrack = cursor.getString(cursor.getColumnIndex("track"));
        mTypeId = cursor.getString(cursor.getColumnIndex("type_id"));
        // type_name is read through the inherited getStringValue helper, not through the cursor
        // directly like its neighbours.
        mType = getStringValue(cursor, "type_name");
        // The row carries no speaker, so name and id are set to "" and 0, overwriting whatever the
        // object held before.
        mSpeakerName = "";
        mSpeakerID = 0L;
        // Empty geo_id text maps to 0; any other value is read with getLong, so "42" gives 42.
        if ("".equals(cursor.getString(cursor.getColumnIndex("geo_id")))) {
            mGeoId = 0L;
        } else {
            mGeoId = cursor.getLong(cursor.getColumnIndex("geo_id"));
        }
    }
}
