package com.prisaza.dm.android.venuelib.update.tasks;

import com.prisaza.dm.android.common.io.CompressionService;
import com.prisaza.dm.android.common.io.DatabaseInfo;
import com.prisaza.dm.android.common.io.DownloadService;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class handles the update process of an indoor maps database.
 * 
 *
 */
public class UpdateMapDatabaseTask extends UpdateTask {
	
	/** debug variables **/
	private static final String TAG = "UpdateMapDatabaseTask";
	
	/** unique ID of this update task */
	public static int ID = 2;
	
	/** the plist service */
	private UpdatePListService plist;
	
	/** the local version */
	private int localVersion;
	
	/** The remote version */
	private int remoteVersion;
	
	/** is existing map data available? */
	private boolean mapDataAvailable;
	
	/** where to download a new database to */
	private DatabaseInfo _mapDatabase;
	
	
	/**
	 * Creates this class using the given update pList service
	 * @param updatePListService pListService to use
	 */
	public UpdateMapDatabaseTask(UpdatePListService updatePListService) {
		this.plist = updatePListService;
		
		remoteVersion = plist.getVersion(PropertyManager.getInstance().getString("database_update_map_remote_version_key"));
		localVersion = PropertyManager.getInstance().getInt("database_update_map_version");		
		mapDataAvailable = plist.getVersion(PropertyManager.getInstance().getString("database_update_map_available_key")) > 0;
		
		// create my download info class
		this._mapDatabase = new DatabaseInfo(
				PropertyManager.getInstance().getString("database_update_map_file"),
				PropertyManager.getInstance().getString("database_update_map_file"),
				PropertyManager.getInstance().getString("remote_content_ext"),
				PropertyManager.getInstance().getString("remote_content_compression"),
				PropertyManager.getInstance().getString("database_subfolder"),
				PropertyManager.getInstance().getString("database_location_map"),
				PropertyManager.getInstance().getString("database_update_cache_subdirectory"),
				PropertyManager.getInstance().getString("remote_update_url"));
		
		_mapDatabase.print();
	}



	/**
	 * Checks if the local version is older than the remote version.
	 * If not or there is no map data available the update isn't needed.
	 */
	@Override
	public boolean needsUpdate() {
		Logs.d(TAG, "needsUpdate() called:");
		
		Logs.d(getClass().getName(), "myVersion: " + localVersion + " remoteVersion: "+ remoteVersion + " mapDataAvailable:" + mapDataAvailable);
		return (mapDataAvailable || PropertyManager.getInstance().getBoolean("map_availability")) && (localVersion < remoteVersion);
	}

	
	/**
	 * Returns remote file size
	 */
	@Override
	public long getDownloadSize() {
		Logs.d(TAG, "getDownloadSize from [" + this._mapDatabase.getRemotePath() + "]");
		
		return NetworkService.getInstance().getSize(this._mapDatabase.getRemotePath());  
	}	

	
	/**
	 * Handles the update process and puts everything in place.
	 */
	@Override
	public boolean processUpdate(IProgressReceiver progressReceiver) {
		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_download) + "  " + getTaskName(), 0, true);
		download(progressReceiver);				
		
		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_save) + "  " + getTaskName(), 0, false);
		closeDatabase();
		if (!install(progressReceiver)) {
			this.deleteTemporayFiles();
			return false;
		}
		PropertyManager.getInstance().setString("database_location_map", this._mapDatabase.getLocalPath());
		
		// update the local version
		PropertyManager.getInstance().setInt("database_update_map_version", remoteVersion);
		
		// delete all our temporary files
		this.deleteTemporayFiles();
		
		//success
		return true;
	}
	
	
	/**
	 * Deletes all temporary map database files from this updater
	 */
	private void deleteTemporayFiles() {
		// delete cached file & any database file
		FileService.getInstance().delete(this._mapDatabase.getLocalPath(), this._mapDatabase.getCacheFolder());
		FileService.getInstance().delete(this._mapDatabase.getLocalPath(), this._mapDatabase.getDatabaseFile());
		FileService.getInstance().delete(this._mapDatabase.getLocalPath(), this._mapDatabase.getCompressedFile());
	}
	
	
	/**
	 * Download the db to the locally defined cache path.<br/>
	 * 
	 * @param progressReceiver The progress reporting class
	 */
	private void download(IProgressReceiver progressReceiver) {
		
		String newTargetLocation = DownloadService.getInstance().downloadFile(this._mapDatabase.getRemotePath(),
				this._mapDatabase.getLocalPath(), this._mapDatabase.getDownloadPath(), progressReceiver);

		this._mapDatabase.setLocalPath(newTargetLocation);
	}
	
	
	/**
	 * Installs the database from the cache folder; true when the extraction completed.
	 */
	private boolean install(IProgressReceiver progressReceiver) {
		try {
			// get a compression service to move this.
			CompressionService serv = this._mapDatabase.getCompressionService(this._mapDatabase.getDatabaseFile(), progressReceiver);
			Logs.i(TAG, "Compression Service Found [" + serv.getClass().toString() + "].");
			
			// extract and copy to the proper location with its path
			serv.extractInputStream(this._mapDatabase.getLocalPath(),
					this._mapDatabase.getSubFolder(),
					this._mapDatabase.getDownloadPath());
			return true;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(TAG, "Exception [" + e.getMessage() + "]");
		}	
		return false;
	}
	
	
	
	/**
	 * Waits up to one minute for running map services to finish, then closes the database.
	 */
	private void closeDatabase()
	{
		try {
			// wait for the threads to terminate
			long endOfWaitTime = System.currentTimeMillis() + (1000 * 60);
			while(MapService.mapServiceRunning && System.currentTimeMillis() < endOfWaitTime) {
				Thread.sleep(1000);
			}
			
			MapAdapter.close();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	

	

	/**
	 * Returns the name of this update task as defined in the string file
	 */
	@Override
	public String getTaskName() {
		return VenueApp.getAppContext().getString(R.string.update_map_data_label);
	}
	
	
	/**
	 * Overrides the toString method to provide more detailed output for this class
	 */
	@Override
	public String toString() {
		return getClass().getName() + " localVersion:" + localVersion + " remoteVersion:" + remoteVersion + " mapDataAvailable:" + mapDataAvailable;
	}
	
	
	@Override
	public int getTaskId() {
		return ID;
	}

}
