/* Stand-in for the old Facebook Android SDK's FacebookError: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

/**
 * An error answered by the (stand-in) Graph service.
 */
public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorType;
    private int errorCode;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String type, int code) {
        super(message);
        errorType = type;
        errorCode = code;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
