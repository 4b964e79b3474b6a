package com.prisaza.dm.android.venuelib.components;

import android.database.Cursor;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.Logs;

/**
 * Builds distance section headers for lists sorted by a cursor column.
 */
public class DistanceSectionHeaderComponent {
	private final static String TAG = "DistanceSectionHeaderComponent";
	
	/**
	 * Returns the display text only on the first row of a run of equal sort values, and null
	 * otherwise. For example, sort values A, A, B give headers on rows 0 and 2.
	 */
	public static String getHeader(Cursor cursor, int sortIndex, int displayIndex) {
		String headerText = null;
		
		if (cursor != null) {
			if (sortIndex == -1 || displayIndex == -1) {
				Logs.e(TAG, "sortIndex or displayIndex not set");
			}
			
			String currentSortValue;
			
			// Current Sort Value
			currentSortValue = getString(cursor, sortIndex);
			headerText = getString(cursor, displayIndex);
			
			if(cursor.getPosition() != 0) {
				// only set the header if the previous to current entry is different
				cursor.moveToPrevious();
				
				String preSortValue = getString(cursor, sortIndex);
				
				// Restores the position so the caller's cursor is left where it was.
				cursor.moveToNext();

				if (preSortValue.compareTo(currentSortValue) == 0) {
					headerText = null;
				}
			}
		}
		return headerText;
	}

	/**
	 * Empty or null values become a single blank, so comparisons never see null and all empty
	 * values group together.
	 */
	private static String getString(Cursor cursor, int index) {
		String result = cursor.getString(index);
		if (TextUtils.isEmpty(result)) {
			// use a blank instead of an empty or missing value
			result = " ";
		}
		
		return result;
	}
}
