/*
 * Holds the query settings (tables, a fixed where clause, a projection map and the distinct flag)
 * and passes them, with the per-call arguments, to ISQLiteDatabase.queryWithQueryBuilder. The
 * fields are read when query runs, so the setters must be called first. Each query method records
 * the thread's CPU time before the call and, in developer mode, logs the elapsed time. rawQuery
 * sends SQL directly and ignores the stored settings.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.os.Debug;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VenueSQLiteQueryBuilder {

	public static final String TAG = "VenueSQLiteQueryBuilder";

	/**
	 * Passed unchanged to queryWithQueryBuilder, null until setProjectionMap is called.
	 */
	private Map<String, String> projectionMap = null;

	private String tablesName = "";

	/**
	 * Passed to the database along with each call's selection argument. It starts empty.
	 */
	private String whereClause = "";

	private boolean distinct = false;


	/**
	 * set distinct for the query
	 * @param dist
	 */

	public void setDistinct(boolean dist) {
		this.distinct = dist;
	}

	/**
	 * set where clause, replacing the previous one
	 * @param inWhere
	 */
	public void appendWhere(String inWhere) {
		// Assignment, not concatenation, so only the last string given is kept.
		whereClause = inWhere;
	}

	/**
	 * get where clause
	 * @return where clause string
	 */
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * set table name
	 * @param inTables
	 */	
	public void setTables(String inTables) {
		tablesName = inTables;
	}

	/**
	 * get names of used table
	 * @return tables name who are needed
	 */
	public String getTables() {
		return tablesName;
	}

	/**
	 * set project Map
	 * @param columnMap
	 */	
	public void setProjectionMap(Map<String, String> columnMap) {
		projectionMap = columnMap;
	}

	/**
	 * send query to database
	 * @return cursor object
	 */
	public Cursor query(ISQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs, 
			String groupBy, String having, String sortOrder) {
		// threadCpuTimeNanos counts only CPU time used by this thread, so time spent waiting on
		// disk is not included in the logged figure.
		long start = Debug.threadCpuTimeNanos();

		// This overload passes null for the limit, while the next overload passes its limit
		// argument through.
		Cursor cursor =	db.queryWithQueryBuilder(
				distinct, 
				tablesName, 
				projectionIn, 
				selection, 
				selectionArgs, 
				groupBy,
				having,
				sortOrder,
				null, 
				whereClause,
				projectionMap);		
		log(projectionIn, selection, sortOrder,start);
		return cursor;
	}
	
	
	/**
	 * send query to database
	 * @return cursor object
	 */
	public Cursor query(ISQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs, 
			String groupBy, String having, String sortOrder, String limit) {
		long start = Debug.threadCpuTimeNanos();

		Cursor cursor =	db.queryWithQueryBuilder(
				distinct, 
				tablesName, 
				projectionIn, 
				selection, 
				selectionArgs, 
				groupBy,
				having,
				sortOrder,
				limit, 
				whereClause,
				projectionMap);		
		log(projectionIn, selection, sortOrder,start);
		return cursor;
	}

	/**
	 * send rawQuery to database
	 * @return cursor object
	 */
	public Cursor rawQuery(ISQLiteDatabase db, String sql, String[] selectionArgs) {
		// Uses none of the stored tables, where clause, projection map or distinct flag. Only the
		// SQL and its arguments reach the database.
		long start = Debug.threadCpuTimeNanos();

		Cursor cursor = db.rawQuery(sql, selectionArgs);

		log( sql,selectionArgs,start);

		return cursor;
	}

	protected void log (String[] projectionIn, String selection, String sortOrder, long start){
		// Outside developer mode nothing is computed or logged, and only the start reading has
		// been taken.
		if (CommonApp.DEVELOPER_MODE) {
			long diff = Debug.threadCpuTimeNanos() - start;  

			// Both conversions truncate. For example, 2,500,000 ns is logged as 2500 microsec and
			// 2 ms.
			long microsec = TimeUnit.MICROSECONDS.convert(diff,TimeUnit.NANOSECONDS);
			long millisec = TimeUnit.MILLISECONDS.convert(diff,TimeUnit.NANOSECONDS);

			Logs.d(TAG, 
					"query: " + getTables() + 	
					" selection:" + selection  +
					" order:" + sortOrder + 
					" " + microsec + 
					" microsec"  + 
					" /" + millisec + " ms"
					);
		}

	}

	protected void log (String sql,String[] selectionArgs, long start){
		if (CommonApp.DEVELOPER_MODE) {
			long diff = Debug.threadCpuTimeNanos() - start;

			long microsec = TimeUnit.MICROSECONDS.convert(diff,TimeUnit.NANOSECONDS);
			long millisec = TimeUnit.MILLISECONDS.convert(diff,TimeUnit.NANOSECONDS);

			Logs.d(TAG, 
					"query: " + getTables() + 
					" query:" + sql  +
					" selectionArgs:" + StringUtil.arrayToString(selectionArgs, ",") + " " +
					microsec + 
					" microsec"  + 
					" /" + millisec + " ms" 
					);
		}
	}

}
