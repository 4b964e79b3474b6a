/* Stand-in for the Facebook SDK example's BaseRequestListener: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import android.util.Log;

import java.io.IOException;

/**
 * Logs request errors; subclasses implement onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    private static final String TAG = "Facebook";

    public void onIOException(IOException e, Object state) {
        Log.e(TAG, "Request failed: " + e.getMessage());
    }

    public void onFacebookError(FacebookError e, Object state) {
        Log.e(TAG, "Facebook error: " + e.getMessage());
    }
}
