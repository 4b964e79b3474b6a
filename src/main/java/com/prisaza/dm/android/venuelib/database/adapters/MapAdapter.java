/*
 * Gives the app one shared connection to the map database, built the same way as the content
 * connection except that the file name is read from the "database_update_map_file" property and
 * the location from "database_location_map". getDB lazily creates the single adapter, opens its
 * file and reopens it when missing or closed. Static helpers check whether the file exists,
 * extract it from an LZMA asset, probe the polygons table and close or delete it. Unlike
 * ContentAdapter it keeps no rank helper.
 */
package com.prisaza.dm.android.venuelib.database.adapters;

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
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MapAdapter extends AbstractDatabaseAdapter
{
	/**
	 * Set only by getDB and cleared by close; after close the next getDB builds a new adapter that
	 * reads the three properties again.
	 */
	protected static volatile MapAdapter mapAdapter = null;
	
	private static final String TAG = "MapAdapter";
	
	public MapAdapter()
	{
		super(	PropertyManager.getInstance().getString("database_update_map_file"),		/* database-name */
				PropertyManager.getInstance().getString("database_location_map"),		/* location */
				PropertyManager.getInstance().getString("database_subfolder"));
		Logs.i(TAG,"["+ PropertyManager.getInstance().getString("database_update_map_file")+"]-["+PropertyManager.getInstance().getString("database_location_map")+"]-["+PropertyManager.getInstance().getString("database_subfolder")+"]");
	}// Constructor
	
	/**
	 * Synchronized so that concurrent first calls build only one adapter; a null or closed
	 * connection is reopened with flag 0 through the openAndSetDatabase override before it is
	 * returned.
	 */
	public static synchronized ISQLiteDatabase getDB(){
		
		int FLAG = 0;
		
		if(mapAdapter == null){
			Logs.i(TAG, "Map Adapter is NULL");
			mapAdapter = MapAdapter.getContentAdapter(FLAG);
		}
		
		if(mapAdapter.getDatabase() == null){
			Logs.i(TAG, "Database is STILL null");
			mapAdapter.openAndSetDatabase(FLAG);
		}
		else if (mapAdapter.getDatabase() != null && !mapAdapter.getDatabase().isOpen()){
			Logs.i(TAG, "Database is STILL null");
			mapAdapter.openAndSetDatabase(FLAG);
		}
		return mapAdapter.getDatabase();
	}
	
	/**
	 * Builds a new MapAdapter, not yet stored in the static field, and opens its file with the
	 * given flag when its connection is null or closed.
	 */
	private static MapAdapter getContentAdapter(int _flag){
		MapAdapter ca = new MapAdapter();
		
		if(ca.getDatabase() == null){
			Logs.i(TAG, "Opening and set DB.");
			ca.database.openAndSetDatabase(ca.getDBFile(),_flag);
		}else if (ca.getDatabase() != null && !ca.database.isOpen()){
			Logs.i(TAG, "Opening and set DB.");
			ca.database.openAndSetDatabase(ca.getDBFile(),_flag);
		}
		return ca;
	}
	
	/**
	 * Opens this adapter's own database file with the given options on its existing connection
	 * object.
	 */
	@Override
	public void openAndSetDatabase(int options)
	{
		this.database.openAndSetDatabase(this.getDBFile(),options);
	}
	
	/**
	 * Persists the new location under "database_location_map", the key that the constructor,
	 * existsDatabase, copyDatabaseFromAssets and delete read.
	 */
	@Override
	protected void changeTargetLocation(String _dbloc)
	{
		PropertyManager pm = PropertyManager.getInstance();
		pm.setString("database_location_map",_dbloc);
	}// changeTargetLocation()

	public static void close(){
		
		if(mapAdapter!= null){
			// Closes through the superclass with the current connection, then clears the singleton
			// so getDB rebuilds it.
			mapAdapter.close(mapAdapter.getDatabase());
			mapAdapter = null;
		}
	}
	
	/**
	 * Exceptions from closing are dropped silently; unlike ContentAdapter there is no fallback if
	 * deleting the configured location fails.
	 */
	public static void delete()
	{
		try{
			MapAdapter.close();
		}catch(Exception e){ }
		
		FileService.getInstance().delete(PropertyManager.getInstance().getString("database_location_map"), PropertyManager.getInstance().getString("database_subfolder"));
	}// delete
	
	/**
	 * Builds the path from the resolved folder and the map file property plus ".sqlite3", and
	 * reports only whether that file exists.
	 */
	public static boolean existsDatabase()
	{
		Log.i(TAG, "existsDatabase()");
		String databaseName = PropertyManager.getInstance().getString("database_update_map_file") + ".sqlite3";
		String targetLocation = PropertyManager.getInstance().getString("database_location_map");
		String subFolder = PropertyManager.getInstance().getString("database_subfolder");
		// first check if the configured storage is available
		FileService.getInstance().checkLocationAvailable(targetLocation);
		// then resolve the path of the database folder
		targetLocation = FileService.getInstance().getPath(targetLocation, subFolder);

		File f = new File(targetLocation + File.separator + databaseName);

		return f.exists();
	}// existsDatabase()
	
	/**
	 * Extracts the LZMA map asset and clears "database_overwrite", the same key ContentAdapter
	 * clears, only after success. A missing asset or an IOException becomes
	 * DATABASE_IN_ASSETS_NOT_PRESENT; other FileException codes are logged and also become
	 * DATABASE_IN_ASSETS_NOT_PRESENT.
	 */
	public static void copyDatabaseFromAssets(IProgressReceiver progressReceiver) throws DatabaseException
    {
		Logs.i(TAG, "copyDatabase()");
		String databaseName = PropertyManager.getInstance().getString("database_update_map_file") + ".sqlite3";
		String targetLocation = PropertyManager.getInstance().getString("database_location_map");
		String subFolder = PropertyManager.getInstance().getString("database_subfolder");
		
		Logs.i(TAG, "["+targetLocation+"]-["+subFolder+"]-["+databaseName+"]");
		
    	try
        {   
			ICopyDataBase lzmaService = new LzmaService(databaseName, progressReceiver,"Lzma...");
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
	 * Counting polygons rows proves the map connection opens and the table is readable; any
	 * exception gives false, and only a fixed message is logged, without the exception's class or
	 * text.
	 */
	public static boolean checkDatabase(){
		boolean flag = false;
	
		try{
			String myPath = "SELECT COUNT(*) FROM polygons";
			Cursor test = MapAdapter.getDB().rawQuery(myPath, null);
			test.close();
			flag = true;
		}catch(Exception e){
			Logs.e("MapAdapter", "checkMapDatabase() == false");
			flag=false;			
		}
		
		return flag;
	}// checkDatabase()
}// class MapAdapter
