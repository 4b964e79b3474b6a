package com.prisaza.dm.venue.android.emo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prisaza.dm.android.common.database.EncryptedDatabase;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.AppTutorialActivity;
import com.prisaza.dm.android.venuelib.activities.UpdateActivity;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.prisaza.dm.venue.android.emo.activities.HMLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start as a user sees it: splash, databases, tutorial, home with its menus. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartExtractsTheDataAndReachesHome() {
        assertFalse(contentDatabase().exists());
        List<Activity> screens = new ArrayList<>();
        Activity home = AppDriver.run(a -> a instanceof CommonFragmentActivityCebit, screens::add, 20000);
        AppDriver.idleFor(500);

        // the splash, the tutorial of the first start, then home
        assertTrue(screens.get(0) instanceof HMLauncherActivity);
        assertNotNull(screens.get(0).findViewById(R.id.progressBar));
        assertTrue(screens.get(1) instanceof AppTutorialActivity);
        assertTrue(home instanceof CommonFragmentActivityCebit);

        assertTrue(contentDatabase().exists());
        assertTrue(ContentAdapter.getDB() instanceof EncryptedDatabase);
        assertTrue(ContentAdapter.checkDatabase());
        String texts = AppDriver.texts(home);
        // the main menu from raw/menu, the start screen's tiles from raw/start_screen
        assertTrue(texts, texts.contains("mainmenu_item_text: Exhibitors"));
        assertTrue(texts, texts.contains("headlineText: Events"));
        assertFalse(PropertyManager.getInstance().getBoolean("show_app_tutorial"));
    }

    @Test
    public void secondStartFindsTheDatabasesAndSkipsExtraction() {
        AppDriver.home();
        File db = contentDatabase();
        assertTrue(db.setLastModified(1000000L));

        Activity second = AppDriver.run(a -> a instanceof CommonFragmentActivityCebit, a -> { }, 20000);

        assertTrue(second instanceof CommonFragmentActivityCebit);
        assertEquals(1000000L, db.lastModified());
    }

    @Test
    public void contentThatCannotBeExtractedOffersTheFullUpdate() throws Exception {
        // the database folder is taken by a file: the bundled content can't be extracted, as
        // when the asset is missing (both end in DATABASE_IN_ASSETS_NOT_PRESENT)
        File folder = contentDatabase().getParentFile();
        folder.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(folder)) {
            out.write("not a folder".getBytes());
        }

        Activity launcher = AppDriver.run(a -> true, a -> { }, 0);
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000);

        assertTrue(launcher instanceof HMLauncherActivity);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(launcher.getString(R.string.update_initial), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positiove).performClick();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(update, 0).activityInfo.name);
        assertTrue(update.getBooleanExtra("full_update", false));
    }

    @Test
    public void backToTheSplashFromHomeStartsTheTutorialOnce() {
        ActivityController<HMLauncherActivity> splash = splash();
        // Home while the splash still initializes, then back to it
        splash.pause().stop().restart().start().resume();

        assertEquals("com.prisaza.dm.venue.android.emo.activities.AppTutorialActivity", AppDriver.nextStarted(20000).getAction());
        // past the init tasks and the splash delay: nothing more is started
        AppDriver.idleFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rotatingTheSplashStillClosesItAndGoesHome() {
        // a later start: the tutorial was seen
        PropertyManager.getInstance(RuntimeEnvironment.getApplication()).setBoolean("show_app_tutorial", false);
        ActivityController<HMLauncherActivity> splash = splash();
        // the device is rotated while the splash still initializes
        splash.recreate();

        assertEquals("com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit", AppDriver.nextStarted(20000).getAction());
        assertTrue("the splash on screen is closed", splash.get().isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingAfterIt() {
        ActivityController<HMLauncherActivity> splash = splash();
        // the user leaves the splash with Back while it still initializes
        splash.get().onBackPressed();
        splash.pause().stop().destroy();

        // past the init tasks and the splash delay: neither the tutorial nor home opens
        AppDriver.idleFor(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(AppDriver.nextStarted(1000));
    }

    /** The splash as the launcher icon starts it, with its controller for Home and rotation. */
    private static ActivityController<HMLauncherActivity> splash() {
        AppDriver.hostServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(HMLauncherActivity.class, intent).setup();
    }

    private static File contentDatabase() {
        PropertyManager pm = PropertyManager.getInstance();
        String folder = FileService.getInstance().getPath(pm.getString("database_location_content"), pm.getString("database_subfolder"));
        return new File(folder, RuntimeEnvironment.getApplication().getString(R.string.CONTENT_DATABASE_NAME) + ".sqlite3");
    }
}
