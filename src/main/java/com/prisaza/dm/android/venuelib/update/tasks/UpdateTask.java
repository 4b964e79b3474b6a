package com.prisaza.dm.android.venuelib.update.tasks;

import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;

/**
 * This is the abstract superclass of each update task containing
 * the basic functions to check, get the info and start the update process.
 *
 */
public abstract class UpdateTask {

	/**
	 * Returns the download size in bytes. By default this returns 0
	 * @return the download size in bytes
	 */
	public long getDownloadSize() {
		Logs.w("UpdateTask","getDownloadSize: returning 0");
		
		return 0;
	}

	
	/**
	 * Returns the name of this update task as defined in the string file
	 * @return the name of this update task
	 */
	public abstract String getTaskName();
	
	/**
	 * start the update process itself and return with the result of
	 * success/failure
	 * @param progressReceiver class to report update progress to
	 * @return success/failure of installation
	 */ 
	public abstract boolean processUpdate(IProgressReceiver progressReceiver);

	
	/**
	 * Checks if the update is available
	 * @return true if an update exists
	 */
	public abstract boolean needsUpdate();
	
	/** gets the unique id of this update task */
	public abstract int getTaskId();
	
}
