/*
 * Reads the non-empty values of one column, or of the first of several columns, from a table as a
 * String array. It uses CursorListQueries' distinct, case-insensitively ordered query. Each
 * uncached method runs the query, copies column 0 into a list and closes the cursor. The cached
 * variants keep each result in one static soft map shared by every caller. They reuse a stored
 * array for the same table, columns and ordering instead of querying again.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.SoftHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayQueries {

    /**
     * Shared by all cached lookups for the life of the class. An entry stays until the SoftHashMap
     * itself drops it, so later changes to a table are not seen through the cached methods.
     */
    private static SoftHashMap<String, String[]> arrayCache = new SoftHashMap<String, String[]>();

    public static String[] getCachedDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String columnName) {
        return getCachedDistinctOrderedColumnValuesFromTable(db, table, columnName, columnName);
    }

    public static String[] getDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String columnName) {
        return getDistinctOrderedColumnValuesFromTable(db, table, columnName, columnName);
    }

    public static String[] getCachedDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String columnName, String oderBy) {
        // The key is the plain concatenation of table, column and order column: table "events",
        // column "type", order "type" gives "eventstypetype".
        final String MAP_KEY = new StringBuilder(table).append(columnName).append(oderBy).toString();

        if (!arrayCache.containsKey(MAP_KEY)) {
            arrayCache.put(MAP_KEY, getDistinctOrderedColumnValuesFromTable(db, table, columnName, oderBy));
            Logs.d(ArrayQueries.class.getName(), "NO CACHE HIT " + MAP_KEY);
        } else {
            Logs.d(ArrayQueries.class.getName(), "cache hit " + MAP_KEY);
        }
        // The value is read back from the map rather than taken from the put, so the hit and the
        // miss path return the same way.
        return arrayCache.get(MAP_KEY);
    }

    public static String[] getDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String columnName, String oderBy) {
        List<String> list = new ArrayList<String>();
        String[] columns = { String.valueOf(columnName) };
        // Column 0 of this cursor is the single requested column, which is read below.
        Cursor cursor = CursorListQueries.getAllDistinctOrderByNoCase(db, table, columns, oderBy);
        while (cursor.moveToNext()) {
            // Null and empty-string values are left out, so the array can be shorter than the
            // number of distinct rows, and empty when all are blank.
            if (cursor.getString(0) != null && !"".equals(cursor.getString(0))) {
                list.add(cursor.getString(0));
            }
        }
        cursor.close();
        String[] strArr = new String[] {};
        return list.toArray(strArr);
    }

    // Versions mit String[] columnName

    public static String[] getCachedDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String[] columnName) {
        // The first column doubles as the sort column, so the array must hold at least one
        // element.
        return getCachedDistinctOrderedColumnValuesFromTable(db, table, columnName, columnName[0]);
    }

    public static String[] getDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String[] columnName) {
        return getDistinctOrderedColumnValuesFromTable(db, table, columnName, columnName[0]);
    }

    public static String[] getCachedDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String[] columnName, String oderBy) {
        // Arrays.toString makes the key depend on all column names and their order, e.g. table
        // "areas" with {"name","type"} ordered by "name" gives "areas[name, type]name".
        final String MAP_KEY = new StringBuilder(table).append(Arrays.toString(columnName)).append(oderBy).toString();

        if (!arrayCache.containsKey(MAP_KEY)) {
            arrayCache.put(MAP_KEY, getDistinctOrderedColumnValuesFromTable(db, table, columnName, oderBy));
            Logs.d(ArrayQueries.class.getName(), "NO CACHE HIT " + MAP_KEY);
        } else {
            Logs.d(ArrayQueries.class.getName(), "cache hit " + MAP_KEY);
        }
        return arrayCache.get(MAP_KEY);
    }

    public static String[] getDistinctOrderedColumnValuesFromTable(ISQLiteDatabase db, String table, String[] columnName, String oderBy) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = CursorListQueries.getAllDistinctOrderByNoCase(db, table, columnName, oderBy);
        while (cursor.moveToNext()) {
            // Beyond skipping blanks, a row is kept only when its second column reads as integer
            // 0. So this variant expects at least two columns, with a numeric filter column
            // second.
            if (cursor.getString(0) != null && !"".equals(cursor.getString(0)) && cursor.getInt(1) == 0) {
                list.add(cursor.getString(0));
            }
        }
        cursor.close();
        String[] strArr = new String[] {};
        return list.toArray(strArr);
    }

}
