/*
 * Holds one bookmark row and the integer codes for its type, status and sync state.
 * setValuesFromCursor fills every field from a cursor, with column positions looked up by name in
 * BookmarkTable.AllCursor.IDX.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.venuelib.database.schema.BookmarkTable;

public class Bookmark extends DomainObject {
	
	public long mId;
	public String mLabel;
	/**
	 * Item types are the *_TYPE codes 0 to 8; ALL (-1) and NO_TYPE (-2) lie outside that range.
	 */
	public int mType;
	public String mLegacyId;
	public String mMemo;
	/**
	 * Defaults to 0, which matches none of the STATUS_ codes (1 to 3) until a cursor or caller
	 * sets it.
	 */
	public int mStatus = 0;
	/**
	 * Defaults to 0, the same value as NEVER_SYNCHRONIZED.
	 */
	public int mSynchronized = 0;
	
	public static final int EXHIBITOR_TYPE = 0;
	public static final int PRODUCT_TYPE = 1;
	public static final int EVENT_TYPE = 2;
	public static final int JOB_TYPE = 3;
	public static final int TALK_TYPE = 4;
	public static final int SESSION_TYPE = 5;
	public static final int SPEAKER_TYPE = 6;
	public static final int LIBRARY_ENTRY_TYPE = 7;
	public static final int TOUR_TYPE = 8;
	public static final int ALL = -1;
	
	public static final int STATUS_VISITED = 3;
	public static final int STATUS_BOOKMARK = 2;
	public static final int STATUS_DELETE = 1;
	
	
	public static final int SYNCHRONIZED = 2;
	public static final int NOT_SYNCHRONIZED = 1;
	public static final int NEVER_SYNCHRONIZED = 0;
	
	public static final int NO_TYPE = -2;
	
	@Override
	public String toString() {
		// Shows the class name, label, type code and legacy id, labelled as value.
		return this.getClass().getName() + " label:" + mLabel + " type:" + mType + " value:" + mLegacyId;
	}
	
	@Override
	public void setValuesFromCursor(Cursor cursor) {
		// Positions come from the IDX table, so the cursor must use the matching projection.
		mId = cursor.getLong(BookmarkTable.AllCursor.IDX.get("_id"));
		mLegacyId = cursor.getString(BookmarkTable.AllCursor.IDX.get("legacyId"));
		mLabel = cursor.getString(BookmarkTable.AllCursor.IDX.get("label"));
		mType = cursor.getInt(BookmarkTable.AllCursor.IDX.get("type"));
		mStatus = cursor.getInt(BookmarkTable.AllCursor.IDX.get("status"));
		mSynchronized = cursor.getInt(BookmarkTable.AllCursor.IDX.get("synchronized"));
		mMemo = cursor.getString(BookmarkTable.AllCursor.IDX.get("memo"));
	}
	
}
