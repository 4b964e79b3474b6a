/*
 * Builds a booth from a cursor by looking up each column by name on the cursor itself. It formats
 * the text fields and converts the raw x and y into a pixel coordinate with MapDataHelper.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.graphics.PointF;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Booth extends DomainObject {
	public long mID;
	public String mName;
	public String mAreaName;
	public String mAreaLegacyId;	
	public PointF mCoordinate;
	public Integer mFloor;
	public String mMd5checksum;
	
	
	@Override
	public void setValuesFromCursor(Cursor cursor) {
		
		// geo_id is read as text and parsed, so a non-numeric or null value throws instead of
		// yielding an id.
		mID = Long.valueOf(cursor.getString(cursor.getColumnIndex("geo_id")));
		mName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("poi_name")));
		mAreaName = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("area_name")));		
		mAreaLegacyId = cursor.getString(cursor.getColumnIndex("area_legacyid"));
		mMd5checksum = cursor.getString(cursor.getColumnIndex("md5checksum"));
		
		// Stores the converted pixel point, not the raw database x and y.
		mCoordinate = MapDataHelper.createPixelCoordinate(cursor.getDouble(cursor.getColumnIndex("x")),
				                                          cursor.getDouble(cursor.getColumnIndex("y")));		
		mFloor = cursor.getInt(cursor.getColumnIndex("floor"));	
		
	}
	
	
	
}
