package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The base class for all domain objects.
 */
public abstract class DomainObject {
    /** Contains the values for any user defined columns. */
    private Map<String, String> customColumns;

    /**
     * Initializes the columns for the user defined columns.
     * The content is not set when this method is called.
     *
     * @param campos
     *            A set of the names of user defined columns.
     */
    public void setCustomColumns(String[] campos) {
        // A null array leaves the map as it was, which may still be null; get() then returns null
        // for every key.
        if (campos == null) {
            // there are no user defined columns
            return;
        }

        // The map is created only once, so a second call adds names to the existing ones instead
        // of replacing them. The capacity is twice the column count, e.g. 10 names give 20, which
        // HashMap rounds up to 32, so the default load factor never forces a resize while filling.
        if (this.customColumns == null) {
            // -> number of columns * 2 for user columns
            customColumns = new HashMap<String, String>(campos.length * 2);
        }

        // Duplicate names collapse into one key, and a name that is already present has its loaded
        // value reset to null.
        for (int i = 0; i < campos.length; i++) {
            // Add a map entry key = column name, value is null until someone
            // calls set values from cursor!
            customColumns.put(campos[i], null);
        }
    }

    /**
     * Initializes the columns for the user defined columns. The content is not
     * set when this method is called.
     *
     * @param arrayID
     *            The resource id of the array of user defined fields
     */
    public void setCustomColumns(int arrayID) {
        String[] campos;
        try {
            // Any failure here, such as an unknown resource id, leaves the columns unchanged.
            campos = VenueApp.getAppContext().getResources().getStringArray(arrayID);
        } catch (Exception exception) {
            // Setting the custom columns is optional, so in any error case
            // we do nothing
            return;
        }
        setCustomColumns(campos);
    }

    /**
     * @param key
     *            the columns name
     * @return this columns value; null if the column does not exists
     */
    public String get(String key) {
        // Returns null alike for an unknown column, a column not loaded yet and a stored null
        // value.
        String value = null;
        if (customColumns != null) {
            if (customColumns.containsKey(key)) {
                value = customColumns.get(key);
            }
        }
        return value;
    }

    /**
     * Reads the contend of the user defined columns from the cursor.
     *
     * @param cursor
     *            The cursor with the result of a query.
     */
    protected void setMapValuesFromCursor(Cursor cursor) {
        // The field is replaced by the result, so a null or empty cursor sets it to null and drops
        // the column names; later loads read nothing until setCustomColumns is called again.
        customColumns = setMapValuesFromCursor(cursor, customColumns);
    }

    /**
     * Reads the contend of the user defined columns from the cursor.
     *
     * @param cursor
     *            The cursor with the result of a query.
     * @param columns
     *            The map with the columns that should be loaded from the
     *            cursor.
     * @return The map with the results, or null if there are no columns or
     *         the cursor is empty.
     */
    private static Map<String, String> setMapValuesFromCursor(Cursor cursor, Map<String, String> columns) {
        Map<String, String> result = null;

        // set the values from the database if there are columns and the
        // cursor has a row
        if (columns != null && !columns.isEmpty()) {
            // moveToFirst repositions the cursor, so custom values always come from the first row,
            // whatever row the caller was on. Nothing is moved when there are no columns.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex;
                String category;
                // The result is the same map, filled in place. Changing the values of existing
                // keys during the iteration is allowed; adding or removing keys would not be.
                result = columns;
                // update the values for all user defined columns found in
                // the cursor
                for (Map.Entry<String, String> entry : columns.entrySet()) {
                    category = entry.getKey();
                    columnIndex = cursor.getColumnIndex(category);
                    // A column missing from the cursor keeps its previous value.
                    if (columnIndex == -1) {
                        Logs.e("Column " + category + " is not in the table!");
                        continue;
                    }
                    result.put(category, cursor.getString(columnIndex));
                }
            }
        }

        return result;
    }

    /**
     * Loads the data for the object from the cursor.
     *
     * @param cursor
     *            The cursor with the result of a query.
     */
    public abstract void setValuesFromCursor(Cursor cursor);

    // -------------------------------------------------------------------
    // READING VALUES FROM TABLES --- BEGIN
    // -------------------------------------------------------------------

    /**
     * Gets a table entry.
     *
     * @param cursor
     *            The cursor where the values are taken from.
     * @param columnName
     *            The column name to identify the column.
     * @return The found value or null in case of an error.
     */
    public static String getStringValue(Cursor cursor, String columnName) {
        // getColumnIndex gives -1 for an unknown column. The cursor must be non-null and on a row.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return cursor.getString(columnIndex);
        }
        else {
            return null;
        }
    }

    /**
     * Gets a table entry.
     *
     * @param cursor
     *            The cursor where the values are taken from.
     * @param columnName
     *            The column name to identify the column.
     * @return The found value or 0 in case of an error.
     */
    public static Integer getIntegerValue(Cursor cursor, String columnName) {
        // A missing column yields 0, which cannot be told apart from a stored 0. The same holds
        // for the long, double and float variants below.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return Integer.valueOf(cursor.getInt(columnIndex));
        }
        else {
            return Integer.valueOf(0);
        }
    }

    /**
     * Gets a table entry.
     *
     * @param cursor
     *            The cursor where the values are taken from.
     * @param columnName
     *            The column name to identify the column.
     * @return The found value or 0 in case of an error.
     */
    public static Long getLongValue(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return Long.valueOf(cursor.getLong(columnIndex));
        }
        else {
            return Long.valueOf(0L);
        }
    }

    /**
     * Gets a table entry.
     *
     * @param cursor
     *            The cursor where the values are taken from.
     * @param columnName
     *            The column name to identify the column.
     * @return The found value or 0 in case of an error.
     */
    public static Double getDoubleValue(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return Double.valueOf(cursor.getDouble(columnIndex));
        }
        else {
            return Double.valueOf(0.0d);
        }
    }

    /**
     * Gets a table entry.
     *
     * @param cursor
     *            The cursor where the values are taken from.
     * @param columnName
     *            The column name to identify the column.
     * @return The found value or 0 in case of an error.
     */
    public static Float getFloatValue(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return Float.valueOf(cursor.getFloat(columnIndex));
        }
        else {
            return Float.valueOf(0.0f);
        }
    }
    // -------------------------------------------------------------------
    // READING VALUES FROM TABLES --- END
    // -------------------------------------------------------------------
}
