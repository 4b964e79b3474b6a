/*
 * Tests how the content update task decides whether to update and which file to fetch, without any
 * network request. setUp sets PropertyManager keys for the plist key names, the expected schema
 * and the URL parts. It then writes a dbmetainfo row with schema '2' and version 5 into the
 * content database. Each test passes remote version, minimum and schema through Versions and
 * checks needsUpdate and getRemotePath.
 */
package com.prisaza.dm.android.venuelib.update.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The content update chooses diff or full file from the local dbmetainfo version (5 here) and
 * the versions in the update plist; no request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseUpdateTaskTest {

    /**
     * The expected diff path is built from the diffs URL, the diffdb file name, the extension and
     * the compression set in setUp.
     */
    private static final String DIFF_URL = "http://updates.test/diffs/diff_5.sqlite3.lzma";
    private static final String FULL_URL = "http://updates.test/fullcontent.sqlite3.lzma";

    /** update plist answers without a server */
    private static class Versions extends UpdatePListService {
        /**
         * The map can hold a null minimum, as fullFileWhenNoMinimumIsPublished passes one.
         */
        private final Map<String, Integer> values = new HashMap<String, Integer>();

        /**
         * These keys must match the three key names that setUp stores under database_update_*_key.
         */
        Versions(int version, Integer minVersion, int schema) {
            values.put("contentversion", version);
            values.put("contentminversion", minVersion);
            values.put("contentschema", schema);
        }

        @Override
        public int getVersion(String key) {
            // A key that is missing, or stored as null, yields -1. Returning the Integer directly
            // would throw NullPointerException on unboxing a null.
            Integer value = values.get(key);
            return value == null ? -1 : value;
        }
    }

    @Before
    public void setUp() {
        // PropertyManager is a shared singleton, so every setUp sets each value again rather than
        // relying on an earlier test.
        PropertyManager pm = PropertyManager.getInstance();
        pm.setString("database_update_remote_version_key", "contentversion");
        pm.setString("database_update_remote_minversion_key", "contentminversion");
        pm.setString("database_update_schema_version_key", "contentschema");
        // The local schema expected is 2, which matches the '2' in dbmetainfo and the schema
        // argument of most tests.
        pm.setInt("database_update_schema_version", 2);
        pm.setString("remote_update_url", "http://updates.test/");
        pm.setString("database_update_fullcontent_file", "fullcontent");
        pm.setString("remote_content_ext", ".sqlite3");
        pm.setString("remote_content_compression", "lzma");
        pm.setString("database_update_diffs_url", "http://updates.test/diffs/");
        pm.setString("database_update_diffdb_file", "diff");
        pm.setString("remote_diff_ext", ".sqlite3");
        pm.setString("remote_diff_compression", "lzma");
        pm.setString("database_location_content", FileService.INTERNAL);

        // The adapter is closed before its database file is rewritten, and again in tearDown, so
        // no open handle from one test reaches the next.
        ContentAdapter.close();
        // database_subfolder is not set here, so the path uses whatever value PropertyManager
        // already holds.
        File folder = new File(FileService.getInstance().getPath(pm.getString("database_location_content"),
                pm.getString("database_subfolder")));
        folder.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder,
                VenueApp.getAppContext().getString(R.string.CONTENT_DATABASE_NAME) + ".sqlite3"), null);
        // Dropping and recreating the table leaves exactly one metainfo row per test.
        db.execSQL("DROP TABLE IF EXISTS dbmetainfo");
        db.execSQL("CREATE TABLE dbmetainfo (dbname TEXT, dbschemaversion TEXT, dbversion INTEGER, flag TEXT, language TEXT)");
        // This is the local state every test compares against: schema '2', version 5.
        db.execSQL("INSERT INTO dbmetainfo VALUES ('content', '2', 5, '', 'de')");
        db.close();
    }

    @After
    public void tearDown() {
        ContentAdapter.close();
    }

    @Test
    public void diffWhenLocalVersionReachesMinimum() {
        // Remote 7 is above local 5, and local 5 reaches minimum 5, so a diff is expected.
        ContentDatabaseUpdateTask task = new ContentDatabaseUpdateTask(new Versions(7, 5, 2));
        assertTrue(task.needsUpdate());
        assertEquals(DIFF_URL, task.getRemotePath());
    }

    @Test
    public void fullFileWhenLocalVersionIsBelowMinimum() {
        // Minimum 6 is above local 5, so a diff cannot apply and the full file is expected.
        ContentDatabaseUpdateTask task = new ContentDatabaseUpdateTask(new Versions(7, 6, 2));
        assertTrue(task.needsUpdate());
        assertEquals(FULL_URL, task.getRemotePath());
    }

    @Test
    public void fullFileWhenNoMinimumIsPublished() {
        // A null minimum reads as -1 through getVersion, yet the full file is expected.
        ContentDatabaseUpdateTask task = new ContentDatabaseUpdateTask(new Versions(7, null, 2));
        assertTrue(task.needsUpdate());
        assertEquals(FULL_URL, task.getRemotePath());
    }

    @Test
    public void noUpdateWhenUpToDate() {
        // Remote 5 equals local 5, so nothing is fetched.
        assertFalse(new ContentDatabaseUpdateTask(new Versions(5, 4, 2)).needsUpdate());
    }

    @Test
    public void noUpdateForAnotherSchema() {
        // Schema 3 differs from the configured 2, so even the newer version 7 is not taken.
        assertFalse(new ContentDatabaseUpdateTask(new Versions(7, 4, 3)).needsUpdate());
    }
}
