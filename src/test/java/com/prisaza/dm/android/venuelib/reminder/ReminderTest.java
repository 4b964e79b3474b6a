/*
 * Checks reminders end to end: the lead-time setting under My talks, the ReminderService with its
 * ReminderTask that finds bookmarked talks that are due, and the dialog that lists them and opens
 * a talk. Tests shift talks and sessions in time by rewriting their dates in the app database
 * relative to now, and bookmark them through AppDriver. Then they either wait for the running app
 * to show the dialog, or run a ReminderTask directly and read the reminder broadcasts it sent.
 * choose also drives the settings activity by hand and returns its result to the home activity.
 */
package com.prisaza.dm.android.venuelib.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.fragments.TalkDetailFragment;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import android.app.Instrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Reminders: the setting, the service bound at start and the in-app dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReminderTest {

    /**
     * Milliseconds in a minute, used for the offsets passed to startTalk.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void switchedOnReminderShowsTheDueTalkAndOpensIt() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // Talk 22 starts in 25 minutes, inside the 30 minute lead time picked below.
        startTalk("talks", "22", 25 * MINUTE, 70 * MINUTE);
        AppDriver.bookmark("22", 4, 2);

        // My talks in the drawer shows the setting and opens it
        home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().open();
        AppDriver.idleFor(500);
        AppDriver.click(home.getLatestFragmentFromMyVenue().getView(), "Talks");
        TextView setting = home.findViewById(R.id.content_reminder_setting);
        assertEquals("No reminder", setting.getText().toString());
        // Row 1 is 30 min, stored in seconds as 30 * 60 = 1800.
        choose(home, setting, 1);
        assertEquals("30 min", setting.getText().toString());
        assertEquals(1800, PropertyManager.getInstance().getInt("reminder_service_time").intValue());
        choose(home, setting, -1);   // reopened, Done keeps the highlighted time
        // Confirming without a tap must keep 1800 rather than reset the setting.
        assertEquals(1800, PropertyManager.getInstance().getInt("reminder_service_time").intValue());

        // the service's first check comes 20 s after it is switched on
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 40000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView due = dialog.findViewById(android.R.id.list);
        // The due talk is the first row of the dialog's list.
        assertEquals("Planning a warehouse with software", ((TextView) due.getChildAt(0).findViewById(R.id.name_entry)).getText().toString());
        // Tapping the row opens the talk's detail fragment in the home activity.
        due.performItemClick(due.getChildAt(0), 0, due.getItemIdAtPosition(0));
        AppDriver.idleFor(1500);
        assertTrue(home.getLastestFragment() instanceof TalkDetailFragment);
        assertTrue(AppDriver.texts(home).contains("Planning a warehouse with software"));
    }

    @Test
    public void aBookmarkedTalkIsDueOnceFromItsLeadTimeUntilItsEnd() {
        AppDriver.home();
        startTalk("talks", "21", 20 * MINUTE, 60 * MINUTE);   // within 30 min
        startTalk("talks", "22", 40 * MINUTE, 80 * MINUTE);   // too far ahead
        startTalk("talks", "23", -10 * MINUTE, 30 * MINUTE);  // running
        startTalk("talks", "24", -60 * MINUTE, -5 * MINUTE);  // over
        startTalk("sessions", "11", 5 * MINUTE, 60 * MINUTE);    // a session, no longer bookmarked
        AppDriver.bookmark("21", 4, 2);
        AppDriver.bookmark("22", 4, 2);
        AppDriver.bookmark("23", 4, 3);
        AppDriver.bookmark("24", 4, 2);
        AppDriver.bookmark("11", 5, 2);
        AppDriver.bookmark("11", 5, 1);

        Application app = RuntimeEnvironment.getApplication();
        // buildService(...).get() creates the service without starting it, so nothing runs on its
        // own and the task is driven through run().
        ReminderService service = Robolectric.buildService(ReminderService.class).get();
        // The handler runs on the main looper, which reminded() idles before it reads the
        // broadcasts.
        ReminderTask task = new ReminderTask(new ReminderService.ServiceHandler(service, Looper.getMainLooper()), app);
        task.run();
        // Until a lead time is set, the task reminds of nothing.
        assertEquals("[]", reminded().toString());  // off

        // 1800 s is 30 min: talk 21 starts within it and 23 is running, while 22 starts in 40 min,
        // 24 is over and session 11 was unbookmarked.
        task.setTimeBefore(1800);
        task.run();
        // A second run must not repeat a reminder, so each due talk appears once in the broadcasts
        // of both runs.
        task.run();
        List<String> items = reminded();
        assertEquals("[21 Robots for small factories TALK_DETAIL MY_TALK_LIST, 23 Batteries in office buildings TALK_DETAIL MY_TALK_LIST]",
                items.toString());
    }

    @Test
    public void aBookmarkedTalkBringsNoReminderForTheSessionWithItsId() {
        AppDriver.home();
        ContentValues sameId = new ContentValues();
        sameId.put("_id", 21);
        sameId.put("id", 21);
        // Renumbers session 11 to 21 in both id columns, so a session and a talk share that id.
        ContentAdapter.getDB().update("sessions", sameId, "_id = ?", new String[] { "11" });   // the session has talk 21's id
        startTalk("sessions", "21", 10 * MINUTE, 60 * MINUTE);   // never bookmarked
        startTalk("talks", "21", 40 * MINUTE, 80 * MINUTE);
        AppDriver.bookmark("21", 4, 2);

        ReminderService service = Robolectric.buildService(ReminderService.class).get();
        ReminderTask task = new ReminderTask(new ReminderService.ServiceHandler(service, Looper.getMainLooper()),
                RuntimeEnvironment.getApplication());
        task.setTimeBefore(1800);
        task.run();
        // With 30 min, the talk 40 min away is not yet due, and the session with the same id,
        // starting in 10 min, must not be taken for the bookmarked talk.
        assertEquals("[]", reminded().toString());
        task.setTimeBefore(3600);
        // With 60 min, the talk at 40 min becomes due and is reported as a talk.
        task.run();
        assertEquals("[21 Robots for small factories TALK_DETAIL MY_TALK_LIST]", reminded().toString());
    }

    /** Opens the reminder setting, picks the row (60, 30, 15 min, none; -1 no tap) and confirms. */
    private static void choose(CommonFragmentActivityCebit home, TextView setting, int row) {
        // Tapping the setting starts the settings activity, whose intent is captured for the test
        // to start it itself.
        setting.performClick();
        Intent request = AppDriver.nextStarted(1000);
        // Home is paused before the settings screen starts and resumed after the result, as a real
        // screen switch would do.
        new Instrumentation().callActivityOnPause(home);
        Activity settings = AppDriver.start(request);
        ListView times = settings.findViewById(android.R.id.list);
        if (row >= 0) {
            times.performItemClick(times.getChildAt(row), row, times.getItemIdAtPosition(row));
        }
        settings.findViewById(R.id.filtersort_navigationbar_done).performClick();
        // Only the result code is returned, with null data, so the chosen time does not travel in
        // the result intent.
        shadowOf(home).receiveResult(request, shadowOf(settings).getResultCode(), null);
        new Instrumentation().callActivityOnResume(home);
        AppDriver.idleFor(500);
    }

    /** Moves the talk or session to start and end the given time from now. */
    private static void startTalk(String table, String id, long start, long end) {
        // Dates use this text format in the default time zone, offset from the current clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ContentValues values = new ContentValues();
        values.put("start_date", format.format(System.currentTimeMillis() + start));
        values.put("end_date", format.format(System.currentTimeMillis() + end));
        // Updates by _id, so only a row that already exists is moved.
        ContentAdapter.getDB().update(table, values, "_id = ?", new String[] { id });
    }

    /** The reminder broadcasts sent so far: id, name, detail and list. */
    private static List<String> reminded() {
        // Runs pending main-looper work first, so broadcasts posted by the task are sent before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = new ArrayList<String>();
        // Every broadcast sent so far in the test is included, which is how a repeated reminder
        // from a second run would show up.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ReminderService.INTENT_ACTION_REMINDER_NOTIFICATION.equals(intent.getAction())) {
                ReminderItem item = (ReminderItem) intent.getSerializableExtra(ReminderService.KEY_REMINDER_EVENT);
                items.add(item.mID + " " + item.mName + " " + item.mUri + " " + item.mListUri);
            }
        }
        return items;
    }
}
