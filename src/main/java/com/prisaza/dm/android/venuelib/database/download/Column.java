/*
 * Holds one column name read from table metadata; toString returns that bare name.
 */
package com.prisaza.dm.android.venuelib.database.download;

public class Column{
	
		String columnName;
		@Override
		public String toString() {
			return columnName;
		}
}
