/*
 * Stand-in for SQLCipher's SQLiteDatabase (the library's native part exists only for Android
 * devices): a small working replacement written from its callers, running on
 * org.xerial:sqlite-jdbc. The passphrase is NOT applied: database files are plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteException;

import org.sqlite.Collation;
import org.sqlite.Function;
import org.sqlite.SQLiteConfig;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One JDBC connection. Each connection gets the LOCALIZED collation and the hdm_do_ranking
 * function. Results are read completely into the returned cursor. A transaction keeps the
 * connection to its thread until endTransaction.
 */
public class SQLiteDatabase {
	public static final int OPEN_READONLY = 0x00000001;
	public static final int CREATE_IF_NECESSARY = 0x10000000;

	/** Only null is ever passed for it. */
	public interface CursorFactory {
	}

	private final String path;
	private Connection connection;
	private final ReentrantLock lock = new ReentrantLock();
	private int transactionDepth;
	private boolean markedSuccessful;
	private boolean transactionFailed;

	/** sqlite-jdbc loads its own native library; nothing to do. */
	public static void loadLibs(Context context, File workingDir) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		if ((flags & CREATE_IF_NECESSARY) == 0 && !new File(path).exists()) {
			throw new SQLiteCantOpenDatabaseException("unable to open database file: " + path);
		}
		return new SQLiteDatabase(path, (flags & OPEN_READONLY) != 0);
	}

	private SQLiteDatabase(String path, boolean readOnly) {
		this.path = path;
		try {
			SQLiteConfig config = new SQLiteConfig();
			config.setReadOnly(readOnly);
			connection = config.createConnection("jdbc:sqlite:" + path);
			Function.create(connection, "hdm_do_ranking", new Ranking());
			Collation.create(connection, "LOCALIZED", new Localized());
		} catch (SQLException e) {
			throw error(e);
		}
	}

	/**
	 * hdm_do_ranking(matchinfo(t, 'pcxnals'), offsets(t), weight per column...): this row's
	 * phrase hits summed over the columns, each times its column weight (1 without weights).
	 */
	private static class Ranking extends Function {
		@Override
		protected void xFunc() throws SQLException {
			byte[] blob = value_blob(0);
			double score = 0;
			if (blob != null && blob.length >= 8) {
				ByteBuffer info = ByteBuffer.wrap(blob).order(ByteOrder.nativeOrder());
				int phrases = info.getInt(0);
				int cols = info.getInt(4);
				for (int p = 0; p < phrases; p++) {
					for (int c = 0; c < cols; c++) {
						long hits = info.getInt(4 * (2 + 3 * (p * cols + c))) & 0xffffffffL;
						score += hits * (args() > 2 + c ? value_double(2 + c) : 1.0);
					}
				}
			}
			result(score);
		}
	}

	/** Case-insensitive compare in the current default locale. */
	private static class Localized extends Collation {
		private Locale locale;
		private Collator collator;

		@Override
		protected synchronized int xCompare(String a, String b) {
			if (!Locale.getDefault().equals(locale)) {
				locale = Locale.getDefault();
				collator = Collator.getInstance(locale);
				collator.setStrength(Collator.SECONDARY);
			}
			return collator.compare(a, b);
		}
	}

	private static SQLiteException error(SQLException e) {
		return new SQLiteException(e.getMessage(), e);
	}

	private Connection connection() {
		if (connection == null) {
			throw new IllegalStateException("database " + path + " is closed");
		}
		return connection;
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement st = connection().prepareStatement(sql);
		for (int i = 0; args != null && i < args.length; i++) {
			Object v = args[i];
			if (v == null) {
				st.setNull(i + 1, Types.NULL);
			} else if (v instanceof byte[]) {
				st.setBytes(i + 1, (byte[]) v);
			} else if (v instanceof Double || v instanceof Float) {
				st.setDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				st.setLong(i + 1, ((Number) v).longValue());
			} else if (v instanceof Boolean) {
				st.setLong(i + 1, ((Boolean) v) ? 1 : 0);
			} else {
				st.setString(i + 1, v.toString());
			}
		}
		return st;
	}

	public String getPath() {
		return path;
	}

	public boolean isOpen() {
		return connection != null;
	}

	public void close() {
		lock.lock();
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw error(e);
		} finally {
			connection = null;
			lock.unlock();
		}
	}

	/** Runs one or more statements separated by semicolons. */
	public void execSQL(String sql) {
		lock.lock();
		try {
			Statement st = connection().createStatement();
			try {
				st.executeUpdate(sql);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw error(e);
		} finally {
			lock.unlock();
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		update(sql, bindArgs);
	}

	private int update(String sql, Object[] args) {
		lock.lock();
		try {
			PreparedStatement st = prepare(sql, args);
			try {
				st.execute();
				return Math.max(st.getUpdateCount(), 0);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw error(e);
		} finally {
			lock.unlock();
		}
	}

	long executeInsert(String sql, Object[] args) {
		lock.lock();
		try {
			if (update(sql, args) == 0) {
				return -1;
			}
			Statement st = connection().createStatement();
			try {
				ResultSet rs = st.executeQuery("SELECT last_insert_rowid()");
				return rs.next() ? rs.getLong(1) : -1;
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw error(e);
		} finally {
			lock.unlock();
		}
	}

	public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
		lock.lock();
		try {
			PreparedStatement st = prepare(sql, selectionArgs);
			try {
				return new SQLiteCursor(st.execute() ? st.getResultSet() : null);
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw error(e);
		} finally {
			lock.unlock();
		}
	}

	public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return rawQuery(SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having,
				orderBy, limit), selectionArgs);
	}

	public SQLiteStatement compileStatement(String sql) {
		return new SQLiteStatement(this, sql);
	}

	/** Returns the new row id, or -1 on failure. */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
		ArrayList<Object> args = new ArrayList<Object>();
		if (values == null || values.size() == 0) {
			sql.append(nullColumnHack).append(") VALUES (NULL)");
		} else {
			StringBuilder marks = new StringBuilder();
			for (Map.Entry<String, Object> e : values.valueSet()) {
				sql.append(args.isEmpty() ? "" : ",").append(e.getKey());
				marks.append(args.isEmpty() ? "?" : ",?");
				args.add(e.getValue());
			}
			sql.append(") VALUES (").append(marks).append(")");
		}
		try {
			return executeInsert(sql.toString(), args.toArray());
		} catch (SQLiteException e) {
			android.util.Log.e("SQLiteDatabase", "Error inserting " + values, e);
			return -1;
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
		ArrayList<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : values.valueSet()) {
			sql.append(args.isEmpty() ? "" : ",").append(e.getKey()).append("=?");
			args.add(e.getValue());
		}
		if (whereClause != null && whereClause.length() > 0) {
			sql.append(" WHERE ").append(whereClause);
		}
		for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
			args.add(whereArgs[i]);
		}
		return update(sql.toString(), args.toArray());
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		String where = (whereClause != null && whereClause.length() > 0) ? " WHERE " + whereClause : "";
		return update("DELETE FROM " + table + where, whereArgs);
	}

	/** Nested calls join the outer transaction; it commits only if every level was marked successful. */
	public void beginTransaction() {
		lock.lock();
		if (transactionDepth == 0) {
			try {
				execSQL("BEGIN IMMEDIATE");
			} catch (RuntimeException e) {
				lock.unlock();
				throw e;
			}
			transactionFailed = false;
		}
		transactionDepth++;
		markedSuccessful = false;
	}

	public boolean inTransaction() {
		return transactionDepth > 0;
	}

	public void setTransactionSuccessful() {
		markedSuccessful = true;
	}

	public void endTransaction() {
		if (!markedSuccessful) {
			transactionFailed = true;
		}
		markedSuccessful = false;
		transactionDepth--;
		try {
			if (transactionDepth == 0) {
				execSQL(transactionFailed ? "ROLLBACK" : "COMMIT");
			}
		} finally {
			lock.unlock();
		}
	}

	int getVersion() {
		net.sqlcipher.Cursor c = rawQuery("PRAGMA user_version", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	void setVersion(int version) {
		execSQL("PRAGMA user_version = " + version);
	}
}
