/*
 * Checks how FileService turns location names into file paths, URLs and URIs, how it formats
 * sizes, and the round trip of saving, reading and deleting in internal storage. It also checks
 * that a missing file raises a FileException whose code depends on the location it was asked for.
 */
package com.prisaza.dm.android.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.prisaza.dm.android.common.application.CommonApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

/** Location names, paths and URLs, saving, reading and deleting files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApp.class)
public class FileServiceTest {

    @Test
    public void locationsGivePathsAndUrls() {
        Context app = RuntimeEnvironment.getApplication();
        FileService fs = FileService.getInstance();
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals(files, fs.getPath(FileService.INTERNAL, ""));
        assertEquals(files + "/databases/content.sqlite3", fs.getPath(FileService.INTERNAL, "databases/content.sqlite3"));
        // A leading slash on the relative path gives the same path as without one, with no doubled
        // slash.
        assertEquals(files + "/cache/map.lzma", fs.getPath(FileService.INTERNAL, "/cache/map.lzma"));
        assertEquals("file://" + files + "/staticcontent/", fs.getURL(FileService.INTERNAL, "staticcontent/"));
        // Assets map to the android_asset file URL, resources to an android.resource URL built
        // from the package name.
        assertEquals("file:///android_asset/staticcontent/", fs.getURL(FileService.ASSETS, "staticcontent/"));
        assertEquals("android.resource://" + app.getPackageName() + "/raw/menu", fs.getURL(FileService.RESOURCE, "/raw/menu"));
        // A web location passes the URL through unchanged.
        assertEquals("http://x/y", fs.getURL(FileService.WEB, "http://x/y"));
        assertEquals("file://" + files + "/t/a.png", fs.getUri(FileService.INTERNAL, "t/a.png").toString());
        assertTrue(fs.checkLocationAvailable(FileService.INTERNAL));
        // The location constants are their plain lowercase names, which this joined string pins
        // down.
        assertEquals("assets internal external public resource web staticpage", FileService.ASSETS + " " + FileService.INTERNAL
                + " " + FileService.EXTERNAL + " " + FileService.PUBLIC + " " + FileService.RESOURCE + " " + FileService.WEB
                + " " + FileService.STATIC_PAGE);
        // Below 1 KB the size stays in whole bytes; 1572864 is 1.5 × 1048576 and shows one decimal
        // in MB, formatted with String.format so the decimal mark follows the default locale.
        assertEquals("512 B", FileService.getFormattedFileSize(512));
        assertEquals(String.format("%.1f MB", 1.5), FileService.getFormattedFileSize(1572864));
    }

    @Test
    public void savesReadsAndDeletes() throws Exception {
        FileService fs = FileService.getInstance();
        // saveFile creates the missing folders cache/a itself, and the umlaut written as UTF-8
        // reads back unchanged.
        fs.saveFile(FileService.INTERNAL, "cache/a/b.txt", new ByteArrayInputStream("hällo".getBytes("UTF-8")), null);
        assertEquals("hällo", fs.getFileContent(FileService.INTERNAL, "cache/a/b.txt"));
        // Gives the path of the file and creates its parent folder, which is what the next line
        // checks.
        String dir = fs.getPathAndCreateIfNotExists(FileService.INTERNAL, "styling/x.json");
        assertTrue(new File(dir).getParentFile().isDirectory());
        // Deleting the folder also removes the file saved inside it.
        assertTrue(fs.delete(FileService.INTERNAL, "cache"));
        assertFalse(new File(fs.getPath(FileService.INTERNAL, "cache")).exists());
        // A file missing from internal storage gives a different error code from one missing in
        // the assets.
        assertErrorCode(FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION, FileService.INTERNAL, "cache/a/b.txt");
        assertErrorCode(FileException.FILE_NOT_FOUND_EXCEPTION, FileService.ASSETS, "no/such.plist");
    }

    /**
     * Fails the test when no FileException is thrown, and otherwise compares its error code.
     */
    private static void assertErrorCode(int code, String location, String path) {
        try {
            FileService.getInstance().getInputStream(location, path);
            fail();
        } catch (FileException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
