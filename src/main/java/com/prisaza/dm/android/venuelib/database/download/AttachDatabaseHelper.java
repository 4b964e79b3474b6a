/*
 * Attaches a second SQLite database file to an open connection under a schema alias, checks
 * whether an alias is currently present, and detaches it again. attachDatabase logs and returns
 * false instead of throwing, while detachDatabase lets any error reach the caller.
 */
package com.prisaza.dm.android.venuelib.database.download;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;

public class AttachDatabaseHelper {

	public static String TAG = "AttachDatabaseHelper";

	public static boolean attachDatabase(ISQLiteDatabase parentDatabase,
			String attachedDatabasePath, String attachedDatabase) {
		boolean success = true;
		try {
			// quotes in the path are doubled so they cannot end the SQL string literal
			String attachSql = "ATTACH DATABASE '" + attachedDatabasePath.replace("'", "''")
					+ "' AS " + attachedDatabase + ";";
			parentDatabase.execSQL(attachSql);
		} catch (Exception e) {
			Logs.e(TAG, "Failed to attach db");
			success = false;
		}
		return success;
	}

	public static boolean isAttached(ISQLiteDatabase parentDatabase,
			String attachedDatabaseName) {
		// A null or closed connection is reported as not attached rather than queried.
		if (parentDatabase == null || !parentDatabase.isOpen())
			return false;
		String sql = "PRAGMA database_list;";
		Cursor cursor = parentDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			if (attachedDatabaseName.equals(cursor.getString(1))) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	public static void detachDatabase(ISQLiteDatabase parentDatabase,
			String attachedDatabase) {
		String attachSql = "DETACH DATABASE '" + attachedDatabase + "';";
		parentDatabase.execSQL(attachSql);
	}
}
