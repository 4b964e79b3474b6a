/*
 * Applies a diff database to a local one. The diff file is first opened on its own to read its
 * table list, then attached under the diffdb alias. Each insert_ table copies its rows into the
 * same-named main table, and each delete_ table removes main rows whose md5checksum it lists. The
 * alias is detached in a finally block once all tables are handled.
 */
package com.prisaza.dm.android.venuelib.database.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;

import java.io.File;
import java.util.List;

public class DiffUpdater {

	public static final String diffDbNamespace = "diffdb";

	public static final String insertTablePrefix = "insert_";

	public static final String deleteTablePrefix = "delete_";

	public static String TAG = "DiffUpdater";


	private ISQLiteDatabase localDatabase;

	public DiffUpdater(ISQLiteDatabase localDatabase, IProgressReceiver progressReceiver) {
		this.localDatabase = localDatabase;

		// set up db for bulk inserting
		setInMemoryMode(localDatabase);

	}

	/**
	 * 
	 * @param pathToDiffDb
	 *            path of the diff database file
	 * @return true if update was applied. false if not
	 */
	public boolean applyDiff(String pathToDiffDb) {
		boolean applied = false;
		if (localDatabase != null && pathToDiffDb != null) {
			// get diff databasescheme
			SimpleDatabaseDescriptor diffDbDescriptor = getDiffDatabaseDescriptor(pathToDiffDb);

			// A null descriptor means the diff file could not be opened, so nothing is attached
			// and false is returned.
			if (diffDbDescriptor == null) {
				return applied;
			}

			// attach diffdb
			AttachDatabaseHelper.attachDatabase(localDatabase, pathToDiffDb, diffDbNamespace);
			try {

			List<Table> tables = diffDbDescriptor.tables;

			// The schema reader sorts table names, so delete_ tables come before insert_ tables
			// and a changed row is removed by its old checksum before its new version is inserted.
			for (Table curTable : tables) {
				String diffTableName = curTable.tableName;
				// The prefixes hold no regex metacharacters, so matches acts as a starts-with
				// test; tables with neither prefix are skipped.
				if (diffTableName.matches(insertTablePrefix + ".*")) {
					handleInsert(diffDbDescriptor, curTable, diffTableName);
				} else if (diffTableName.matches(deleteTablePrefix + ".*")) {
					handleDelete(diffTableName);
				}
			}
			} finally {
				AttachDatabaseHelper.detachDatabase(localDatabase, diffDbNamespace);
			}
			// Reached only when every table was handled without an exception; an exception leaves
			// after the detach and skips this.
			applied = true;
		} else {
			Logs.e("applyDiff", "localDatabase or diffDbPath is null");
		}
		return applied;
	}

	private void handleDelete(String diffTableName) {
		// The prefix is the leading match, so "delete_venue" becomes "venue".
		String tableNameWithoutPrefix = diffTableName.replaceFirst(deleteTablePrefix, "");
		localDatabase.delete("main." + quoteIdentifier(tableNameWithoutPrefix), "md5checksum in (select md5checksum from "
				+ diffDbNamespace + "." + quoteIdentifier(diffTableName) + ")", null);
	}

	private void handleInsert(SimpleDatabaseDescriptor diffDbDescriptor, Table curTable, String diffTableName) {
		String tableNameWithoutPrefix = diffTableName.replaceFirst(insertTablePrefix, "");
		String fieldList = commaSeparatedColumnListOfTable(curTable.columns);
		// The count only sizes ContentValues; it looks up the unprefixed name in the diff schema,
		// so it is 0 when the diff has no such table.
		int numFields = numberOfTableFields(diffDbDescriptor, tableNameWithoutPrefix);
		String selectDiffSql = "select " + fieldList + " from " + diffDbNamespace + "."
				+ quoteIdentifier(diffTableName);

		// Each insert table runs in its own transaction, so an exception rolls back that table's
		// rows while earlier tables stay committed.
		localDatabase.beginTransaction();
		try {
		Cursor selectDiffCursor = localDatabase.rawQuery(selectDiffSql, null);
		while (selectDiffCursor.moveToNext()) {
			insert(tableNameWithoutPrefix, numFields, selectDiffCursor);
		}
		selectDiffCursor.close();
		localDatabase.setTransactionSuccessful();
		} finally {
			localDatabase.endTransaction();
		}
	}
	
	private void insert(String tableNameWithoutPrefix, int numFields, Cursor selectDiffCursor) {
		ContentValues values = new ContentValues(numFields);
		// Keys come from the result column names, which the select list sets to quoted
		// identifiers.
		DatabaseUtils.cursorRowToContentValues(selectDiffCursor, values);

		localDatabase.insert("main." + quoteIdentifier(tableNameWithoutPrefix), null, values);
	}

	private static String quoteIdentifier(String name) {
		// Embedded double quotes are doubled, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public void setInMemoryMode(ISQLiteDatabase database) { 

		// bulk inserting into the disk is very slow, so we put this switch here

		Cursor synchronousCursor = database.rawQuery("PRAGMA synchronous = OFF", null);
		synchronousCursor.close();
		Cursor journalModeCursor = database.rawQuery("PRAGMA journal_mode=MEMORY", null);
		journalModeCursor.close();
	}

	private ISQLiteDatabase openDiffDB(String myPath) {
		ISQLiteDatabase db = null;
		try {
			db = ContentAdapter.openDB(new File(myPath), 0);
		} catch (SQLException ex) {
			Log.e(TAG, "error with path " + myPath + " " + ex.getMessage());
			try {
				if (db != null && db.isOpen()) {
					db.close();
				}
			} catch (Exception ex2) {
			}

			return null;
		}
		setInMemoryMode(db);
		return db;
	}

	private SimpleDatabaseDescriptor getDiffDatabaseDescriptor(String pathToDiffDb) {
		ISQLiteDatabase diffDb = openDiffDB(pathToDiffDb);
		SimpleDatabaseDescriptor dbDescriptor = null;
		if (diffDb == null) {
			Logs.e(TAG, "Failed to open diff db: " + pathToDiffDb + " error: ");
		} else {
			// Passing false skips dbmetainfo; only tables and columns are read.
			dbDescriptor = SchemaAnalyzer.getDbScheme(diffDb, false);
			// The connection is closed because the file is read again through the attach.
			diffDb.close();
		}
		return dbDescriptor;
	}

	private String commaSeparatedColumnListOfTable(List<Column> tableColumns) {
		StringBuilder out = new StringBuilder("");
		for (int i = 0; i < tableColumns.size(); i++) {
			String columnName = tableColumns.get(i).columnName;
			// the result column is named with the quoted identifier so it can be used as insert key
			out.append(quoteIdentifier(columnName)).append(" AS ")
					.append(quoteIdentifier(quoteIdentifier(columnName)));
			if (i < tableColumns.size() - 1) {
				out.append(",");
			}
		}
		return out.toString();
	}
	
	private int numberOfTableFields(SimpleDatabaseDescriptor dbDescriptor, String tableName) {
		for (Table table : dbDescriptor.tables) {
			if (tableName.equals(table.tableName)) {
				return table.getNumColumns();
			}
		}
		// 0 when the table is not found.
		return 0;
	}
}
