package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.AbstractRuntimeException;

/**
 * Unchecked network error. Codes used by NetworkService: 100 bad request, 101 unauthorized,
 * 103 forbidden, 104 not found, 150 I/O, 151 wrong status, 152 encoding.
 */
public class NetworkException extends AbstractRuntimeException {

	private static final long serialVersionUID = -2608511420187460632L;

	private int errorCode;
	private String message;

	public NetworkException(int errorCode, String message) {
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
