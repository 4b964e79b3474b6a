/*
 * Tests data updates against the local server: the check, the offer dialog, the download, the diff
 * install, the map and static page versions, and the restart through the launcher. Before each
 * test, the database adapters are closed and the singletons are cleared, so the app starts fresh
 * in Robolectric's shared sandbox. Failure cases copy the server's default data to a temporary
 * folder, change one file, and restart the server with the copy. They then check that the content
 * stays at version 1 with 4 exhibitors. Helpers wait for the update button's label, follow the
 * restart, and find the broadcast that ended the update.
 */
package com.prisaza.dm.android.venuelib.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.LauncherActivity;
import com.prisaza.dm.android.venuelib.activities.UpdateActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;
import com.prisaza.dm.android.venuelib.database.queries.DBMetaInfoQueries;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import standin.server.StandInServer;

/** Data updates against the stand-in server: check, dialog, download, diff, map, static pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class DataUpdateTest {

    /**
     * Some tests stop the server or start it again with changed data through this rule.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        forgetEarlierTests();
    }

    /** Singletons outlive a test in the shared sandbox; a device starts each run without them. */
    private static void forgetEarlierTests() throws Exception {
        // The adapters are closed before the singletons are cleared, so that no open database
        // handle survives into the next test.
        ContentAdapter.close();
        MapAdapter.close();
        // Only static fields whose type is the class itself are set to null. These are the
        // singleton instances, so the next getInstance call builds a new one.
        for (Class<?> cls : new Class<?>[] {PropertyManager.class, FileService.class, StaticPageManager.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void updateFromTheMenuInstallsTheNewDataAndTheAppShowsIt() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Update");
        // The check and the install use the same button view. Its label changes from the checking
        // text to Install now, so the same reference is clicked twice.
        Button button = waitForButton(home, "Checking for updates…");
        button.performClick();
        waitForButton(home, "Install now");
        button.performClick();

        // the app restarts through its launcher to the home screen
        AppDriver.follow(30000);
        // The restart goes through two activities. The second follow returns the one it ends on.
        Activity again = AppDriver.follow(20000);
        // After the update, the content database, the map and the static pages are all at version
        // 2.
        assertEquals(2, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
        assertEquals(2, PropertyManager.getInstance().getInt("database_update_map_version").intValue());
        assertEquals(2, PropertyManager.getInstance().getInt("static_page_version").intValue());
        AppDriver.tap(again, "Exhibitors");
        AppDriver.idleUntil(() -> AppDriver.texts(again).contains("Eastwind Logistics"), 10000);
        AppDriver.tap(again, "Information");
        AppDriver.idleUntil(() -> AppDriver.texts(again).contains("Press centre"), 10000);
        // the installed set is whole: the CGC pages come from it and the update is not due again
        again.onBackPressed();
        // Two Backs leave the Information list and return to the start screen, where the CGC
        // button is.
        again.onBackPressed();
        AppDriver.idleFor(300);
        AppDriver.tap(again, "CGC");
        AppDriver.idleUntil(() -> AppDriver.texts(again).contains("CGC programme"), 10000);
        // Still 2: opening the CGC pages from the installed set did not mark the static page
        // update as due again.
        assertEquals(2, PropertyManager.getInstance().getInt("static_page_version").intValue());
    }

    @Test
    public void theRegularCheckOffersTheUpdateInADialog() {
        // The check interval is 60 seconds. Idling the main looper for 61 seconds moves its clock
        // past the first check.
        PropertyManager.getInstance().setLong("update_search_interval_in_sec", 60);
        CommonFragmentActivityCebit home = AppDriver.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains(home.getString(R.string.update_popup_text)), 10000);
        // The id of the positive button is spelled positiove.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positiove).performClick();
        // the update screen checks at once and offers the download with its size
        assertTrue(waitForButton(home, "Install now (").getText().toString().endsWith(")"));
    }

    @Test
    public void firstRunWithoutContentDownloadsTheFullDatabase() {
        AppDriver.hostServices();
        // INITIAL_UPDATE opens the update screen directly, as on a first run without content.
        Activity update = AppDriver.start(VenueApp.getTarget(RuntimeEnvironment.getApplication(), "UpdateActivity")
                .putExtra(UpdateActivity.INITIAL_UPDATE, true));
        waitForButton(update, "Install now").performClick();
        // On this path the finished status stays on screen for 3000 ms. From the menu it stays for
        // 1500 ms.
        finishedStatusShowsThenTheAppRestarts(update, 3000);
        assertEquals(2, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
        // The full database has 5 exhibitors. failingUpdate finds 4 in the shipped content.
        assertEquals(5, ContentAdapter.getDB().rawQuery("SELECT _id FROM exhibitors", null).getCount());
    }

    @Test
    public void theMenuUpdateShowsTheFinishedUpdateBeforeTheAppRestarts() {
        CommonFragmentActivityCebit home = installFromTheMenu();
        finishedStatusShowsThenTheAppRestarts(home, 1500);
    }

    @Test
    public void theUpdateScreenTurnedWhileBoundStillStartsTheUpdate() {
        AppDriver.hostServices();
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class,
                VenueApp.getTarget(RuntimeEnvironment.getApplication(), "UpdateActivity")
                        .putExtra(UpdateActivity.INITIAL_UPDATE, true)).setup();
        waitForButton(controller.get(), "Install now");
        // Adding the land qualifier and then calling configurationChange turns the screen and
        // recreates the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Robolectric lists the new screen's bind as a start too, and AppDriver counts it as a
        // bind only when no unbind comes in the same drain: a device starts no update here
        assertEquals(UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // After the configuration change, the controller returns the new activity instance.
        UpdateActivity turned = controller.get();
        waitForButton(turned, "Install now").performClick();
        assertTrue("the turned screen did not start the update:\n" + AppDriver.texts(turned),
                AppDriver.texts(turned).contains(turned.getString(R.string.update_please_wait)));
        AppDriver.follow(30000);
        assertEquals(2, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
    }

    @Test
    public void anUpdateStartedFromTheMenuGoesOnWhenTheUserPressesHome() {
        CommonFragmentActivityCebit home = installFromTheMenu();
        // the service takes the start, and before anything more runs the user presses Home
        AppDriver.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null, 1000);
        // Pausing and stopping without finishing is what pressing Home does to the activity.
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnStop(home);
        // A timeout turns into a message saying that no end broadcast came at all.
        try {
            AppDriver.idleUntil(() -> updateEnd() != null, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("the update did not end after Home: it was cancelled without a broadcast");
        }
        // The broadcast has to carry the finished flag. A cancel flag fails here.
        assertTrue("the update was cancelled", updateEnd().getBooleanExtra(UpdateService.UPDATE_FINISHED, false));
        assertEquals(2, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
    }

    @Test
    public void withoutTheServerTheCheckReportsTheError() {
        // The server is stopped before the check, so the check fails with the network I/O error
        // text.
        server.stop();
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Update");
        waitForButton(home, "Checking for updates…").performClick();
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains(home.getString(R.string.error_network_io_exception)), 20000);
    }

    @Test
    public void aServerErrorDuringTheUpdateEndsItAndKeepsTheContent() throws Exception {
        // the diff is gone from the server after the check
        File data = copyOfData();
        // delete returns true only if the file existed, which confirms the path of the diff.
        assertTrue(new File(data, "update/diffs/diff_1.sqlite3.lzma").delete());
        failingUpdate(data);
    }

    @Test
    public void anInterruptedDownloadIsNotInstalled() throws Exception {
        // the diff arrives cut off after half of its bytes
        File diff = new File(copyOfData(), "update/diffs/diff_1.sqlite3.lzma");
        byte[] bytes = Files.readAllBytes(diff.toPath());
        // Keeps the first half of the diff's bytes, rounded down for an odd length.
        Files.write(diff.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));
        // Three getParentFile steps go from the file up through diffs and update to the data root
        // that the server expects.
        failingUpdate(diff.getParentFile().getParentFile().getParentFile());
    }

    @Test
    public void tooLittleFreeSpaceEndsTheUpdateAndKeepsTheContent() throws Exception {
        // No device has Integer.MAX_VALUE bytes of space, so the space check fails.
        PropertyManager.getInstance().setInt("required_free_space", Integer.MAX_VALUE);
        failingUpdate(copyOfData());
    }

    @Test
    public void contentOfAnotherSchemaIsNotInstalled() throws Exception {
        File data = copyOfData();
        File plist = new File(data, "update/update.plist");
        // Changes the content schema version in update.plist from 1 to 2. The replacement needs
        // the key and the value to be written next to each other.
        Files.write(plist.toPath(), new String(Files.readAllBytes(plist.toPath()), "UTF-8")
                .replace("<key>contentschemaversion</key><integer>1", "<key>contentschemaversion</key><integer>2").getBytes("UTF-8"));
        server.start(data);
        installFromTheMenu();
        AppDriver.follow(30000);
        // map and pages are new, the content stays at the shipped version
        assertEquals(2, PropertyManager.getInstance().getInt("database_update_map_version").intValue());
        // The map version moves to 2, but the content database stays at 1.
        assertEquals(1, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
    }

    /**
     * All three failure tests end on the same network I/O error text. The content must then still
     * be at version 1 with its 4 exhibitors.
     */
    private void failingUpdate(File data) throws Exception {
        server.start(data);
        CommonFragmentActivityCebit home = installFromTheMenu();
        AppDriver.idleUntil(() -> AppDriver.texts(home).contains(home.getString(R.string.error_network_io_exception)), 30000);
        assertEquals(1, DBMetaInfoQueries.getDBMetaInfo(ContentAdapter.getDB()).mDBVersion);
        assertEquals(4, ContentAdapter.getDB().rawQuery("SELECT _id FROM exhibitors", null).getCount());
    }

    /** Opens the update from the home screen's menu, checks for it and starts the install. */
    private static CommonFragmentActivityCebit installFromTheMenu() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.tap(home, "Update");
        waitForButton(home, "Checking for updates…").performClick();
        waitForButton(home, "Install now").performClick();
        return home;
    }

    /** The finished status stays on screen for the given time, then the app restarts through its launcher. */
    private static void finishedStatusShowsThenTheAppRestarts(Activity screen, long ms) {
        String upToDate = screen.getString(R.string.update_up_to_date);
        // Waits until the button shows the up-to-date label, which marks a finished update.
        AppDriver.idleUntil(() -> ((Button) screen.findViewById(R.id.updateActionButton)).getText().toString().equals(upToDate), 30000);
        assertFalse("the screen closed at once", screen.isFinishing());
        // Advancing the main looper clock by the given time is what closes the screen. Just before
        // that, it is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        assertTrue(screen.isFinishing());
        Intent next = AppDriver.nextStarted(1000);
        // The next started intent addresses the launcher by its target name as the action.
        assertEquals(VenueApp.getTargetName(screen, LauncherActivity.class.getSimpleName()), next.getAction());
    }

    /** The broadcast that ended the update, finished or cancelled, or null while it runs. */
    private static Intent updateEnd() {
        // Looks through every broadcast sent so far, oldest first, and returns the first one with
        // either end flag.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getBooleanExtra(UpdateService.UPDATE_FINISHED, false) || intent.getBooleanExtra(UpdateService.UPDATE_CANCELED, false)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Copies the server's default data into a new temporary folder, so tests can change files
     * without touching the original.
     */
    private static File copyOfData() throws Exception {
        Path from = StandInServer.defaultData().toPath();
        Path to = Files.createTempDirectory("server-data");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so each folder exists before
            // its files are copied. The first path is the root itself, which maps to the folder
            // just created, and REPLACE_EXISTING lets that copy succeed.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to.toFile();
    }

    /**
     * Waits up to 20 seconds for the update button to be enabled with a label that starts with the
     * prefix. On a timeout, it fails with the screen's texts.
     */
    private static Button waitForButton(Activity activity, String prefix) {
        try {
            AppDriver.idleUntil(() -> {
                Button b = activity.findViewById(R.id.updateActionButton);
                return b != null && b.isEnabled() && b.getText().toString().startsWith(prefix);
            }, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("no button \"" + prefix + "\" on screen:\n" + AppDriver.texts(activity));
        }
        return activity.findViewById(R.id.updateActionButton);
    }
}
