package com.prisaza.dm.android.venuelib.database.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema description of one table: its name and columns.
 */
public class Table {

	public String tableName;

	/** filled by SchemaAnalyzer */
	public List<Column> columns = new ArrayList<Column>();

	/** true if the table has the md5checksum column that diff deletes use */
	public boolean hasMd5Checksum;

	public String getTableName() {
		return tableName;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public int getNumColumns() {
		return columns.size();
	}

	@Override
	public String toString() {
		return "Table:" + tableName + " md5checksum:" + hasMd5Checksum + " Columns:" + columns;
	}
}
