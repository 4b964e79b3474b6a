/*
 * Names the library_entries_ft table, its _id key and five text columns as constants, with no
 * queries.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public final class LibraryEntryFTSTable {
	public static final String TABLE_NAME = "library_entries_ft";
	public static final String PRIMARY_KEY = "_id";

	public interface Col {
		public static final String TITLE = "title";
		public static final String CATEGORY = "category";
		public static final String AUTHORS = "authors";
		public static final String INSTITUTIONS = "institutions";
		public static final String SEARCH_TEXT = "searchtext";
	}
}
