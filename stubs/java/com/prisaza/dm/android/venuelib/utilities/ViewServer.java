/* Stand-in for the ViewServer library class (HierarchyViewer debug server): a no-op replacement written from its callers. */
package com.prisaza.dm.android.venuelib.utilities;

import android.app.Activity;
import android.content.Context;

/** Debug tooling only; this stand-in serves nothing and ignores the windows it is given. */
public class ViewServer {

    private static ViewServer sServer;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
