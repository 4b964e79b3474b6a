/*
 * Holds one area row and fills it from a cursor. Column positions come from
 * AreaTable.DomainObjectCursor.IDX by name. Name, description and label pass through
 * FormatHelper.handleLineBreakAndNull, while legacy id, type, hierarchy and checksum are copied as
 * stored.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.database.schema.AreaTable;

public class Area extends DomainObject {
	
	public long mID;
	public String mName;
	public String mDescription;
	public String mLegacyid;
	public String mLabel;
	public String mType;
	public String mHierarchy;
	public String mMd5checksum;
	
	@Override
	public void setValuesFromCursor(Cursor cursor) {
		// Positions come from the IDX table, not from the cursor's own column names, so the cursor
		// must use the projection that IDX describes or wrong columns are read.
		mID = cursor.getLong(AreaTable.DomainObjectCursor.IDX.get("_id"));
		mName = FormatHelper.handleLineBreakAndNull(cursor.getString(AreaTable.DomainObjectCursor.IDX.get("name")));
		mDescription = FormatHelper.handleLineBreakAndNull(cursor.getString(AreaTable.DomainObjectCursor.IDX.get("description")));
		mLabel = FormatHelper.handleLineBreakAndNull(cursor.getString(AreaTable.DomainObjectCursor.IDX.get("label")));
		mLegacyid = cursor.getString(AreaTable.DomainObjectCursor.IDX.get("legacyid"));
		mType = cursor.getString(AreaTable.DomainObjectCursor.IDX.get("type"));
		mHierarchy = cursor.getString(AreaTable.DomainObjectCursor.IDX.get("hierarchy"));
		mMd5checksum = cursor.getString(AreaTable.DomainObjectCursor.IDX.get("md5checksum"));
		
	}
	
	@Override
	public String toString() {
		// Debug string that lists every field, separated by slashes.
		return "mID:" + mID + "  / mName:" + mName + "  / mDescription:" + mDescription +"  / mLegacyid:" + mLegacyid 
				+ "  / mLabel:" + mLabel + "  / mType:" + mType + "  / mHierarchy:" + mHierarchy + "  / mMd5checksum:" + mMd5checksum + " ";
	}
}
