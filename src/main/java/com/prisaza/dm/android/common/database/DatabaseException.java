package com.prisaza.dm.android.common.database;

import com.prisaza.dm.android.common.util.AbstractRuntimeException;

/**
 * Unchecked database error with a numeric code.
 */
public class DatabaseException extends AbstractRuntimeException {

	private static final long serialVersionUID = -4512170941835546071L;

	/** The packed database is missing from the assets. */
	public static final int DATABASE_IN_ASSETS_NOT_PRESENT = 300;

	private int errorCode;
	private String message;

	public DatabaseException(int errorCode, String message) {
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
