/*
 * Wraps an Android SQLite helper around a plain, unencrypted SQLite database and forwards queries,
 * inserts, updates, deletes and transaction calls to one held SQLiteDatabase. managedOpen copies
 * the create and upgrade SQL lists and then calls getWritableDatabase, and that call runs onCreate
 * or onUpgrade with those lists, so the lists must be in place before the open. openAndSetDatabase
 * instead opens a file directly with SQLiteDatabase.openDatabase, which runs none of the helper
 * callbacks. Most methods dereference the held database, so one of the two open paths must run
 * first; managedClose and close set it back to null.
 */
package com.prisaza.dm.android.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.prisaza.dm.android.common.util.Logs;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * actual database (not encrypted)
 */
public class RegularDatabase extends SQLiteOpenHelper implements ISQLiteDatabase {

  /**
   * Log tag shared by the instance methods and the static logTime helper.
   */
  private static String TAG = "RegularDatabase";

  /**
   * The single connection used by every forwarding method; null until managedOpen or
   * openAndSetDatabase sets it, and reset to null by managedClose and close.
   */
  private SQLiteDatabase database;

  /**
   * Copies of the SQL lists given to managedOpen. onCreate and onUpgrade read them from inside
   * getWritableDatabase, so they must be filled before that call.
   */
  private LinkedList<String> onCreateCommands = new LinkedList<String>();
  private LinkedList<String> onUpgradeCommands = new LinkedList<String>();

  public RegularDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public int getOpenReadWriteFlag() {
    return SQLiteDatabase.OPEN_READWRITE;
  }

  /**
   * An unencrypted database takes no password, so the value is ignored.
   */
  @Override
  public void setPassword(String pass) {
    // does nothing
  }

  @Override
  public ISQLiteDatabase getDatabaseImplementation(Context context, String name, int version) {

    // Builds a separate instance with the default cursor factory; it shares neither this
    // instance's connection nor its command lists.
    return new RegularDatabase(context, name, null, version);
  }

