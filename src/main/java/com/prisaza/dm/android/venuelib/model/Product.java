/*
 * Holds one product row from the database and formats its place for display. setValuesFromCursor
 * copies each column into a public field, finding column positions by name through
 * ProductTable.DomainObjectCursor.IDX. Most text columns pass through
 * FormatHelper.handleLineBreakAndNull first, while the legacy ids and numeric columns are stored
 * as read. The cursor must already sit on a row when setValuesFromCursor is called.
 * getLocationString then joins the area and point-of-interest names for display.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.database.schema.ProductTable;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Product extends DomainObject
{
	public long mId;
	public String mLegacyid;
	public String mProductName;
	public String mPoiName;
	public String mImageUri;
	public String mExhibitiorLegancyid;
	public String mAreaName;
	public String mAreaLegacyid;
	public String mExhibitorShortName;
	public String mExhibitorName;
	public long mExhibitorID;
	public String mDescrition;
	public PointF mCoordinate;
	public float mLevel;
	public String mProductCategory;
	public String mProductIsNew;
	public String mProductIsExhibited;
	public String mProductIsSpecialOffer;
	public long mBoothID;
	public String mLogo;
	
	/**
	 * Joins area and POI names, adding ", " only when both are non-empty. For example, "Hall 3"
	 * and "Booth A" give "Hall 3, Booth A", and only a POI of "Booth A" gives "Booth A". Two null
	 * or empty names give an empty string, never null.
	 */
	public String getLocationString() {
        StringBuilder locationString = new StringBuilder();
        if (!TextUtils.isEmpty(mAreaName)) {
            locationString.append(mAreaName);
        }
        if (!TextUtils.isEmpty(mAreaName) && !TextUtils.isEmpty(mPoiName)) {
            locationString.append(", ");
        }
        if (!TextUtils.isEmpty(mPoiName)) {
            locationString.append(mPoiName);
        }
        return locationString.toString();
    }

	@Override
	public void setValuesFromCursor(Cursor cursor) {
		// Each index comes from the IDX lookup by column name, so the cursor must have the column
		// layout that lookup describes; renaming a column means changing both places.
		mId = cursor.getLong(ProductTable.DomainObjectCursor.IDX.get("_id"));
		mLegacyid = cursor.getString(ProductTable.DomainObjectCursor.IDX.get("legacyid"));
		mProductName = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("name")));
		mPoiName = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("poi_name")));		
		mImageUri = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("image_uri")));		
		mExhibitiorLegancyid = cursor.getString(ProductTable.DomainObjectCursor.IDX.get("exhibitor_legacyid"));
		mAreaName = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("area_name")));
		mAreaLegacyid = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("area_legacyid")));
		mExhibitorShortName = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("exhibitor_short_name")));
		mExhibitorName = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("exhibitor_name")));
		mExhibitorID = cursor.getLong(ProductTable.DomainObjectCursor.IDX.get("exhibitor_id"));
		mDescrition = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("description")));
		// The x and y doubles are passed to MapDataHelper.createPixelCoordinate, and its result,
		// not the raw column pair, is what mCoordinate holds.
		mCoordinate = MapDataHelper.createPixelCoordinate(cursor.getDouble(ProductTable.DomainObjectCursor.IDX.get("x")), cursor.getDouble(ProductTable.DomainObjectCursor.IDX.get("y")));
		// The floor is read with getInt and widened to the float mLevel, so any fractional part in
		// the column is lost before widening.
		mLevel = cursor.getInt(ProductTable.DomainObjectCursor.IDX.get("floor"));
		mProductCategory = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("product_categories")));
		// The three product flags stay as strings, not booleans, so callers compare the text
		// themselves.
		mProductIsNew = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("product_is_new")));
		mProductIsExhibited = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("product_is_exhibited")));
		mProductIsSpecialOffer = FormatHelper.handleLineBreakAndNull(cursor.getString(ProductTable.DomainObjectCursor.IDX.get("product_is_special_offer")));
		mBoothID = cursor.getLong(ProductTable.DomainObjectCursor.IDX.get("booth_id"));
	}
}
