/* Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import java.io.IOException;

/**
 * Runs Facebook requests on a background thread; the listener is called on that thread.
 */
public class AsyncFacebookRunner {

    private final Facebook fb;

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(fb.request(graphPath), null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                } catch (FacebookError e) {
                    listener.onFacebookError(e, null);
                }
            }
        }.start();
    }
}
