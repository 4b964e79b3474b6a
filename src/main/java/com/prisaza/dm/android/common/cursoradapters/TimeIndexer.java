package com.prisaza.dm.android.common.cursoradapters;

import android.database.Cursor;
import android.widget.SectionIndexer;

/**
 * Section index over an integer HHmm column with fixed time sections. Rows are read on demand
 * and the cursor is left where it was.
 */
public class TimeIndexer implements SectionIndexer {

	private Cursor cursor;
	private int columnIndex;
	private TimeSection[] sections;

	public TimeIndexer(Cursor cursor, int columnIndex, TimeSection[] sections) {
		this.cursor = cursor;
		this.columnIndex = columnIndex;
		this.sections = sections;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * First row at or after the section's time; the row count if there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (sections.length == 0) {
			return 0;
		}
		section = Math.max(0, Math.min(section, sections.length - 1));
		return getPositionForSectionValue(sections[section].value);
	}

	/**
	 * First row whose time is at or after value (HHmm); the row count if there is none.
	 */
	public int getPositionForSectionValue(int value) {
		int count = cursor.getCount();
		int saved = cursor.getPosition();
		int position = 0;
		while (position < count && cursor.moveToPosition(position) && cursor.getInt(columnIndex) < value) {
			position++;
		}
		cursor.moveToPosition(saved);
		return position;
	}

	/**
	 * The last section whose time is not after the row's time; 0 for earlier rows.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int count = cursor.getCount();
		if (count == 0) {
			return 0;
		}
		int saved = cursor.getPosition();
		cursor.moveToPosition(Math.min(position, count - 1));
		int value = cursor.getInt(columnIndex);
		cursor.moveToPosition(saved);
		int section = 0;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].value <= value) {
				section = i;
			}
		}
		return section;
	}
}
