package com.prisaza.dm.android.venuelib.init;

import com.prisaza.dm.android.common.util.IProgressReceiver;

/**
 * This abstract class describes the general behavior of an initialization task
 * 
 */
public abstract class InitTask {
	/**
	 * Checks for the InitTask if this task needs to be performed.
	 * 
	 * @return true, if the task needs to be performed.
	 */
	public abstract boolean needsInit();

	/**
	 * Method for performing the actual process of init.
	 * 
	 * @param progressReceiver
	 * 
	 * @return true, if the process was successful
	 */
	public abstract boolean processInit(IProgressReceiver progressReceiver);

	/**
	 * Checks, if the task was initialized correctly.
	 * 
	 * @return true, if the task is correctly initialized.
	 */
	public abstract boolean initSuccessful();
}
