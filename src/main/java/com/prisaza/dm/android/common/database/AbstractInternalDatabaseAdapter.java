/*
 * Base for adapters over a database that the Android Context manages by name. Subclasses supply
 * the ISQLiteDatabase through getDB and its closing through managedClose, and this class builds
 * deletion and a logged query on top of those two.
 */
package com.prisaza.dm.android.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisaza.dm.android.common.util.Logs;

import java.util.LinkedList;

public abstract class AbstractInternalDatabaseAdapter{

	private static final String TAG = "AbstractInternalDatabaseAdapter";
	private Context mContext;
	protected static final int DATABASE_VERSION = 1;
	protected String mDatabaseName;
	protected boolean logging = true; //default TRUE
	/**
	 * Create and upgrade SQL lists for subclasses to fill; ISQLiteDatabase.managedOpen takes lists
	 * of this type.
	 */
	protected LinkedList<String> onCreateCommands = new LinkedList<String>();
	protected LinkedList<String> onUpgradeCommands = new LinkedList<String>();
	
	protected AbstractInternalDatabaseAdapter(Context context, String dbName, int databaseVersion){
		mContext = context;
		mDatabaseName = dbName;
	}

	protected AbstractInternalDatabaseAdapter(Context context, String dbName){
		mContext = context;
		mDatabaseName = dbName;
	}
	
	protected abstract ISQLiteDatabase getDB();
	public abstract void managedClose();
	
	protected void close(SQLiteDatabase db)
	{
		if(db!=null && db.isOpen())
			db.close();
	}
	
	/**
	 * Deletes the Database.
	 */
	public boolean deleteDatabase(){
		// The handle is closed before Context.deleteDatabase removes the file, and the result is
		// false when nothing was deleted.
		managedClose();
		return mContext.deleteDatabase(mDatabaseName);
	}
	
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		Cursor cursor = null;
		try{
			cursor = getDB().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}
		catch(Exception e){
			String columnsString = (columns != null ? String.valueOf(columns):"");
			String selectionArgsString = (selectionArgs != null ? String.valueOf(selectionArgs):"");
			Logs.e(TAG, e.getMessage() + " table:" + table + " columns:" + columnsString + " selection" + selection + " selectionArgs:"+selectionArgsString );
		}
			
		return cursor;
	}
}
