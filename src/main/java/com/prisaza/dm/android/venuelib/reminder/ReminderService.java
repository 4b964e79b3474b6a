/*
 * A bound service that runs ReminderTask on a one-thread scheduled executor while a lead time is
 * set. The first run comes 20 seconds after start, and later runs follow every 60 seconds. The
 * lead time, in seconds, is loaded from PropertyManager at creation, and -1 means reminders are
 * off. The task posts due items to a ServiceHandler on the main looper, which broadcasts each one,
 * limited to this package, for ReminderNotificationReceiver. Clients bind to get a
 * ReminderServiceBinder, which reads the state and changes the lead time.
 */
package com.prisaza.dm.android.venuelib.reminder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Periodically checks the bookmarked events and broadcasts a reminder
 * notification for events that start soon.
 */
public class ReminderService extends Service {
    private final String TAG = this.getClass().getSimpleName();

    public static final String INTENT_ACTION_REMINDER_NOTIFICATION = "android.intent.action.REMINDER_NOTIFICATION";
    /**
     * The extra under this key holds the serialized ReminderItem.
     */
    public static final String KEY_REMINDER_EVENT = "KEY_REMINDER_EVENT";

    ScheduledThreadPoolExecutor mExecutor;
    ServiceHandler mServiceHandler;
    ReminderTask mReminderTask;

    private boolean mRunning = false;

    /**
     * SERVICE_PERIOD and SERVICE_INIT_DELAY are in seconds, as passed to scheduleAtFixedRate.
     */
    private static final int SERVICE_PERIOD = 60;
    private static final int SERVICE_INIT_DELAY = 20;
    private static final int SERVICE_CORE_POOL_SIZE = 1;
    /**
     * This sentinel lead time means off. ReminderTask checks the same value as a literal -1.
     */
    public static final int REMINDER_DEFAULT_TIME = -1;

    /**
     * How many seconds before an item's start it becomes due. The value is copied into the task
     * whenever it changes.
     */
    long mTimeBefore = REMINDER_DEFAULT_TIME;

    private final IBinder mBinder = new ReminderServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The task runs on the executor thread, but its messages are handled on the main thread
        // through this looper.
        mServiceHandler = new ServiceHandler(this, Looper.getMainLooper());
        mReminderTask = new ReminderTask(mServiceHandler, getApplicationContext());

        // The stored lead time decides whether checks start at all when the service is created.
        mTimeBefore = PropertyManager.getInstance().getInt("reminder_service_time").intValue();
        if (mReminderTask != null) {
            mReminderTask.setTimeBefore(mTimeBefore);
        }

        if (mTimeBefore != REMINDER_DEFAULT_TIME)
            activate(true);

        Logs.i(TAG, "Reminder service start");
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }

    /**
     * true schedules the task and marks the service running. false shuts down the current
     * executor, which lets a check already under way finish but starts no more.
     */
    private void activate(boolean activate) {
        Logs.i(TAG, "Reminder service activate " + activate);

        if (mReminderTask != null) {
            if (activate) {
                mExecutor = new ScheduledThreadPoolExecutor(SERVICE_CORE_POOL_SIZE);
                // Under scheduleAtFixedRate, a run that throws cancels all later runs.
                // ReminderTask's run catches everything for this reason.
                mExecutor.scheduleAtFixedRate(mReminderTask, SERVICE_INIT_DELAY, SERVICE_PERIOD, TimeUnit.SECONDS);
                mRunning = true;
            } else if (mExecutor != null) {
                mExecutor.shutdown();
                mRunning = false;
            }
        }
    }

    public class ReminderServiceBinder extends Binder implements IReminderService {
        @Override
        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void setNotificationTime(long timesec) {
            // Setting -1 stops the checks, and leaving -1 for a real value starts them. For
            // example, 900 while off activates, then 600 only updates the lead time while the
            // schedule continues.
            if (timesec == REMINDER_DEFAULT_TIME) {
                deactivate();
            } else if (mTimeBefore == REMINDER_DEFAULT_TIME && timesec != REMINDER_DEFAULT_TIME) {
                activate();
            }

            // The task reads its lead time on each run, so the new value applies from the next
            // run.
            mTimeBefore = timesec;
            if (mReminderTask != null) {
                mReminderTask.setTimeBefore(mTimeBefore);
            }
        }

        @Override
        public long getNotificationTime() {
            return mTimeBefore;
        }

        @Override
        public void activate() {
            ReminderService.this.activate(true);
        }

        @Override
        public void deactivate() {
            ReminderService.this.activate(false);
        }
    }

    /**
     * Holds the service weakly so a queued message does not keep a destroyed service alive.
     * Messages that arrive after the service is collected are dropped.
     */
    public final static class ServiceHandler extends Handler {
        public final static int MSG_MAKE_NOTIFICATION = 0x0;

        WeakReference<ReminderService> mServiceRef;

        public ServiceHandler(ReminderService service, Looper looper) {
            super(looper);
            mServiceRef = new WeakReference<ReminderService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ReminderService service = mServiceRef.get();
            if (service != null) {
                switch (msg.what) {
                case MSG_MAKE_NOTIFICATION:
                    // Only messages carrying a ReminderItem are turned into broadcasts, and all
                    // others are ignored.
                    if (msg.obj != null && msg.obj instanceof ReminderItem) {
                        ReminderItem event = (ReminderItem) msg.obj;
                        service.sendBroadcastNotification(event);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    private void sendBroadcastNotification(ReminderItem event) {
        Intent broadcastIntent = new Intent(INTENT_ACTION_REMINDER_NOTIFICATION);
        broadcastIntent.putExtra(KEY_REMINDER_EVENT, event);

        // Restrict the broadcast to this app's package
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
