/*
 * Names the library_entries table and its columns as constants, with no queries or position maps.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public final class LibraryEntryTable {
    public static final String TABLE_NAME = "library_entries";
    /**
     * The key column here is id, not the _id used by the other tables in this package, so SQL that
     * needs an _id result column must alias it.
     */
    public static final String PRIMARY_KEY = "id";

    public interface Col {
        public static final String LEGACY_ID = "legacyid";
        public static final String TITLE = "title";
        public static final String CATEGORY = "category";
        public static final String AUTHORS = "authors";
        public static final String INSTITUTIONS = "institutions";
        public static final String SYMPOSIUM = "symposium";
        public static final String DESCRIPTION = "description";
        public static final String KEYWORDS = "keywords";
        public static final String SEARCHTEXT = "searchtext";
        public static final String SORTTEXT = "sorttext";
    }
}
