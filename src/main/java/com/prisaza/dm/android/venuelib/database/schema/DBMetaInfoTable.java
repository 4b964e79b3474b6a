/*
 * Describes the dbmetainfo table and one query that reads its five columns, with IDX giving each
 * column's cursor position in that query.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DBMetaInfoTable {

	public static final String TABLE_NAME = "dbmetainfo";

	public interface Col {
		public static final String DB_NAME = "dbname";
		public static final String DB_SCHEMA_VERSION = "dbschemaversion";
		public static final String DB_VERSION = "dbversion";
		public static final String FLAG = "flag";
		public static final String LANGUAGE = "language";
	}

	public interface DomainObjectCursor {
		/**
		 * The query has no WHERE clause, so it returns every row of the table; the SELECT order
		 * fixes the IDX positions 0 to 4.
		 */
		public static final String QUERY = "SELECT " + DBMetaInfoTable.Col.DB_NAME + ","
				+ DBMetaInfoTable.Col.DB_SCHEMA_VERSION + "," + DBMetaInfoTable.Col.DB_VERSION + ","
				+ DBMetaInfoTable.Col.FLAG + "," + DBMetaInfoTable.Col.LANGUAGE + " FROM " + TABLE_NAME;

		/**
		 * Keys are the plain column names, in the same order as the SELECT list.
		 */
		public static final Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {

			private static final long serialVersionUID = 1L;
			{
				put(DBMetaInfoTable.Col.DB_NAME, 0);
				put(DBMetaInfoTable.Col.DB_SCHEMA_VERSION, 1);
				put(DBMetaInfoTable.Col.DB_VERSION, 2);
				put(DBMetaInfoTable.Col.FLAG, 3);
				put(DBMetaInfoTable.Col.LANGUAGE, 4);

			}
		});

	}
}
