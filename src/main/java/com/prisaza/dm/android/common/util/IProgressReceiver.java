/*
 * Declares a progress sink: a maximum value, progress updates with a message, flag and optional
 * tag, and a cancel query.
 */
package com.prisaza.dm.android.common.util;

/**
 * Interface for a ProgressReceiver
 */
public interface IProgressReceiver 
{
	long getMax();
	void setMax(long max);
	void setProgress(String message, int progress, boolean firstEntry, String tag);
	void setProgress(String message, int progress, boolean firstEntry);
	boolean isTaskToBeCanceled();
}