  @Override
  public void managedOpen(LinkedList<String> onCreateCommands, LinkedList<String> onUpgradeCommands) {

    // The lists are copied, so later changes to the caller's lists do not change the commands run
    // on create or upgrade.
    this.onCreateCommands.clear();
    this.onCreateCommands.addAll(onCreateCommands);

    this.onUpgradeCommands.clear();
    this.onUpgradeCommands.addAll(onUpgradeCommands);

    // The helper runs onCreate for a new file, or onUpgrade when the stored version is older than
    // the one given to the constructor, using the lists copied just above.
    database = getWritableDatabase();

  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    Logs.i(TAG, "onCreate Found [" + onCreateCommands.size() + "] commands.");
    // Commands run in list order, and an empty list creates nothing; an exception from execSQL
    // ends the loop and propagates out of getWritableDatabase.
    for (int i = 0; i < onCreateCommands.size(); i++) {
      Logs.i(TAG, "onCreate [" + onCreateCommands.get(i) + "]");
      db.execSQL(onCreateCommands.get(i));
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    Logs.i(TAG, "onUpgrade Found [" + onUpgradeCommands.size() + "] commands.");
    // All upgrade commands run first and then every create command runs again on the same
    // connection, so create commands must cope with objects that already exist, or the upgrade
    // commands must drop them first.
    for (int i = 0; i < onUpgradeCommands.size(); i++) {
      Logs.i(TAG, "onCreate [" + onUpgradeCommands.get(i) + "]");
      db.execSQL(onUpgradeCommands.get(i));
    }

    // regenerate initial values
    onCreate(db);
  }

  /**
   * Logs the milliseconds elapsed since sqlStart at debug level; for example, a start of 1000 and
   * a current time of 1045 log "45 ms".
   */
  protected static void logTime(String sql, long sqlStart) {
    final long elapsedTime = System.currentTimeMillis() - sqlStart;
    Logs.d(TAG, "SQL Time:" + elapsedTime + " ms" + " > " + sql);
  }

  @Override
  public void execSQL(String query) {
    database.execSQL(query);
  }

  @Override
  public boolean isOpen() {
    // Returns false instead of throwing when nothing has been opened yet.
    return database == null ? false : database.isOpen();
  }

  @Override
  public String getPath() {
    return database.getPath();
  }

  @Override
  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
      String groupBy, String having, String orderBy) {
    // An empty limit makes SQLite build the query without a LIMIT clause, so every matching row is
    // returned.
    return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, "");
  }

  @Override
  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
      String groupBy, String having, String orderBy, String limit) {

    return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  @Override
  public Cursor query(boolean distinct, String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

    Logs.i(TAG, "query [" + table + "] distinct");
    return database.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
        orderBy, limit);
  }

  @Override
  public Cursor rawQuery(String sql, String[] selectionArgs) {
    Logs.i(TAG, "rawQuery [" + sql + "]");
    return database.rawQuery(sql, selectionArgs);
  }

  @Override
  public long insert(String table, String nullColumnHack, ContentValues values) {
    Logs.i(TAG, "insert");
    return database.insert(table, nullColumnHack, values);
  }

  @Override
  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    Logs.i(TAG, "update");
    return database.update(table, values, whereClause, whereArgs);
  }

  @Override
  public int delete(String table, String whereClause, String[] whereArgs) {
    Logs.i(TAG, "delete");
    return database.delete(table, whereClause, whereArgs);
  }

  @Override
  public long executeStatementWithBind(String sql, String[] bindings) {

    Logs.i(TAG, "executeStatementWithBind [" + sql + "]");

    // Each array entry is bound to the 1-based parameter i+1, with bindNull for null entries; for
    // example, {"a", null} binds ?1 to 'a' and ?2 to NULL. executeInsert returns the new row id,
    // or -1 when no row was inserted. The four caught errors are logged and give -1, and a
    // compiled statement is closed in the finally block.
    SQLiteStatement insertStmnt = null;
    try {
      insertStmnt = database.compileStatement(sql);
      for (int i = 0; i < bindings.length; i++) {

        if (bindings[i] == null) {
          insertStmnt.bindNull(i + 1);
        } else {
          insertStmnt.bindString(i + 1, bindings[i]);
        }
      }

      // Execute the insert statement
      final long sqlStart = System.currentTimeMillis();
      final long ret = insertStmnt.executeInsert();
      logTime("Insert: " + insertStmnt, sqlStart);
      return ret;

    } catch (SQLiteDatabaseCorruptException e) {

      Logs.e(TAG, "database corrupt");

    } catch (NullPointerException e) {

      Logs.e(TAG, "database is null");

    } catch (android.database.SQLException e) {

      Logs.e(TAG, "sql exception" + e.getMessage());

    } catch (DatabaseException e) {

      Logs.e(TAG, "database exception" + e.getMessage());
    } finally {
      if (insertStmnt != null) {
        insertStmnt.close();
      }
    }

    return -1L;
  }

  /**
   * Opens the given database file and keeps it as the current database.
   * 
   * @param dbFile database file
   */
  @Override
  public synchronized void openAndSetDatabase(File dbFile) {
    // A mode of 0 equals SQLiteDatabase.OPEN_READWRITE, so this overload opens the file
    // read-write.
    setDatabase(open(dbFile, 0));
  }

  @Override
  public synchronized void openAndSetDatabase(File dbFile, int mode) {
    setDatabase(open(dbFile, mode));
  }

  private synchronized SQLiteDatabase open(File dbFile, int mode) throws DatabaseException {

    // A held connection is reused whatever dbFile is, so a different file is opened only after
    // close or managedClose has cleared the field. A held connection that exists but is closed is
    // reopened from dbFile with the given mode.
    if (database == null) {
      Logs.i("Regular Database", "Opening null database...");
      database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, mode);

    } else {
      Logs.i("Regular Database", "Database is NOT NULL...");

    }

    // reopen a database that has been closed in the meantime
    if ((database != null) && !database.isOpen()) {

      database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, mode);
    }

    return database;
  }

  protected SQLiteDatabase getDatabase() {
    return database;
  }

  private void setDatabase(SQLiteDatabase db) {
    database = db;
  }

  @Override
  protected void finalize() throws Throwable {
    // Closes the held connection, if there is one, when the object is collected; the field itself
    // is left unchanged.
    close(getDatabase());
    super.finalize();
  }

  @Override
  public void managedClose() {
    // super.close closes the connection the helper opened in getWritableDatabase. Clearing the
    // field makes isOpen report false and lets open start over.
    super.close();
    database = null;
  }

  /**
   * Close the open database connection.
   */
  @Override
  public synchronized void close() {
    // Closes and clears only the held connection; unlike managedClose, it does not call the
    // helper's own close.
    if (database != null) {
      database.close();
      database = null;
      Logs.i("RegularDatabase", "Attempting to close an ACTIVE db.");
    } else {
      Logs.i("RegularDatabase", "Attempting to close a NULL db.");
    }
  }

  /**
   * Closes the given connection without touching the field; finalize relies on this.
   */
  protected synchronized void close(SQLiteDatabase database) {
    if (database != null) {
      database.close();
    }
  }

  @Override
  public void beginTransaction() {
    // Transaction calls go straight to the held connection, so the usual pairing of begin,
    // setTransactionSuccessful and endTransaction on one connection applies.
    database.beginTransaction();

  }

  @Override
  public boolean inTransaction() {
    return database.inTransaction();
  }

  @Override
  public void setTransactionSuccessful() {
    database.setTransactionSuccessful();

  }

  @Override
  public void endTransaction() {
    database.endTransaction();

  }

  @Override
  public boolean isRankingAvailable() {
    return false;
  }

  @Override
  public Cursor queryWithQueryBuilder(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
      String whereClause) {

    final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // A non-empty whereClause becomes the builder's own WHERE part, which SQLiteQueryBuilder
    // combines with selection using AND; a null or empty whereClause adds nothing.
    if ((whereClause != null) && (whereClause.length() > 0)) {
      qb.appendWhere(whereClause);
    }

    qb.setTables(table);
    return query(columns, selection, selectionArgs, groupBy, having, orderBy, qb);
  }

  /**
   * Runs the builder against the held connection and logs the tables, the selection and the
   * elapsed time. Each of the four caught errors is logged and gives null, so callers must check
   * for a null cursor.
   */
  private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy,
      String having, String orderBy, SQLiteQueryBuilder qb) {

    try {

      final long sqlStart = System.currentTimeMillis();
      final Cursor ret = qb.query(database, columns, selection, selectionArgs, groupBy, having, orderBy);
      logTime("select: " + qb.getTables() + " " + selection, sqlStart);

      return ret;

    } catch (SQLiteDatabaseCorruptException e) {

      Logs.e(TAG, "database corrupt");

    } catch (NullPointerException e) {

      Logs.e(TAG, "database is null");

    } catch (android.database.SQLException e) {

      Logs.e(TAG, "sql exception" + e.getMessage());

    } catch (DatabaseException e) {

      Logs.e(TAG, "database exception" + e.getMessage());
    }

    return null;

  }

  @Override
  public Cursor queryWithQueryBuilder(boolean distinct, String table, String[] columns,
      String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
      String limit, String whereClause, Map<String, String> projectionMap) {

    // Works like the other builder query but also applies distinct and a projection map that
    // renames the requested columns; a null map leaves the columns as given.
    final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    if ((whereClause != null) && (whereClause.length() > 0)) {
      qb.appendWhere(whereClause);
    }
    qb.setTables(table);
    qb.setDistinct(distinct);
    qb.setProjectionMap(projectionMap);
    return query(columns, selection, selectionArgs, groupBy, having, orderBy, qb);
  }
}
