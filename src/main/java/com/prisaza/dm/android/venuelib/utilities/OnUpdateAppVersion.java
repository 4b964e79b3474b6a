/*
 * Wipes the app's stored state after an update and then records the new version. deleteOldData
 * runs five steps in order: reset all properties, delete content data, delete the bookmark
 * database, clear files, and store currentAppVersion under "application_manifest_version". Each of
 * the first four steps has its own try block, so one failing does not stop the rest.
 * clearApplicationData feeds four root directories to dirForDeleting, which spares top-level "lib"
 * entries and hands everything else to the recursive deleteAllInDir.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.content.Context;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;

import java.io.File;

public class OnUpdateAppVersion {


    private Context context;
    private final int currentAppVersion;

    public OnUpdateAppVersion(Context context, int currentAppVersion) {
        this.context = context;
        this.currentAppVersion = currentAppVersion;

    }

    public void deleteOldData() {
        Logs.i("App was updated. I'll delete old Data...");
        try {
            PropertyManager.getInstance(context).resetAllProperties(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            ContentAdapter.delete();

        } catch (Exception e) {e.printStackTrace();};
        try {

            BookmarkAdapter bd = new BookmarkAdapter();
            boolean b = bd.deleteDatabase();
            Logs.v("Deleted BookmarkDB:"+b);
        } catch (Exception e) {e.printStackTrace();};

        try {
            clearApplicationData();
        } catch (Exception e) {e.printStackTrace();};

        Logs.w(this,"Properties after deleting:");

        PropertyManager.getInstance(context).log();
        // Written after resetAllProperties, because storing it earlier would let the reset erase
        // the version just set.
        PropertyManager.getInstance().setInt("application_manifest_version", currentAppVersion);

    }

    /** Deletes everything in the given directory except the "lib" folder. */
    private void dirForDeleting(File dir) {

        if (dir.exists()) {
            String[] children = dir.list();
            // Only top-level entries named "lib" are kept; a "lib" nested deeper is removed along
            // with its parent. A plain file passes through deleteAllInDir untouched and is removed
            // by f.delete.
            for (String child : children) {
                if (!child.equals("lib"))
                {
                    File f = new File(dir, child);
                    deleteAllInDir(f);
                    f.delete();
                    Logs.v("**************** Files "+dir+"/"+child+" DELETED *******************");
                }
            }
        }
    }

    private void clearApplicationData() {
        File cache = context.getCacheDir();
        Logs.v("***Cache:");

        if(cache!=null) {
            // The cache directory's parent is the app's private data directory, so this clears all
            // of its subfolders except lib.
            File appDir = new File(cache.getParent());
            dirForDeleting(appDir);
        }

        Logs.v("***Internal:");
        File appDir = new File( FileService.getInstance().getPath(FileService.INTERNAL,"") );

        dirForDeleting(appDir);



        Logs.v("***External:");
        // External storage may be unavailable, so a failure here is only logged and the external
        // cache step still runs.
        try {
            appDir = new File(FileService.getInstance().getPath(FileService.EXTERNAL, ""));
            dirForDeleting(appDir);
        } catch (Exception e) {
            Logs.w(this, "can not access external files dir");
        }


        Logs.v("***ExtCache:");
        cache = context.getExternalCacheDir();

        if(cache!=null) {
            File externalAppDir = new File(cache.getParent());
            dirForDeleting(externalAppDir);
        }
    }


    /**
     * Works depth-first, removing children before their parent, because File.delete removes only
     * empty directories. Null or non-directory input is ignored.
     */
    public static void deleteAllInDir(File dir) {
        if ((dir!=null) && (dir.isDirectory())) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(dir, children[i]);
                if (f.isDirectory()) {
                    deleteAllInDir(f);
                    f.delete();
                } else{
                    f.delete();
                }
            }
            dir.delete();
        }
    }


}
