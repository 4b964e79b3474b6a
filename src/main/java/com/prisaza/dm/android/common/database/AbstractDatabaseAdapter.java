/*
 * Base for adapters that keep a SQLite file under a FileService location. The constructor obtains
 * an ISQLiteDatabase from CommonApp.getSQLite at version 1, and getDBFile resolves the file that
 * openAndSetDatabase hands to that object. When the target location is unavailable, getDBFile
 * switches to FileService.INTERNAL and tells the subclass through changeTargetLocation, so the
 * location can change during any call that resolves the file.
 */
package com.prisaza.dm.android.common.database;

import android.content.Context;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;

import java.io.File;

public abstract class AbstractDatabaseAdapter {
	protected String mDatabaseName;
	private Context context;
	private File dbFile;
	protected String mTargetLocation;
	protected String mSubFolder;
	protected ISQLiteDatabase database;
	
	public AbstractDatabaseAdapter(String DatabaseName, String targetLocation, String subfolder){
		mTargetLocation = targetLocation;
		// The file name gets the suffix while getSQLite receives the bare name: "news" becomes the
		// file news.sqlite3.
		this.mDatabaseName = DatabaseName + ".sqlite3";
		this.mSubFolder = subfolder;
		this.context = CommonApp.getAppContext();
		// A null context is only logged; construction continues and passes it on to getSQLite.
		if(this.context ==null)
		{
			Logs.e("AbstractDatabaseAdapter", "context IS NULL...");
		}
		this.database= CommonApp.getSQLite(context,DatabaseName,1);
	}
	
	
	public AbstractDatabaseAdapter(String DatabaseName, String targetLocation, String subfolder,Context context){
		mTargetLocation = targetLocation;
		this.mDatabaseName = DatabaseName + ".sqlite3";
		this.mSubFolder = subfolder;
		this.context = context;
		this.database= CommonApp.getSQLite(this.context,DatabaseName,1);
	}
	
	
	protected ISQLiteDatabase getDatabase()
	{
		return database;
	}
	
	protected void setDatabase(ISQLiteDatabase value){
		database = value;
	}
	
	/**
	 * Resolving the file may switch the location and create the directory, so even this check has
	 * those side effects.
	 */
	public boolean databaseFileExists(){
		return getDBFile().exists();
	}
	


	public void openAndSetDatabase(int openFlag)
	{
		database.openAndSetDatabase(getDBFile(),openFlag);
	}
	
	protected synchronized void close(ISQLiteDatabase db)
	{
		if(db!=null)
			db.close();
	}

	@Override
	protected void finalize() throws Throwable {
		close(getDatabase());
		super.finalize();
	}

	protected abstract void changeTargetLocation(String newLocation);
	
	protected File getDBFile(){
		if (!FileService.getInstance(context).checkLocationAvailable(mTargetLocation)){
			Logs.e(this.getClass().getName(), "external location not available - change to internal location for " + this.mDatabaseName);
			mTargetLocation = FileService.INTERNAL;
			changeTargetLocation(mTargetLocation);
		}
			
		File DatabaseDir = new File(getAbsolutePath(context));
		if (!DatabaseDir.exists())
			DatabaseDir.mkdirs();
		return new File(DatabaseDir, mDatabaseName);
	}
	
	protected String getAbsolutePath(Context context){
		return FileService.getInstance().getPath(mTargetLocation, mSubFolder);
	}
}
