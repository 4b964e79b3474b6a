/*
 * Implements ISQLiteDatabase on SQLCipher, encrypting with the passphrase given at construction or
 * through setPassword. A handle comes from one of two routes: managedOpen takes the
 * SQLiteOpenHelper path, where getWritableDatabase creates or upgrades the schema from the stored
 * command lists, while openAndSetDatabase opens an existing file directly. The query, write and
 * transaction methods all forward to that single database field, so one of those routes must run
 * first; close and managedClose set the field back to null. Native libraries are loaded in the
 * constructor and again before each direct open.
 */
package com.prisaza.dm.android.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;
import net.sqlcipher.database.SQLiteStatement;

public class EncryptedDatabase   extends SQLiteOpenHelper  implements  ISQLiteDatabase{
	/**
	 * Used only by the private no-argument constructor; the public constructor takes the version
	 * from its caller, and SQLiteOpenHelper compares that version with the file's to choose
	 * onCreate or onUpgrade.
	 */
	private static final int DATABASE_VERSION = 17;
	private SQLiteDatabase database;
	private Context context;
	private String passphrase = "";
	private LinkedList<String> onCreateCommands = new  LinkedList<String>();
	private LinkedList<String> onUpgradeCommands = new  LinkedList<String>();
	
	private EncryptedDatabase(){
		super (null,"",null,DATABASE_VERSION);
	}
	
	private static String TAG = "EncryptedDatabase";
			
	
	public EncryptedDatabase(Context icontext, String name,String password, 
	                         SQLiteDatabase.CursorFactory factory, int version) throws UnsatisfiedLinkError {
		
		super(icontext, name, factory, version);
		// Native libraries are loaded from a directory under FileService.INTERNAL, created if
		// missing; a failure to link shows up as the declared UnsatisfiedLinkError.
		this.context = icontext;
		
		if (this.context == null){
			Logs.i(TAG,"context is NULL");
		}
		else{
			Logs.i(TAG,"context is NOT null");
		}

		//load System Libs
		net.sqlcipher.database.SQLiteDatabase.loadLibs(icontext, new File(FileService.getInstance().getPathAndCreateIfNotExists(FileService.INTERNAL, "")));
		
		
		this.passphrase = password;
		Logs.i(TAG,"Initialized - Password [***].");
	}
	
	/** 
	 * gibt immer 0 zurück 
	 */
	@Override
	public int getOpenReadWriteFlag() {
		return 0;
	}

	@Override
	public void setPassword(String value) {
		this.passphrase =value;
	}

	@Override
	public ISQLiteDatabase getDatabaseImplementation(Context context, String dbName, int DatabaseVersion) {
		// A new, unopened instance that shares only the passphrase; the receiver's open handle and
		// command lists are not carried over.
		return new EncryptedDatabase(context,dbName,passphrase,null,DatabaseVersion);
	}

	@Override
	public void managedOpen(LinkedList<String> onCreateCommands,LinkedList<String> onUpgradeCommands) {
		// The lists are copied before getWritableDatabase because that call runs onCreate or
		// onUpgrade synchronously, and those read these copies; later changes to the caller's
		// lists have no effect.
		this.onCreateCommands.clear();
		this.onCreateCommands.addAll(onCreateCommands);
		this.onUpgradeCommands.clear();
		this.onUpgradeCommands.addAll(onUpgradeCommands);
		Logs.i(TAG,"GetWritable with [***]");
		this.database = this.getWritableDatabase(this.passphrase);
	}


	@Override
	public void managedClose() {
		// super.close closes the handle the helper opened; the field is cleared so isOpen then
		// reports false.
		super.close();
		database =null;
	}
	
