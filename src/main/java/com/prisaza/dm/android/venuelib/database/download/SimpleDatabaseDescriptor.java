package com.prisaza.dm.android.venuelib.database.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a DB
 * 
 */
public class SimpleDatabaseDescriptor {
	/**
	 * Set to an empty list by the constructor and filled by SchemaAnalyzer.
	 */
	List<Table> tables;

	String dbName;
	String language;
	String schemaVersion;
	String dbVersion;

	public SimpleDatabaseDescriptor() {
		this.tables = new ArrayList<Table>();
	}

	/**
	 * Returns number of tables
	 * 
	 * @return Number of tables
	 */
	int getNumTables() {
		return (this.tables == null) ? 0 : this.tables.size();
	}

	/**
	 * Searches for a specific table
	 * 
	 * @param tableName
	 *            Name of to table to find, not case-sensitive
	 * @return The assigned Table-Object
	 */
	public Table getTable(String tableName) {
		// The first case-insensitive match wins; null if none.
		for (Table table : tables) {
			if (table.tableName.equalsIgnoreCase(tableName))
				return table;
		}
		return null;
	}

	@Override
	public String toString() {
		// One field per line with the platform separator; unset fields print as null, and each
		// table is framed by # rules.
		String newline = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append("Database Name:" + dbName).append(newline);
		sb.append("Schema Version:" + schemaVersion).append(newline);
		sb.append("Database Version:" + dbVersion).append(newline);
		sb.append("Language:" + language).append(newline);
		sb.append("Tables size:" + getNumTables()).append(newline);
		for (Table table : tables) {
			sb.append("########################################################").append(newline);
			sb.append(table.toString()).append(newline);
			sb.append("########################################################").append(newline);
		}
		if (tables.size() == 0)
			sb.append("no tables found").append(newline);

		return sb.toString();
	}
}
