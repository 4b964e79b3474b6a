/* Stand-in for SQLCipher's SQLiteStatement (the library's native part exists only for Android devices): a small working replacement written from its callers. */
package net.sqlcipher.database;

import java.util.ArrayList;

/**
 * A compiled statement: collects the bound values and runs the SQL through its database.
 */
public class SQLiteStatement {

	private final SQLiteDatabase database;
	private final String sql;
	private final ArrayList<Object> args = new ArrayList<Object>();

	SQLiteStatement(SQLiteDatabase database, String sql) {
		this.database = database;
		this.sql = sql;
	}

	private void bind(int index, Object value) {
		while (args.size() < index) {
			args.add(null);
		}
		args.set(index - 1, value);
	}

	public void bindNull(int index) {
		bind(index, null);
	}

	public void bindString(int index, String value) {
		bind(index, value);
	}

	/** Returns the new row id, or -1 when no row was inserted. */
	public long executeInsert() {
		return database.executeInsert(sql, args.toArray());
	}

	public void close() {
		args.clear();
	}

	@Override
	public String toString() {
		return "SQLiteStatement: " + sql;
	}
}
