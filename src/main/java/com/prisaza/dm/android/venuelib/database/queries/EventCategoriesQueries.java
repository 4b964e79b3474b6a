/*
 * Lists every event category from event_types, ordered by label with the localized collation that
 * CursorListQueries adds after ORDER BY.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.schema.EventCategoriesTable;

public class EventCategoriesQueries {

    public static Cursor getAllEventCategories(ISQLiteDatabase db) {
        return CursorListQueries.getAllOrderByNoCase(db, "event_types",
                EventCategoriesTable.AllCursor.COL, "label");
    }
}
