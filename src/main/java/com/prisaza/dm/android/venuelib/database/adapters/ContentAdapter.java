/*
 * Gives the app one shared connection to the content database, whose name comes from a string
 * resource and whose location and subfolder come from PropertyManager. The static getDB lazily
 * builds the single adapter through the private constructor, opens its file, creates the
 * custom-rank helper and reopens the connection whenever it is missing or closed; the bookmark and
 * tour adapters attach their files to this same connection. Static helpers test whether the file
 * exists, extract it from an LZMA asset, probe it with a query, and close or delete it.
 */
package com.prisaza.dm.android.venuelib.database.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.prisaza.dm.android.common.database.AbstractDatabaseAdapter;
import com.prisaza.dm.android.common.database.DatabaseException;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.ICopyDataBase;
import com.prisaza.dm.android.common.io.LzmaService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queryhelpers.CustomRankQueryHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContentAdapter extends AbstractDatabaseAdapter
{
	private CustomRankQueryHelper _rank;
	/**
	 * Set only by getDB and cleared by close, so after close the next getDB builds a fresh adapter
	 * and rank helper.
	 */
	protected static volatile ContentAdapter contentAdapter = null;
	
	private static final String TAG = "ContentAdapter";
	
	private ContentAdapter()
	{
		super(VenueApp.getAppContext().getString(
				R.string.CONTENT_DATABASE_NAME),					//database-name
			  PropertyManager.getInstance().getString("database_location_content"), //location
			  PropertyManager.getInstance().getString("database_subfolder"));
	}// Constructor
	
	/**
	 * The getDB calls in this constructor resolve to the static getDB, so they create or reuse the
	 * shared adapter and act on its connection rather than on this instance's.
	 */
	public ContentAdapter(Context eMotionApplication)
	{	
		super(	eMotionApplication.getString(R.string.CONTENT_DATABASE_NAME),
				PropertyManager.getInstance(eMotionApplication).getString("database_location_content"),
				PropertyManager.getInstance().getString("database_subfolder"),
				eMotionApplication
		);

		FileService.getInstance(eMotionApplication);
		
		if(this.getDB() == null){
			
			this.getDB().openAndSetDatabase(this.getDBFile(),0);
			Logs.i(TAG,"opening and creating database (" + this.getDBFile().getAbsolutePath() + ")");
		}else if (this.getDB() != null && !this.getDB().isOpen()){
			
			this.getDB().openAndSetDatabase(this.getDBFile(),0);
			Logs.i(TAG,"opening and creating database (" + this.getDBFile().getAbsolutePath() + ")");
		}
	}// Constructor
	
	/**
	 * Returns "" when no shared adapter exists yet, when it has no rank helper because its
	 * database was null, or when the helper returns null; otherwise the helper's weights for the
	 * given table.
	 */
	public static String getCustomSortStringWeights(String _tablename){
		String result = "";
		String ibuf = null;
		
		if(contentAdapter != null && contentAdapter._rank != null){
			ibuf = contentAdapter._rank.getCustomRankWeights(_tablename);
		}
		
		if(ibuf != null)
			result = ibuf;
		
		return result;
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one adapter. A null connection and a
	 * closed connection both lead to openAndSetDatabase with flag 0; the field is then returned
	 * directly.
	 */
	public static synchronized ISQLiteDatabase getDB(){
		int FLAG = 0;
		
		if(contentAdapter == null){
			Logs.i(TAG, "ContentAdapter is NULL");
			contentAdapter = ContentAdapter.getContentAdapter(FLAG);
		}
		
		if(contentAdapter.getDatabase() == null)
			Logs.i(TAG, "Database is STILL null...");
		
		if(contentAdapter.getDatabase() == null){
			Logs.i(TAG, "Database is STILL null");
			contentAdapter.openAndSetDatabase(FLAG);
		}
		else if (contentAdapter.getDatabase() != null && !contentAdapter.getDatabase().isOpen()){
			Logs.i(TAG, "Database is STILL null");
			contentAdapter.openAndSetDatabase(FLAG);
		}
		return contentAdapter.database;
	}
	
	/**
	 * Builds an adapter that is not yet stored in the static field, opens its file with the given
	 * flag when its connection is null or closed, and creates the rank helper only when a
	 * connection exists afterwards.
	 */
	private static ContentAdapter getContentAdapter(int _flag){
		ContentAdapter ca = new ContentAdapter();
		Logs.i(TAG, "getContentAdapter().Database File ["+ca.getDBFile().getAbsolutePath()+"].");
		
		if(ca.getDatabase() == null)
			Logs.i(TAG, "Local DB var is NULL.");
		if(ca.getDatabase() == null){
			Logs.i(TAG, "Opening and set DB.");
			ca.database.openAndSetDatabase(ca.getDBFile(),_flag);
		} else if (ca.getDatabase() != null && !ca.database.isOpen()){
			Logs.i(TAG, "Opening and set DB.");
			ca.database.openAndSetDatabase(ca.getDBFile(),_flag);
		}
		
		if(ca.getDatabase() == null)
			Logs.i(TAG, "Local DB var is STILL null.");
		else {
			Logs.i(TAG, "Getting customRankQueryHelper");
			ca._rank = new CustomRankQueryHelper(ca.database);
		}
		return ca;
	}
	
	/**
	 * Persists the new location under "database_location_content", the key that the constructors,
	 * existsDatabase, copyDatabaseFromAssets and delete read.
	 */
	@Override
	protected void changeTargetLocation(String _dbloc)
	{
		PropertyManager pm = PropertyManager.getInstance();
		pm.setString("database_location_content",_dbloc);
	}// changeTargetLocation()
	
	
	public static void close(){

		if(contentAdapter != null){
			contentAdapter.close(contentAdapter.getDatabase());
			contentAdapter = null;
		}
	}
	
	/**
	 * Closing first releases the file; any exception there is printed and deletion still goes
	 * ahead.
	 */
	public static void delete()
	{
		try
		{
			ContentAdapter.close();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			boolean returnvalue = FileService.getInstance().delete(PropertyManager.getInstance().getString("database_location_content"), PropertyManager.getInstance().getString("database_subfolder"));
			Logs.v("Deleted " + PropertyManager.getInstance().getString("database_location_content") + "/" + PropertyManager.getInstance().getString("database_subfolder") + " successfully:" + returnvalue);
		} catch (Exception ex)
		{
			// If deleting at the configured location throws, the subfolder is deleted from
			// internal storage instead.
			FileService.getInstance().delete(FileService.INTERNAL, PropertyManager.getInstance().getString("database_subfolder"));
		}
	}// delete
	
	/**
	 * Checks only that the file exists, not that it is readable; checkDatabase runs a query for
	 * that.
	 */
	public static boolean existsDatabase()
	{
		Log.i(TAG, "existsDatabase()");
		String databaseName = VenueApp.getAppContext().getString(R.string.CONTENT_DATABASE_NAME) + ".sqlite3";
		String targetLocation = PropertyManager.getInstance().getString("database_location_content");
		String subFolder = PropertyManager.getInstance().getString("database_subfolder");
		// first check if the configured storage is available
		FileService.getInstance().checkLocationAvailable(targetLocation);
		// then resolve the path of the database folder
		targetLocation = FileService.getInstance().getPath(targetLocation, subFolder);

		// The path is the resolved folder plus the resource name with ".sqlite3" appended, the
		// same name copyDatabaseFromAssets works with.
		File f = new File(targetLocation + File.separator + databaseName);

		return f.exists();
	}// existsDatabase()
	
	/**
	 * Extracts the LZMA asset into the configured folder and clears "database_overwrite" only
	 * after that succeeds. A missing asset or an IOException becomes
	 * DATABASE_IN_ASSETS_NOT_PRESENT; a FileException with any other code is logged and also becomes
	 * DATABASE_IN_ASSETS_NOT_PRESENT.
	 */
	public static void copyDatabaseFromAssets(IProgressReceiver progressReceiver) throws DatabaseException
    {    	
		Log.i(TAG, "copyDatabase()");
		String databaseName = VenueApp.getAppContext().getString(R.string.CONTENT_DATABASE_NAME) + ".sqlite3";
		String targetLocation = PropertyManager.getInstance().getString("database_location_content");
		String subFolder = PropertyManager.getInstance().getString("database_subfolder");
		
    	try
        {   
			ICopyDataBase lzmaService = new LzmaService(databaseName, progressReceiver,"Lzma...");
    		// The asset is looked up by the same name the LzmaService was given, the resource name
    		// plus ".sqlite3".
    		InputStream inputStream = lzmaService.getInputStreamFromAssets(VenueApp.getAppContext(), databaseName);
			lzmaService.extractInputStream(targetLocation, subFolder, inputStream);
			PropertyManager.getInstance().setBoolean("database_overwrite", false);
        } catch(FileException fe)
        {
        	Logs.e(TAG, "FileException");
        	if(fe.getErrorCode() == FileException.FILE_NOT_FOUND_EXCEPTION)
        		throw new DatabaseException(DatabaseException.DATABASE_IN_ASSETS_NOT_PRESENT, "DATABASE_IN_ASSETS_NOT_PRESENT");
        	throw new DatabaseException(DatabaseException.DATABASE_IN_ASSETS_NOT_PRESENT, "DATABASE_IN_ASSETS_NOT_PRESENT");
        } catch (FileNotFoundException e) {
        	throw new DatabaseException(DatabaseException.DATABASE_IN_ASSETS_NOT_PRESENT, "DATABASE_IN_ASSETS_NOT_PRESENT");
		}catch (IOException e) {
        	throw new DatabaseException(DatabaseException.DATABASE_IN_ASSETS_NOT_PRESENT, "DATABASE_IN_ASSETS_NOT_PRESENT");
		}
	
    }// copyDatabase()
	
	/**
	 * Counting the exhibitors rows proves the shared connection opens and the table is readable;
	 * any exception, including one thrown inside getDB, yields false. The cursor is closed at once
	 * because only success matters.
	 */
	public static boolean checkDatabase(){
		boolean flag = false;
		
		try{
			String myPath = "SELECT COUNT(*) FROM exhibitors";
			Cursor test = ContentAdapter.getDB().rawQuery(myPath, null);
			test.close();
			flag=true;
		}catch(Exception e){
			Logs.e("ContentAdapter", "checkContentDatabase() == false ["+e.getClass().toString()+"]-["+e.getMessage()+"]");
			flag=false;
		}
		
		return flag;
	}// checkDatabase()
	
    /**
     * Each call builds a separate adapter from the configured name and location, opens the given
     * file on its connection and returns it; that adapter is not stored in the static field, so
     * the static close does not reach it.
     */
    public static ISQLiteDatabase openDB(File database)
    {
    	ContentAdapter ca = new ContentAdapter();
    	ca.database.openAndSetDatabase(database);
       return ca.database;
    }// openDB
    
    /**
     * Same as openDB(File) but passes an open flag, as getDB does with 0.
     */
    public static ISQLiteDatabase openDB(File database,int flag)
    {
    	ContentAdapter ca = new ContentAdapter();
    	ca.database.openAndSetDatabase(database,flag);
       return ca.database;
    }// openDB
	
}// class ContentAdapter
