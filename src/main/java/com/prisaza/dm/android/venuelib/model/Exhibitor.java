/*
 * Holds one exhibitor row, combining the user defined columns kept by DomainObject with a fixed
 * set of named columns. A constructor first registers the custom column names from a string array
 * resource. setValuesFromCursor then fills those map entries and reads the fixed columns, mostly
 * through the DomainObject helpers that fall back to null or 0 when a column is absent.
 * getLocationString builds a display text from the loaded area and POI names.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Exhibitor extends DomainObject {

    public long mId;
    public String mLegacyid;
    public String mName;
    public String mUrl;
    public String mPoiName;
    public String mAreaName;
    public String mAreaLegacyid;
    public String mShortName;
    public String mAddress;
    public String mProfile;
    public long mBoothId;
    public String mPhone;
    public String mEmail;
    public String mFax;
    public int mBoothPrio;
    public String mLogo;
    public String mMapImage;
    public String mRecommendedEntry;
    public int mLevel;
    public float x;
    public float y;
    public PointF mCoordinate;

    /**
     * exhibitorColumns is a string array resource id. If the array cannot be loaded,
     * setCustomColumns leaves the object without custom columns instead of failing.
     */
    public Exhibitor(int exhibitorColumns) {
        setCustomColumns(exhibitorColumns);
    }

    /**
     * Uses the db_exhibitorcolumns array as the list of custom column names.
     */
    public Exhibitor() {
        setCustomColumns(R.array.db_exhibitorcolumns);
    }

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

    /**
     * When custom columns are registered, setMapValuesFromCursor calls moveToFirst, so every value
     * read here comes from the cursor's first row.
     */
    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // load the values that are available from the user definable fields
        setMapValuesFromCursor(cursor);
        // the remaining columns are hard coded
        mId = getLongValue(cursor, "_id");
        // legacyid and name are read with getColumnIndex directly rather than through the helpers,
        // so they get no null fallback for an absent column. Only name passes through the line
        // break handling.
        mLegacyid = cursor.getString(cursor.getColumnIndex("legacyid"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mName = FormatHelper.handleLineBreakAndNull(mName);
        mUrl = getStringValue(cursor, "url");
        mPoiName = getStringValue(cursor, "poi_name");
        mAreaName = getStringValue(cursor, "area_name");
        mAreaLegacyid = getStringValue(cursor, "area_legacyid");
        mShortName = getStringValue(cursor, "short_name");
        mAddress = getStringValue(cursor, "address");
        mProfile = getStringValue(cursor, "profile");
        mBoothId = getLongValue(cursor, "booth_id");
        mPhone = getStringValue(cursor, "phone");
        mEmail = getStringValue(cursor, "email");
        mFax = getStringValue(cursor, "fax");
        mBoothPrio = getIntegerValue(cursor, "booth_prio");
        mLogo = getStringValue(cursor, "logo");
        mMapImage = getStringValue(cursor, "map_image");
        mRecommendedEntry = getStringValue(cursor, "recommended_entry");
        mLevel = getIntegerValue(cursor, "floor");
        // The raw x and y are kept in their own fields as well as being converted into a pixel
        // coordinate.
        x = getFloatValue(cursor, "x");
        y = getFloatValue(cursor, "y");
        mCoordinate = MapDataHelper.createPixelCoordinate(x, y);
        // a missing coordinate or the 99999/99999 placeholder is reset to the origin
        if (mCoordinate != null) {
            if ((mCoordinate.x == MapConstants.DEFAULT_INVALID_COORDINATE) && (mCoordinate.y == MapConstants.DEFAULT_INVALID_COORDINATE)) {
                mCoordinate = new PointF(0.0f , 0.0f);
            }
        } else {
            mCoordinate = new PointF(0.0f , 0.0f);
        }
    }
}
