package com.prisaza.dm.android.venuelib.update.tasks;

import com.prisaza.dm.android.common.io.DownloadService;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.io.ZipService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class updates the files for sponsoring, if in sponsoring version is a new one.
 * 
 */
public class UpdateSponsoringTask extends UpdateTask {
	
	/** the plist service */
	private UpdatePListService updatePListService;
	
	/** Cache folder */
	private String cacheFolder;
	
	/**
	 * Creates this class using the given update pList service
	 * @param updatePListService pListService to use
	 */
	public UpdateSponsoringTask(UpdatePListService updatePListService) {
		this.updatePListService = updatePListService;
	}


	/**
	 * Checks if the remote sponsoring version is newer than the local one
	 */
	@Override
	public boolean needsUpdate() {
		Logs.d("UpdateSponsoringTask", "needsUpdate()");
		int myVersion = PropertyManager.getInstance().getInt("sponsoring_version");
		int remoteVersion = updatePListService.getVersion(PropertyManager.getInstance().getString("sponsoring_version_server_key"));
		
		cacheFolder = PropertyManager.getInstance().getString("database_update_cache_subdirectory");
		
		
		if(VenueApp.DEVELOPER_MODE) {
			Logs.d(getClass().getName(), "myVersion: " + myVersion + " remoteVersion: "+ remoteVersion + " needs update:" + (myVersion < remoteVersion));
		}
		
		return myVersion >= remoteVersion ? false : true;
	}
	
	
	@Override
	public boolean processUpdate(IProgressReceiver progressReceiver) {
		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_download) + "  " + getTaskName(), 0, true);
		
		int remoteVersion = updatePListService.getVersion(PropertyManager.getInstance().getString("sponsoring_version_server_key"));
		String preferredInstallLocation = PropertyManager.getInstance().getString("static_page_preferred_install_location");
		String zipLocationOnSdCard = this.cacheFolder + getRemoteFilename();
		
		
		String newTargetLocation = DownloadService.getInstance().downloadFile(getRemoteURL(), preferredInstallLocation, zipLocationOnSdCard, progressReceiver);

		progressReceiver.setProgress(VenueApp.getAppContext().getString(R.string.update_save) + "  " + getTaskName(), 0, false);
		InputStream inputStream = FileService.getInstance().getInputStream(newTargetLocation, zipLocationOnSdCard);
		try {
			ZipService zipService = new ZipService("", progressReceiver);
			zipService.extractInputStream(newTargetLocation, "", inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			FileService.getInstance().delete(newTargetLocation, zipLocationOnSdCard);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			FileService.getInstance().delete(newTargetLocation, zipLocationOnSdCard);
			return false;
		}
		
		FileService.getInstance().delete(newTargetLocation, zipLocationOnSdCard);
		
		PropertyManager.getInstance().setInt("sponsoring_version", remoteVersion);
		PropertyManager.getInstance().setString("sponsoring_location", newTargetLocation);
				
		return  true;
			
	}
	

	
	/**
	 * Returns remote file size
	 */
	@Override
	public long getDownloadSize() {
		Logs.d("UpdateSponsoringTask", "getDownloadSize()");
		return NetworkService.getInstance().getSize(getRemoteURL());
	}
	
	
	/**
	 * Returns complete remote zip file URL
	 * @return complete remote zip file URL
	 */
	private String getRemoteURL() {
		String updateURL = PropertyManager.getInstance().getString("sponsoring_remote_url");
		String updateFile = getRemoteFilename(); 
		
		return updateURL + updateFile;
	}
	
	/**
	 * Returns remote zip file name
	 * @return remote zip file name
	 */
	private String getRemoteFilename() {
		return PropertyManager.getInstance().getString("sponsoring_remote_file");
	}
	

	/**
	 * Returns the name of this update task as defined in the string file
	 */
	@Override
	public String getTaskName() {
		return VenueApp.getAppContext().getString(R.string.update_static_content_label);
	}


	
	@Override
	public int getTaskId() {
		return 3;
	}



}
