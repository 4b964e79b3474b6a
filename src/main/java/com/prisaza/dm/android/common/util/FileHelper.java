/*
 * Reports the size of the root directory's filesystem in megabytes as total, free and used, each
 * method building a new StatFs.
 */
package com.prisaza.dm.android.common.util;

import android.os.Environment;
import android.os.StatFs;

public class FileHelper
{

	/**
	 * 
	 * @return Returns total memory (megabyte)
	 */
	public static int getTotalMemory()
	{
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		// The cast to long before multiplying avoids int overflow: 2,000,000 blocks of 4096 bytes
		// is 8,192,000,000 bytes, and dividing by 1048576 gives 7812 MB.
		return (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
	}

	/**
	 * 
	 * @return Returns free memory (megabyte)
	 */
	public static int getFreeMemory()
	{
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
	}

	/**
	 * 
	 * @return Returns used memory (megabyte)
	 */
	public static int getBusyMemory()
	{
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		int Total = (int) (((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576);
		int Free = (int) (((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576);
		// Each term is truncated separately, so the result can be off by one from the truncated
		// difference of the byte counts.
		return Total - Free;
	}

}
