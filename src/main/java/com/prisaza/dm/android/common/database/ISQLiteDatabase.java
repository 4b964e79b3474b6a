/*
 * Contract for a SQLite handle that callers such as AbstractDatabaseAdapter hold without knowing
 * the implementation; EncryptedDatabase implements it on SQLCipher. A handle is first opened
 * either through managedOpen, which creates or upgrades the schema from the given command lists,
 * or through openAndSetDatabase on an existing file. It is then used through the query, write and
 * transaction methods, and released through close or managedClose.
 */
package com.prisaza.dm.android.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

public interface ISQLiteDatabase {

	
	public abstract int getOpenReadWriteFlag();
	
	public abstract void setPassword(String value);
	
	/**
	 * Factory for a fresh implementation of the same kind; EncryptedDatabase returns a new
	 * unopened instance with its own passphrase.
	 */
	public abstract ISQLiteDatabase getDatabaseImplementation(Context context,
			String dbName,int databaseVersion);
	public abstract void managedClose(); 
	public abstract void managedOpen(LinkedList<String> onCreateCommands,LinkedList<String> onUpgradeCommands); 
	public abstract void openAndSetDatabase(File databaseFile);
	public abstract void openAndSetDatabase(File databaseFile,int openFlags) ;
	public abstract void close();
	public abstract void execSQL(String sql);
	public abstract boolean isOpen();
	public abstract String getPath();
	public abstract Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy);
	public abstract Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit);
	public abstract Cursor query(boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit);
	public abstract Cursor rawQuery(String sql, String[] selectionArgs);
	public abstract int update(String table, ContentValues values,
			String whereClause, String[] whereArgs);
	public abstract int delete(String table, String whereClause, String[] whereArgs);
	/**
	 * Binds the values to the statement's placeholders in order and runs it as an insert;
	 * EncryptedDatabase returns the row id, or -1 when execution fails.
	 */
	public abstract long executeStatementWithBind(String sql, String[] values);
	public abstract long insert(String table, String nullColumnHack,
			ContentValues values);
	/**
	 * Transactions follow the Android pattern: beginTransaction, then setTransactionSuccessful
	 * once the work succeeded, then endTransaction, which commits only if the transaction was
	 * marked successful.
	 */
	public abstract void beginTransaction();
	public boolean inTransaction();
	public abstract void setTransactionSuccessful();
	public abstract void endTransaction();
	public boolean isRankingAvailable();
	public abstract Cursor queryWithQueryBuilder(String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit,
			String whereClause);
	public abstract Cursor queryWithQueryBuilder(boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit,
			String whereClause, Map<String, String> projectionMap);

}
