/*
 * Builds SQL SELECT strings for list screens, runs them through the query and rawQuery helpers
 * inherited from VenueStatements, and returns the open Cursor to the caller. Several public
 * methods first pass the column list through getColumnsWithAliases. Each then hands columns,
 * table, order column, limit, distinct flag, WHERE columns and offset down a chain of private
 * getQueryString overloads. That chain ends in one builder that fills a fixed template and, on
 * every path here, adds a localized collation after ORDER BY. WHERE values are mostly bound
 * through '?' placeholders, but the full-text and nearby helpers write some values straight into
 * the SQL text.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.text.TextUtils;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.StringUtil;

import java.util.Map;

public class CursorListQueries extends VenueStatements {

    /**
     * Passes null for both the selection and its arguments, so the listed columns are requested
     * for every row.
     */
    public static Cursor fetchAll(ISQLiteDatabase db, String tableName, String[] columnNames) {
        return query(db, tableName, columnNames, null, null);
    }

    public static Cursor getAllOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String orderByColumn) {
        // With columns {"a","b"}, table "t" and order "name", this yields "SELECT a,b FROM t ORDER
        // BY name COLLATE  LOCALIZED ". No WHERE, LIMIT or OFFSET is added because those arguments
        // are null.
        String query = getQueryString(columnNames, tableName, orderByColumn, null, false, null);

        return rawQuery(db, query);
    }

    public static Cursor getAllDistinctOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String orderByColumn) {
        // Same as the plain version but with DISTINCT, giving "SELECT DISTINCT  a,b FROM t ...".
        // Duplicates are judged on the selected columns only.
        String query = getQueryString(columnNames, tableName, orderByColumn, null, true, null);

        return rawQuery(db, query);
    }

    public static Cursor getAllOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String orderByColumn, final Map<String, String> ALIAS_STRINGS) {
        // Aliases are applied before the columns are joined, so the SELECT text uses the aliased
        // forms. orderByColumn is passed through unchanged.
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);
        String query = getQueryString(columnNames, tableName, orderByColumn, null, false, null);

        return rawQuery(db, query);
    }

    public static Cursor getAllDistinctOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String orderByColumn, final Map<String, String> ALIAS_STRINGS,
            int limit) {
        // This overload uses offset 0, which still emits " OFFSET 0". Call the seven-argument form
        // with a null offset to leave OFFSET out.
        return getAllDistinctOrderByNoCase(db, tableName, columnNames, orderByColumn, ALIAS_STRINGS, limit, 0);
    }

    public static Cursor getAllDistinctOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String orderByColumn, final Map<String, String> ALIAS_STRINGS,
            int limit, Integer offset) {
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);
        // limit is converted to text, so LIMIT is always emitted here. For example, limit 20 with
        // offset 40 ends the query with "COLLATE  LOCALIZED  LIMIT 20 OFFSET 40", which is the
        // third page of 20.
        String query = getQueryString(columnNames, tableName, orderByColumn, String.valueOf(limit), true, offset);

        return rawQuery(db, query);
    }

    public static Cursor getAllBySelectionOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String columnName, String columnValue, String orderByColumn) {
        // Produces a single " WHERE column=?" term, and columnValue becomes its only bound
        // argument rather than being written into the SQL text.
        String query = getQueryStringWithEqualsOperator(columnNames, tableName, orderByColumn, null, false, columnName, null);
        String[] selectionArgs = {columnValue};

        return rawQuery(db, query, selectionArgs);
    }

    public static Cursor getAllBySelectionsOrderByNoCase(ISQLiteDatabase db, String tableName,
                                                        String[] columnNames, String[] columnName, String[] columnValue, String orderByColumn) {
        // Names and values are matched by position. {"a","b"} with {"1","2"} gives " WHERE a=? AND
        // b=?" bound to 1 and 2, so both arrays must have the same length and order. A null or
        // empty name array drops the WHERE clause.
        String query = getQueryString(columnNames, tableName, orderByColumn, null, false, columnName, "=", null, true);

        return rawQuery(db, query, columnValue);
    }

    public static Cursor getAllBySelection(ISQLiteDatabase db, String tableName,
            String[] columnNames, String columnName, String columnValue, String orderByColumn) {
        // Builds exactly the same SQL as getAllBySelectionOrderByNoCase, including the localized
        // collation after ORDER BY.
        String query = getQueryStringWithEqualsOperator(columnNames, tableName, orderByColumn, null, false, columnName, null);
        String[] selectionArgs = {columnValue};

        return rawQuery(db, query, selectionArgs);
    }

    public static Cursor getAllBySelectionOrderByNoCase(ISQLiteDatabase db, String tableName,
            String[] columnNames, String columnName, String columnValue, String orderByColumn,
            final Map<String, String> ALIAS_STRINGS) {
        // Only the selected columns are aliased. columnName in the WHERE term is used as given.
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);

        return getAllBySelectionOrderByNoCase(db, tableName, columnNames, columnName, columnValue, orderByColumn);
    }

    public static Cursor getAllByNotInSelection(ISQLiteDatabase db, String tableName,
            String[] columnNames, String columnName, String columnValue, String orderByColumn,
            final Map<String, String> ALIAS_STRINGS, String limit) {
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);
        // Uses "!=" as the operator, giving " WHERE column!=?". limit is a string here and is
        // omitted when null. In SQL a row whose column is NULL does not satisfy "!=", so such rows
        // are left out.
        String query = getQueryString(columnNames, tableName, orderByColumn, limit, false, columnName, "!=", null);
        String[] selectionArgs = {columnValue};

        return rawQuery(db, query, selectionArgs);
    }

    public static Cursor getAllWithWhereClause(ISQLiteDatabase db, String tableName,
            String[] columnNames, String selection, String[] selectionArgs,
            String orderByColumn, final Map<String, String> ALIAS_STRINGS) {
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);
        // selection and selectionArgs pass through as given. Unlike the string-built queries, this
        // method appends no collation to orderByColumn.
        return query(db, tableName, columnNames, selection, selectionArgs, orderByColumn);
    }

    public static Cursor getAllFromFTSTableBySelections(ISQLiteDatabase db,
            String tableName, String[] columnNames, final Map<String, String> ALIAS_STRINGS,
            Map<String, String> columnNameValueMap, String orderByColumn) {
        columnNames = getColumnsWithAliases(columnNames, ALIAS_STRINGS);

        // The selection text carries its values inline, so query is called without selection
        // arguments.
        String selection = getFulltextSelectionString(tableName, columnNameValueMap);

        return query(db, tableName, columnNames, selection,
                orderByColumn);
    }

    // Builds "column LIKE 'value' AND ..." for every ';'-separated value of every column
    private static String getFulltextSelectionString(String tableName,
            Map<String, String> columnNameValueMap) {
        // arg_counter counts terms across all columns, so " AND " goes before every term except
        // the first. {"searchtext": "%rock band%;live"} gives "searchtext LIKE '%rock%band%' AND
        // searchtext LIKE 'live'". An empty map yields an empty string.
        int arg_counter = 0;
        StringBuilder selection = new StringBuilder();
        for (String columnName : columnNameValueMap.keySet()) {
            // A null map value throws here. split drops trailing empty strings, so "a;" yields one
            // term, while "a;;b" yields an empty middle term, LIKE ''.
            String[] columnValues = columnNameValueMap.get(columnName).split(";");
            for (int i = 0; i < columnValues.length; i++) {
                if(arg_counter++ > 0)
                    selection.append(" AND ");

                // remove all apostrophes
                columnValues[i] = columnValues[i].replaceAll("[']","");

                // replace all white spaces
                columnValues[i] = columnValues[i].replaceAll(" ","%");

                // Apostrophes were stripped above because each value is placed between single
                // quotes in the SQL text.
                selection = selection.append(columnName).append(" LIKE ").append("'" + columnValues[i] + "'");
            }
        }
        if (arg_counter > 0) {
            selection.append("");
        }
        return selection.toString();
    }




    public static Cursor getAllFromTableNearBy(ISQLiteDatabase db, String tableName,
            String[] columnNames, float x_value, float y_value, float floor, float maxDistance, String orderByColumn) {

        // maxDistance is the side of a square centred on the point, so each axis extends half of
        // it either way. x 10, y 20, maxDistance 4 binds 8.0, 12.0, 18.0 and 22.0.
        float distance = maxDistance / 2;

        String[] selectionArgs = new String[4];
        selectionArgs[0] = String.valueOf(x_value-distance);
        selectionArgs[1] = String.valueOf(x_value+distance);
        selectionArgs[2] = String.valueOf(y_value-distance);
        selectionArgs[3] = String.valueOf(y_value+distance);

        // floor is inlined as a float, so floor 2 becomes "floor = 2.0". BETWEEN includes both
        // ends. ORDER BY is always appended here, with no collation.
        String query = "SELECT " + StringUtil.arrayToString(columnNames, ",") + " FROM " + tableName +
                " WHERE " + "x BETWEEN ? AND ? AND y BETWEEN ? AND ? AND floor = "+ floor + " ORDER BY " + orderByColumn;

        return rawQuery(db, query, selectionArgs);

    }

    public static Cursor getAllBySelection(ISQLiteDatabase db, String tableName, String[] columnNames, String selection, String[] selectionArgs, String orderby) {
        // The caller writes the WHERE expression and supplies its arguments; both go unchanged to
        // the inherited query helper.
        return query(db, tableName, columnNames, selection, selectionArgs, orderby);
    }


    private static String getQueryString(String[] columnNames, String tableName,
            String orderByColumn, String limit, boolean distinct, Integer offset) {
        // No WHERE column: the null selection reaches getSelectionString, which returns null, and
        // the builder then inserts an empty string.
        return getQueryStringWithEqualsOperator(columnNames, tableName, orderByColumn, limit, distinct, null, offset);
    }

    private static String getQueryStringWithEqualsOperator(String[] columnNames, String tableName,
            String orderByColumn, String limit, boolean distinct, String where_selection, Integer offset) {
        // Fixes the operator to "=". The next overload decides whether a WHERE clause exists and
        // turns collation on.
        return getQueryString(columnNames, tableName, orderByColumn, limit, distinct, where_selection, "=", offset);
    }

    private static String getQueryString(String[] columnNames, String tableName,
            String orderByColumn, String limit, boolean distinct, String where_selection,
            String where_operator, Integer offset) {
        // Wraps a single WHERE column into a one-element array. Both branches pass collateNoCase
        // true, so any ORDER BY built along this path gets " COLLATE  LOCALIZED ".
        if(where_selection != null) {
            return getQueryString(columnNames, tableName, orderByColumn, limit, distinct, new String[]{where_selection}, where_operator, offset, true);
        } else {
            return getQueryString(columnNames, tableName, orderByColumn, limit, distinct, null, where_operator, offset, true);
        }
    }

    private static String getQueryString(String[] columnNames, String tableName,
            String orderByColumn, String limit, boolean distinct, String[] where_selections,
            String where_operator, Integer offset, boolean collateNoCase) {
        // Each placeholder occurs once and is replaced by the value at the same index in the
        // replacement array, so the two arrays must keep the same order and length.
        String queryTemplate = "SELECT<distinct> <columns> FROM <table><where-clause><order><nocase><limit><offset>";
        String[] placeholders = new String[]{"<distinct>", "<columns>", "<table>", "<where-clause>", "<order>", "<nocase>", "<limit>", "<offset>"};
        String whereSelection = getSelectionString(where_selections, where_operator);
        String distinctStr = distinct ? " DISTINCT " : "";

        // Collation text is added only when orderByColumn is non-null and collateNoCase is set.
        // TextUtils.replace returns a CharSequence, hence the toString.
        return TextUtils.replace(queryTemplate, placeholders,
                new String[]{distinctStr, TextUtils.join(",", columnNames), tableName, (whereSelection == null ? "" : whereSelection),
                orderByColumn != null ? " ORDER BY " + orderByColumn : "",
                (orderByColumn != null & collateNoCase) ? " COLLATE  LOCALIZED " : "",
                        (limit != null ? " LIMIT " + limit : ""),
                        (offset != null ? " OFFSET " + offset : "")
        }).toString();
    }

    private static String getSelectionString(String[] selection_args, String operator) {
        String selection = null;
        // Null or empty input returns null, meaning no WHERE clause. Otherwise {"a","b"} with "="
        // gives " WHERE a=? AND b=?", one placeholder per column in array order.
        if(selection_args != null && selection_args.length > 0) {
            StringBuilder select = new StringBuilder();
            select.append(" WHERE ");

            int count = 0;
            for(String arg : selection_args) {
                select.append(arg + operator + "?");
                if (count < selection_args.length - 1) select.append(" AND ");
                count++;
            }
            selection = select.toString();
        }

        return selection;
    }
}
