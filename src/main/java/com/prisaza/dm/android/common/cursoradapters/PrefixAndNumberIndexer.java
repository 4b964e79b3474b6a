package com.prisaza.dm.android.common.cursoradapters;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Section index over a text column. A row's section is its first letter without accents, upper
 * case; texts starting with a digit or another sign share "#", empty texts " ". The sections are
 * those present, in row order, and are read again after setCursor.
 */
public class PrefixAndNumberIndexer implements SectionIndexer {

	private Cursor cursor;
	private int columnIndex;
	private String[] sections;

	public PrefixAndNumberIndexer(Cursor cursor, int columnIndex) {
		this.cursor = cursor;
		this.columnIndex = columnIndex;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		this.sections = null;
	}

	@Override
	public Object[] getSections() {
		if (sections == null) {
			LinkedHashSet<String> found = new LinkedHashSet<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				found.add(getSectionAt(i));
			}
			sections = found.toArray(new String[found.size()]);
		}
		return sections;
	}

	/**
	 * First row of the section.
	 */
	@Override
	public int getPositionForSection(int section) {
		getSections();
		if (sections.length == 0) {
			return 0;
		}
		String wanted = sections[Math.max(0, Math.min(section, sections.length - 1))];
		for (int i = 0; i < cursor.getCount(); i++) {
			if (wanted.equals(getSectionAt(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		getSections();
		int count = cursor.getCount();
		if (count == 0) {
			return 0;
		}
		int section = Arrays.asList(sections).indexOf(getSectionAt(Math.max(0, Math.min(position, count - 1))));
		return Math.max(section, 0);
	}

	private String getSectionAt(int position) {
		int saved = cursor.getPosition();
		cursor.moveToPosition(position);
		String text = cursor.getString(columnIndex);
		cursor.moveToPosition(saved);
		if (TextUtils.isEmpty(text)) {
			return " ";
		}
		char first = Normalizer.normalize(text.substring(0, 1), Normalizer.Form.NFD).charAt(0);
		return Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
	}
}
