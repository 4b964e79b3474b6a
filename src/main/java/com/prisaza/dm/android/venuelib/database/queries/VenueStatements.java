/*
 * Static wrappers around ISQLiteDatabase for queries, raw queries, inserts, updates and deletes.
 * Each wrapper runs the call in a try block, logs the wall-clock time it took, and on a corrupt
 * database, a NullPointerException, an SQLException or a DatabaseException logs the error and
 * returns a neutral value instead of throwing: null for a cursor, -1 for an insert, 0 for update
 * and delete counts. Callers therefore have to check cursors for null. Helpers build placeholder
 * lists, aliased column lists and joined strings from cursors, and rawQueryWithOrderBy writes a
 * sort column into SQL that has a placeholder.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteStatement;

import com.prisaza.dm.android.common.database.DatabaseException;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VenueStatements {

	private static final String TAG = "VenueStatements";

	// placeholders in queries that are replaced by the order by value
	private static final String ORDER_BY_WITH_QUESTION = "ORDER BY ?";
	/**
	 * The cast form sorts the column numerically, so "10" comes after "9" rather than before it.
	 */
	private static final String ORDER_BY_CAST_WITH_QUESTION = "ORDER BY CAST(? AS NUMBER)";

	/**
	 * The %s is filled with the caller's orderBy text, which is written into the SQL itself.
	 */
	private static final String ORDER_BY = "ORDER BY %s";
	private static final String ORDER_BY_CAST = "ORDER BY CAST(%s AS NUMBER)";

	public static Cursor rawQuery(ISQLiteDatabase db, String sql) {
		return rawQuery(db, sql, null);
	}

	public static Cursor query(ISQLiteDatabase db, String tableName,
			String[] columns, String selection, String orderBy) {
		return query(db,tableName,columns,selection,null,orderBy);
	}

	/**
	 * An exception type not listed below still reaches the caller.
	 */
	public static Cursor query(ISQLiteDatabase db, String tableName,
			String[] columns, String selection, String[] selectionArgs, String orderBy) {
		try {
			long start = System.currentTimeMillis();
			final Cursor result = db.query(tableName, columns, selection,selectionArgs, null, null, orderBy);
			logTime( "Query: " + tableName + " (" + StringUtil.arrayToString(columns, ",") + ")" + " " + selection +
					" Args:" + StringUtil.arrayToString(selectionArgs, ",") +
					" order:" + orderBy , start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return null;
	}

	/**
	 * Only this overload also sets the "database_corrupt" preference on corruption. It does not
	 * catch DatabaseException.
	 */
	public static Cursor query(ISQLiteDatabase db, String tableName,
			String[] columns, String selection, String[] selectionArgs, String orderBy, String groupBy) {
		try {
			long start = System.currentTimeMillis();
			final Cursor result = db.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy);
			logTime( "Query: " + tableName + " (" + StringUtil.arrayToString(columns, ",")
					+ ") " + selection + " order:" + orderBy, start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
			PropertyManager.getInstance().setBoolean("database_corrupt", true);
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		}
		return null;
	}

	/**
	 * A null cursor from db.rawQuery makes getCount throw NullPointerException, which is logged as
	 * "database is null" and leads to a null return.
	 */
	@Deprecated
	public static Cursor rawQuery(ISQLiteDatabase db, String sql,
			String[] selectionArgs) {
		try {
			long start = System.currentTimeMillis();
			Logs.d(TAG,"query:" + sql + ", strings:" + StringUtil.arrayToString(selectionArgs, ","));
			final Cursor result = db.rawQuery(sql, selectionArgs);
			// getCount makes the query run here, so the logged time includes reading the rows.
			logTime("RawQuery: count:" + result.getCount() + " ", start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return null;
	}

	public static Cursor rawQueryWithOrderBy(ISQLiteDatabase db, String sql,
			String[] selectionArgs, String orderBy) {
		try {
			// The placeholder is searched in any case, but the statement runs as written, so string
			// literals and identifiers keep their case under every locale.
			String sqlString = sql;
			// LITERAL keeps "?" and the parentheses from acting as regex symbols. CASE_INSENSITIVE
			// also finds "order by ?".
			Matcher plain = Pattern.compile(ORDER_BY_WITH_QUESTION, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(sql);
			// The two placeholders cannot both match the same text: after "ORDER BY " the plain
			// form needs "?" and the cast form needs "C".
			Matcher cast = Pattern.compile(ORDER_BY_CAST_WITH_QUESTION, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(sql);
			// The plain form is tried first, and only one form is replaced. For example, "...
			// order by ?" with orderBy "name" becomes "... ORDER BY name". SQL with neither
			// placeholder runs unchanged.
			if ( plain.find() ) {
				// A bound ? after ORDER BY would sort by a constant value, so the column name goes
				// into the text. quoteReplacement keeps a "$" or "\" in orderBy literal.
				sqlString = plain.replaceAll(Matcher.quoteReplacement(String.format( ORDER_BY, orderBy)));
			} else if ( cast.find() ) {
				sqlString = cast.replaceAll(Matcher.quoteReplacement(String.format( ORDER_BY_CAST, orderBy)));
			}
			long start = System.currentTimeMillis();
			Logs.d(TAG,"query:" + sqlString + ", strings:" + StringUtil.arrayToString(selectionArgs, ",") + ", " + orderBy);
			final Cursor result = db.rawQuery(sqlString, selectionArgs);
			logTime("RawQuery: count:" + result.getCount() + " ", start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return null;
	}

	/**
	 * -1 is both the failure value returned here and the value SQLiteStatement.executeInsert
	 * returns when no row is inserted.
	 */
	public static long executeInsert(SQLiteStatement statement) {
		try {
			long start = System.currentTimeMillis();
			long result = statement.executeInsert();
			logTime( "Insert: " + statement, start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return -1;
	}

	/**
	 * Unlike the other wrappers this one logs no timing. 0 means either that no row matched or
	 * that the update failed.
	 */
	public static int executeUpdate(ISQLiteDatabase db, String tableName,ContentValues contentValues, String where, String[] whereArgs) {
		try {
			return db.update(tableName, contentValues, where,whereArgs);
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return 0;
	}

	public static int executeDelete(ISQLiteDatabase db, String tableName, String whereClause, String[] whereArgs) {
		try {
			long start = System.currentTimeMillis();
			int result = db.delete(tableName, whereClause, whereArgs);
			logTime( tableName + " " + whereClause, start);
			return result;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG, "database is null");
		} catch (SQLException e) {
			Logs.e(TAG, "sql exception" + e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG, "database exception" + e.getMessage());
		}
		return 0;
	}

	/**
	 * Each column found in aliases becomes "expression AS column". For example, {"name","x"} with
	 * "name"→"t.title" gives {"t.title AS name","x"}. Null aliases return the same array.
	 */
	public static String[] getColumnsWithAliases(String[] columns, Map<String, String> aliases) {
		if (aliases != null) {
			final String[] newCol = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (aliases.get(columns[i]) != null) {
					newCol[i] = aliases.get(columns[i]) + " AS " + columns[i];
				} else {
					newCol[i] = columns[i];
				}
			}
			return newCol;
		} else {
			return columns;
		}
	}

	/**
	 * Measures wall-clock milliseconds, unlike the CPU time used by VenueSQLiteQueryBuilder.
	 */
	private static void logTime(String message, long start) {
		Logs.d(TAG,"SQL Time:" + (System.currentTimeMillis() - start) + " ms > " + message);
	}

	/**
	 * For example, 3 gives "?,?,?". Zero or a negative number still gives a single "?".
	 */
	public static String getQuestionMarks(int number) {
		final StringBuilder result = new StringBuilder();
		result.append("?");
		for(int i = 1; i < number; i++ ) {
			result.append(",?");
		}
		return result.toString();
	}

	/**
	 * For example, rows a and b with "," and quote true give "'a','b'". An empty cursor gives "".
	 * The cursor is left past its last row and is not closed.
	 */
	public static String cursorToString(Cursor cursor, String splitValue, boolean quote, int colIndex) {
		final StringBuilder result = new StringBuilder();
		if (cursor.moveToFirst()) {
			result.append(quoteString(quote, cursor.getString(colIndex)));
			while (cursor.moveToNext()) {
				result.append(splitValue).append(quoteString(quote, cursor.getString(colIndex)));
			}
		}
		return result.toString();
	}

	private static String quoteString(boolean quote, final String input) {
		String result = input;
		if (quote) {
			// A null value with quoting on becomes the text 'null' by string concatenation.
			result = "'" + input + "'";;
		}
		return result;
	}
}
