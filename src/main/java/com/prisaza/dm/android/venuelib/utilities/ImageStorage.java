package com.prisaza.dm.android.venuelib.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageStorage {

    public static final  String LOGOS_DIR     = ".logos";
    public static final  String BOOKMARK_DIR  = ".bookmark";
    /**
     * Must stay declared above storageDir. Static initializers run in text order, so
     * getUserStorage() sets this flag after its false default, not before it.
     */
    private static       boolean useSdcard    = false;
    private static       File   storageDir    = getUserStorage();
    /**
     * This relies on storageDir being assigned on the line above. getLogosStorage() also fills
     * storageDir again if it is still null.
     */
    private static       File   logosDir      = getLogosStorage();
    /**
     * Get the External  or Internal App directory depending on the sdcard status.
     * <p/>
     * If there is sdcard and is not on mounted_ro mode use the data/<package name>/files depending on the
     * Android version.
     * <p/>
     * If there is no sdcard or is mounted on read only mode use Internal file directory.
     *
     * @return File .
     */
    public static File getUserStorage() {
        File sdCardPath = null;
        useSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        if (useSdcard) {
            // getExternalFilesDir() exists only from API 8, so older versions build the same
            // app-specific path by hand.
            if (Build.VERSION.SDK_INT < 8) {
                String packagename = VenueApp.getAppContext().getPackageName();
                sdCardPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                        packagename + "/files/");
            } else {

                sdCardPath = VenueApp.getAppContext().getExternalFilesDir(null);
            }

        } else {
            sdCardPath = VenueApp.getAppContext().getFilesDir();
        }

        // getExternalFilesDir() returns null when external storage is unavailable, so the result
        // may be null. Failures of mkdirs() are not checked.
        if ((sdCardPath != null) && !sdCardPath.exists()) {
            sdCardPath.mkdirs();
        }

        return sdCardPath;
    }


    /**
     * Get logos directory folder depending on the sdcard if is used or not.
     *
     * @return the File
     */
    public static File getLogosStorage() {

        // storageDir is null when the lookup at class load returned null, so the lookup is retried
        // here.
        if (storageDir == null) {
            storageDir = getUserStorage();
        }

        File dir = new File(storageDir, LOGOS_DIR);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getBookmarksStorage() {
        if (storageDir == null) {
            storageDir = getUserStorage();
        }

        File dir = new File(storageDir, BOOKMARK_DIR);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }


    /**
     * Get file to store data for the specific name
     *
     * @param name a string value used as file name
     * @return the File
     */
    private static File getFile(String name) {
        File f = null;

        try {
            // Files are spread over one subdirectory per last character of the encoded name, e.g.
            // "logo.png" is stored as .logos/g/logo.png. name must be non-empty, because substring
            // on "" throws StringIndexOutOfBoundsException, which is not caught here. A null name
            // ends in the catch below and returns null.
            f = new File(logosDir, name.substring(name.length() - 1, name.length())); //subdir

            if (!f.exists()) {
                f.mkdirs();
            }

            f = new File(f, name); //imagen dentro del subdir
        } catch (NullPointerException e) {
            f = null;
        }

        return f;
    }


    /**
     * Save the Bitmap specify into file to local storage
     *
     * @param is   InputStream to save
     * @param file File to save
     */
    @SuppressWarnings("resource")
    private static void putBitmap(InputStream is, File file) {

        // Copies in 1 KB chunks and overwrites any existing file. The input stream is neither
        // closed nor reset, so the caller keeps ownership of it. Every error is swallowed: a
        // failed copy deletes the partial file and the caller is not told.
        FileOutputStream output = null;
        try {
            byte[] buf = new byte[1024];
            int    len;
            output = new FileOutputStream(file);

            while ((len = is.read(buf, 0, buf.length)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
        } catch (IndexOutOfBoundsException e) {
        } catch (IOException e) {
            file.delete();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Get the data stored into local storage using the name specify
     *
     * @param name a string value to identify the data
     * @return the Bitmap stored, null if the value is not found
     */
    public static Bitmap getBitmap(String name) {

        Bitmap bitmap = null;
        String encodedName = null;
        File   f      = null;
        FileInputStream in = null;

        try {
            // UTF-8 URL encoding makes the name a single path component, e.g. "a b/c" becomes
            // "a+b%2Fc". saveBitmap uses the same encoding; both must agree or lookups miss.
            encodedName = URLEncoder.encode(name, "UTF-8");
            f = getFile(encodedName);
            // A missing file gives null through FileNotFoundException. Data that BitmapFactory
            // cannot decode also gives null.
            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Save the data specify into local storage using the name specify
     * <p/>
     * Files will be stored in the folder depending on its last character, for a faster read process.
     *
     * @param input  InputStream to store
     * @param name   a string value to identify the data
     */
    public static void saveBitmap(InputStream input, String name) {

        String encodedName = null;

        try {
            encodedName = URLEncoder.encode(name, "UTF-8");
            File f = getFile(encodedName);

            putBitmap(input, f);
        } catch (UnsupportedEncodingException e) {
            Logs.v(e + "");
        }
    }
}
