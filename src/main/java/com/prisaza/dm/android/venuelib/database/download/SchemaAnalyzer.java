package com.prisaza.dm.android.venuelib.database.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;

/**
 * Retrieves and stores the DB-scheme of a database
 */
public class SchemaAnalyzer {
	/**
	 * If the meta flag is set, the meta info from dbmetainfo is read first.
	 * Then the table information of the database is collected.
	 */

	public static SimpleDatabaseDescriptor getDbScheme(ISQLiteDatabase db, boolean queryMetaInfo) {
		SimpleDatabaseDescriptor dbDescriptor = new SimpleDatabaseDescriptor();
		if (queryMetaInfo) {
			dbDescriptor = getMetaInfo(db, dbDescriptor);
		}

		dbDescriptor = addTables(db, dbDescriptor);

		return dbDescriptor;
	}

	/**
	 * Stores the given tables of a db in Database-Object.
	 */

	public static SimpleDatabaseDescriptor getDbScheme(ISQLiteDatabase db, String[] tableNames) {
		SimpleDatabaseDescriptor dbDescriptor = new SimpleDatabaseDescriptor();
		String tableList = "";
		if (tableNames != null) {
			// For example {"poi", "it's"} becomes 'poi','it''s', and the trailing comma is then
			// cut.
			for (int i = 0; i < tableNames.length; i++) {
				// quotes in names are doubled so they cannot end the SQL string literal
				tableList = tableList + "'" + tableNames[i].replace("'", "''") + "',";
			}
			if (tableList.length() > 0) {
				tableList = tableList.substring(0, tableList.length() - 1);
			}
		}
		// A null or empty array still yields a valid IN list, so the query runs and only logs.
		if (tableList.length() == 0) {
			tableList = "''";
			Logs.e("SchemaAnalyzer", "No parameter found for querying specific tables.");
		}
		dbDescriptor = addTables(db, dbDescriptor, tableList);

		return dbDescriptor;
	}

	/**
	 * Stores all tables of db (that do not start with sqlite_) in a Database
	 * object
	 */

	private static SimpleDatabaseDescriptor addTables(ISQLiteDatabase db, SimpleDatabaseDescriptor dbDescriptor) {
		// Views and temp objects are included, and results are ordered by name. In LIKE, _ is a
		// wildcard, so any name of sqlite plus one or more characters is skipped.
		String tableSelect = "SELECT name FROM sqlite_master WHERE type IN ('table','view') "
				+ "AND name NOT LIKE 'sqlite_%'  UNION ALL SELECT name FROM sqlite_temp_master "
				+ "WHERE type IN ('table','view') ORDER BY 1 ";

		Cursor curTableSelect = queryDatabase(db, tableSelect);
		// fill tableDescriptors
		while (curTableSelect.moveToNext()) {
			String tableName = curTableSelect.getString(0);
			Table table = new Table();
			table.tableName = tableName;
			table = addColumns(db, table);
			dbDescriptor.tables.add(table);
		}
		curTableSelect.close();

		return dbDescriptor;
	}

	/**
	 * Stores all tables of db (that do not start with sqlite_) in a Database
	 * object Only the tables passed by String[] tableNames are added.
	 */
	private static SimpleDatabaseDescriptor addTables(ISQLiteDatabase db, SimpleDatabaseDescriptor dbDescriptor,
			String tableNames) {
		// The name filter applies only to sqlite_master; every temp table or view is still listed.
		String tableSelect = "SELECT name FROM sqlite_master WHERE type IN ('table','view') "
				+ "AND name NOT LIKE 'sqlite_%' AND name IN (" + tableNames + ") "
				+ " UNION ALL SELECT name FROM sqlite_temp_master "
				+ "WHERE type IN ('table','view') ORDER BY 1 ";

		Cursor curTableSelect = queryDatabase(db, tableSelect);
		// fill tableDescriptors
		while (curTableSelect.moveToNext()) {
			String tableName = curTableSelect.getString(0);
			Table table = new Table();
			table.tableName = tableName;
			table = addColumns(db, table);
			dbDescriptor.tables.add(table);
		}
		curTableSelect.close();

		return dbDescriptor;
	}

	/**
	 * Add schema to referenced table.
	 */

	private static Table addColumns(ISQLiteDatabase db, Table table) {
	    boolean hasMd5ChecksumField = false;
		// Double quotes in the name are doubled so it stays one identifier; column 1 of table_info
		// is the column name.
		String columnSelect = "PRAGMA table_info(\"" + table.tableName.replace("\"", "\"\"") + "\")";
		Cursor curColumnSelect = queryDatabase(db, columnSelect);
		while (curColumnSelect.moveToNext()) {
			Column col = new Column();
			col.columnName = curColumnSelect.getString(1);
			if ("md5checksum".equals(col.columnName)) {
			    hasMd5ChecksumField = true;
			}
			table.columns.add(col);
		}

		table.hasMd5Checksum = hasMd5ChecksumField;
		// A table without md5checksum is still kept; only a warning is logged.
		if (!hasMd5ChecksumField) {
			Logs.e(SchemaAnalyzer.class.getName(), "Warning: Table " + table.tableName
					+ " has missing field md5checksum.");
		}
		
		curColumnSelect.close();
		return table;
	}

	/**
	 * Add db meta info from dbmetainfo
	 */

	private static SimpleDatabaseDescriptor getMetaInfo(ISQLiteDatabase db,
			SimpleDatabaseDescriptor dbDescriptor) {
		Cursor curDBInfoSelect = null;
		try {
			// If dbmetainfo or one of these columns is missing, the SQLiteException is logged and
			// the fields stay null.
			String dbInfoSelect = "SELECT dbschemaversion, dbversion, dbname, language FROM "
					+ "dbmetainfo";
			curDBInfoSelect = queryDatabase(db, dbInfoSelect);
			if (curDBInfoSelect == null) {
				Logs.e("getMetaInfo", "cursor is null");
				return dbDescriptor;
			} else {
				// Only the first row of dbmetainfo is read.
				if (curDBInfoSelect.moveToFirst()) {
					dbDescriptor.schemaVersion = curDBInfoSelect.getString(0);
					dbDescriptor.dbVersion = curDBInfoSelect.getString(1);
					dbDescriptor.dbName = curDBInfoSelect.getString(2);
					dbDescriptor.language = curDBInfoSelect.getString(3);
				}
			}
		} catch (SQLiteException e) {
			Logs.e(SchemaAnalyzer.class.getName(), e.getMessage());
		} finally {
			if (curDBInfoSelect != null) {
				curDBInfoSelect.close();
			}
		}
		return dbDescriptor;
	}

	private static Cursor queryDatabase(ISQLiteDatabase db, String statement) {
		// A null cursor is logged and passed on as is.
		Cursor curDBInfoSelect = db.rawQuery(statement, null);
		if (curDBInfoSelect == null) {
			Logs.e(SchemaAnalyzer.class.getName(), "Failed to query db meta info.");
			curDBInfoSelect = null;
		}
		return curDBInfoSelect;
	}
}
