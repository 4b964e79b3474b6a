/* Stand-in for SQLCipher's cursor (the library's native part exists only for Android devices): a small working replacement written from its callers. */
package net.sqlcipher.database;

import android.database.AbstractCursor;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds all rows of a JDBC result in memory, each value with the type SQLite gave it
 * (Integer/Long, Double, String, byte[] or null); text read as a number converts like SQLite's.
 */
public class SQLiteCursor extends AbstractCursor implements net.sqlcipher.Cursor {

	private final String[] columns;
	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

	/** A null result set gives an empty cursor without columns. */
	SQLiteCursor(ResultSet rs) throws SQLException {
		if (rs == null) {
			columns = new String[0];
			return;
		}
		ResultSetMetaData meta = rs.getMetaData();
		columns = new String[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = meta.getColumnLabel(i + 1);
		}
		while (rs.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			rows.add(row);
		}
		rs.close();
	}

	private Object value(int column) {
		checkPosition();
		return rows.get(getPosition())[column];
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public String[] getColumnNames() {
		return columns;
	}

	@Override
	public String getString(int column) {
		Object v = value(column);
		if (v instanceof byte[]) {
			return new String((byte[]) v, StandardCharsets.UTF_8);
		}
		return v == null ? null : v.toString();
	}

	@Override
	public short getShort(int column) {
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		Object v = value(column);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : Long.parseLong(getString(column).trim());
		} catch (NumberFormatException e) {
			return (long) getDouble(column);
		}
	}

	@Override
	public float getFloat(int column) {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(int column) {
		Object v = value(column);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? 0 : Double.parseDouble(getString(column).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public boolean isNull(int column) {
		return value(column) == null;
	}

	@Override
	public int getType(int column) {
		Object v = value(column);
		if (v == null) {
			return FIELD_TYPE_NULL;
		} else if (v instanceof byte[]) {
			return FIELD_TYPE_BLOB;
		} else if (v instanceof Double || v instanceof Float) {
			return FIELD_TYPE_FLOAT;
		} else if (v instanceof Number) {
			return FIELD_TYPE_INTEGER;
		}
		return FIELD_TYPE_STRING;
	}

	@Override
	public byte[] getBlob(int column) {
		Object v = value(column);
		if (v == null || v instanceof byte[]) {
			return (byte[]) v;
		}
		return v.toString().getBytes(StandardCharsets.UTF_8);
	}
}