	@Override
	public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
		Logs.i(TAG,"onCreate Found ["+this.onCreateCommands.size()+"] commands.");
		// Statements run in list order, so a table must be created before any statement that
		// refers to it.
		for (int i=0;i<this.onCreateCommands.size();i++)
		{
			Logs.i(TAG,"onCreate ["+this.onCreateCommands.get(i)+"]");
			db.execSQL(this.onCreateCommands.get(i));
		}
	}

	@Override
	public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
		Logs.i(TAG,"onUpgrade Found ["+this.onUpgradeCommands.size()+"] commands.");
		for (int i=0;i<this.onUpgradeCommands.size();i++)
		{
			Logs.i(TAG,"onCreate ["+this.onUpgradeCommands.get(i)+"]");
			db.execSQL(this.onUpgradeCommands.get(i));
		}
		// After the upgrade statements, every create statement runs too, against the already
		// existing schema; a plain CREATE TABLE for a table that still exists would make execSQL
		// throw here.
		onCreate(db);
	}
	
	private synchronized net.sqlcipher.database.SQLiteDatabase open(File databaseFile, int DatabaseFlags) throws DatabaseException
	{
		//lade System Libs
		net.sqlcipher.database.SQLiteDatabase.loadLibs(context, new File(FileService.getInstance().getPathAndCreateIfNotExists(FileService.INTERNAL, "")));
		
		// DatabaseException is thrown from methods that declare no throws clause, so it is
		// unchecked and reaches callers of openAndSetDatabase.
		if (! databaseFile.exists())
			throw new DatabaseException(0, "Database File Do Not Exist... Open Aborted...");
		// An already open handle is reused, even if it was opened on a different file; a new one
		// is opened only when the field is null or closed.
		if (this.database==null)
		{
			Logs.i(TAG,"Opening null database...["+databaseFile.getAbsolutePath()+"]-[***].");
			this.database = net.sqlcipher.database.SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(),this.passphrase, null, DatabaseFlags);
		}
		if (this.database!=null && !this.database.isOpen())
		{
			Logs.i(TAG,"RE-----Opening null database...[***].");
			this.database = net.sqlcipher.database.SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(),this.passphrase, null, DatabaseFlags);
		}
		return database;
	}
	
	protected static void logTime(String text,long time) {
		// Elapsed wall time: a start of 1000 ms and a current time of 1045 ms log "SQL Time:45 ms
		// > text".
		long ms = System.currentTimeMillis() - time;
		Logs.d(TAG,"SQL Time:"+ms+" ms > "+text);
	}
	

	
	@Override
	public synchronized  void openAndSetDatabase(File databaseFile) {
		// Flag 0 is the same value getOpenReadWriteFlag reports.
		this.setDatabase(open(databaseFile, 0));
	}

	@Override
	public synchronized void openAndSetDatabase(File databaseFile, int openFlags) {
		this.setDatabase(open(databaseFile, openFlags));
	}
	
	private net.sqlcipher.database.SQLiteDatabase getDatabase()
	{
		
		Logs.i(TAG,"getDatabase is null ["+(this.database==null)+"]");
		return this.database;
	}
	
	protected void setDatabase(net.sqlcipher.database.SQLiteDatabase database){
		this.database = database;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close(getDatabase());
		super.finalize();
	}
	
	@Override
	public synchronized void close()
	{
		// Unlike close(db) below, this also clears the field, so a later open starts a new handle.
		if (this.database!=null){
			this.database.close();
			this.database=null;
			Logs.i(TAG,"Attempting to close an ACTIVE db.");
		}
		else
		{
			Logs.i(TAG,"Attempting to close a NULL db.");
		}
	}
	
	protected synchronized void close(net.sqlcipher.database.SQLiteDatabase db)
	{
		if(db!=null){
			
			db.close();
		}
	}

	@Override
	public void execSQL(String sql) {
		Logs.i(TAG,"execSQL ["+sql+"]");
		this.database.execSQL(sql);
	}

	@Override
	public boolean isOpen() {
		Logs.i(TAG,"isOpen()");
		if(this.database==null){
			return false;
		}
		return this.database.isOpen();
	}

	@Override
	public String  getPath() {
		// With no database set this throws NullPointerException, and so do the other plain
		// forwarders below.
		return this.database.getPath();
	}

	@Override
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return query(false,table, columns, selection, selectionArgs, groupBy, having, orderBy,"");
	}

	@Override
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return query(false,table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Logs.i(TAG,"["+table+"] query distinct");
		return this.database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Logs.i(TAG,"rawQuery ["+sql+"]");
		return this.database.rawQuery(sql, selectionArgs);
	}


	@Override
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		Logs.i(TAG,"update("+table+")");
		return this.database.update(table, values, whereClause, whereArgs);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		Logs.i(TAG,"delete("+table+")");
		return this.database.delete(table, whereClause, whereArgs);
	}

	@Override
	public long executeStatementWithBind(String sql,  String[] values) {
		Logs.i(TAG,"executeStatementWithBind ["+sql+"]");
		// Values bind to 1-based positions: for INSERT INTO t(a,b) VALUES(?,?) with {"x", null},
		// position 1 gets "x" and position 2 gets NULL.
		SQLiteStatement sqLiteStatement = this.database.compileStatement(sql);
		try {
		for (int i = 0; i < values.length; i++) {
			if (values[i]==null) {
				sqLiteStatement.bindNull(i+1);
			}else {
				sqLiteStatement.bindString(i + 1, values[i]);
			}
		}
		// Only execution failures are caught and turned into -1. A null values array fails at
		// values.length outside this inner block and propagates, and the outer finally closes the
		// statement on every path.
		try {
			final long start = System.currentTimeMillis();
			long id = sqLiteStatement.executeInsert();
			logTime("Insert: "+sqLiteStatement,start);
			return id;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG, "database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG,"database is null");
		} catch (SQLException e) {
			Logs.e(TAG,"sql exception"+ e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG,"database exception"+ e.getMessage());
		}
		return -1L;
		} finally {
			sqLiteStatement.close();
		}
	}

	@Override
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		return this.database.insert(table, nullColumnHack, values);
	}

	@Override
	public void beginTransaction() {
		this.database.beginTransaction();
	}

	@Override
	public boolean inTransaction() {
		return this.database.inTransaction();
	}
	
	@Override
	public void setTransactionSuccessful() {
		this.database.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		this.database.endTransaction();
	}
	
	@Override
	public boolean isRankingAvailable() {
		return true;
	}

	@Override
	public Cursor queryWithQueryBuilder(String table, String[] columns,String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy,String limit, String whereClause) {
		return queryWithQueryBuilder(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, whereClause,null);
	}

	@Override
	public Cursor queryWithQueryBuilder(boolean distinct, String table, String[] columns,String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy,String limit, String whereClause,Map<String, String> projectionMap
	) {		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The fixed where clause is added only when it is non-empty; SQLiteQueryBuilder combines
		// it with AND with the selection given at query time.
		if (whereClause != null && whereClause.length() > 0)
			qb.appendWhere(whereClause);
		qb.setTables(table);
		// A null projection map, as passed by the shorter overload, leaves column names unmapped.
		qb.setProjectionMap(projectionMap);		
		qb.setDistinct(distinct);
		return query(columns,selection,selectionArgs,groupBy,having,orderBy,qb);
	}
	
	private Cursor query(String[] columns,String selection,String[] selectionArgs, String groupBy, String having,String orderBy,SQLiteQueryBuilder qb)
	{
		try {
			final long start = System.currentTimeMillis();
			// The builder compiles table, distinct flag and where text into one SELECT and runs it
			// on the current field; each listed exception is logged and the method returns null
			// instead.
			net.sqlcipher.Cursor c = qb.query(this.database, columns, selection, selectionArgs, groupBy,having, orderBy);
			logTime("select: "+qb.getTables()+" "+selection,start);
			return c;
		} catch (SQLiteDatabaseCorruptException e) {
			Logs.e(TAG,"database corrupt");
		} catch (NullPointerException e) {
			Logs.e(TAG,"database is null");
		} catch (SQLException e) {
			Logs.e(TAG,"sql exception"+ e.getMessage());
		} catch (DatabaseException e) {
			Logs.e(TAG,"database exception"+ e.getMessage());
		}
		return null;
	}
}
