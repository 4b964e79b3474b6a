package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.AbstractRuntimeException;

/**
 * Unchecked file error thrown by FileService, with one of the codes below.
 */
public class FileException extends AbstractRuntimeException {

	private static final long serialVersionUID = 3419260317788920184L;

	/** A file inside the assets is missing. */
	public static final int FILE_NOT_FOUND_EXCEPTION = 200;
	/** A file outside the assets is missing; callers then fall back to the assets. */
	public static final int FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION = 201;
	/** External storage is not mounted; callers then fall back to internal storage. */
	public static final int EXTERNAL_STORAGE_NOT_MOUNTED_EXCEPTION = 202;
	/** Reading or writing failed. */
	public static final int IO_EXCEPTION = 203;

	private int errorCode;
	private String message;

	public FileException(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
