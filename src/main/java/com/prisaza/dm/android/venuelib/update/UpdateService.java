/*
 * Android service that runs the content update and shares its progress with bound clients and
 * broadcast listeners. A start command launches an UpdateAllTask unless an update is already
 * running. Binding returns UpdateServiceBinder, through which clients start an UpdateNeededTask
 * check, read progress fields or cancel. Both tasks take their work from getUpdateTasks, which
 * shares one UpdatePListService. sendUpdateProgressBroadcast writes the progress fields as the
 * running task reports. stopService resets them after a finish, error or cancel broadcast.
 * MapService.mapServiceShouldStop is true while an update runs.
 */
package com.prisaza.dm.android.venuelib.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;
import com.prisaza.dm.android.venuelib.update.tasks.ContentDatabaseUpdateTask;
import com.prisaza.dm.android.venuelib.update.tasks.UpdateMapDatabaseTask;
import com.prisaza.dm.android.venuelib.update.tasks.UpdateStaticContentTask;
import com.prisaza.dm.android.venuelib.update.tasks.UpdateTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends Service {

    /**
     * Action shared by progress, finished and canceled broadcasts. Listeners tell them apart by
     * the UPDATE_FINISHED, UPDATE_CANCELED or UPDATE_VALUE_KEY extras.
     */
    public static final String UPDATE_PROGRESS_INTENT = "com.prisaza.dm.venue.android.UPDATE_PROGRESS_INTENT";
    public static final String UPDATE_NEEDED_INTENT = "com.prisaza.dm.venue.android.UPDATE_NEEDED_INTENT";
    public static final String UPDATE_SERVICE_IO_ERROR = "com.prisaza.dm.venue.android.UPDATE_SERVICE_IO_ERROR;";
    /**
     * This key carries a boolean in the update-needed broadcast but an int progress value in
     * progress broadcasts.
     */
    public static final String UPDATE_VALUE_KEY = "UPDATE_VALUE_KEY";
    public static final String UPDATE_FINISHED = "update_finished";
    public static final String UPDATE_CANCELED = "update_canceled";
    public static final String UPDATE_MESSSAGE = "update_messsage";
    public static final String CANCEL_ENABLED = "cancel_enabled";
    public static final String PROGRESS_TEXT = "progress_text";
    public static final String DOWNLOAD_SIZE = "download_size";
    /**
     * The running update, null when idle. Together with updating, it stops onStartCommand from
     * starting a second update.
     */
    UpdateAllTask task;
    UpdatePListService updatePListService;
    private boolean updating = false;
    /**
     * Read from the application context when the service is created, so a client asking before any
     * progress arrives still gets a message.
     */
    private String updateMessage = VenueApp.getAppContext().getString(R.string.update_please_wait);
    private int updateProgress = 0;
    private String progressText = "";
    private boolean cancelEnabled = false;
    private final IBinder mUpdateServiceBinder = new UpdateServiceBinder();

    long lastUpdateSearch = 0;
    long updateSearchInterval = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mUpdateServiceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Start commands that arrive while an update runs do nothing except return
            // START_STICKY.
            if (!this.updating && this.task == null) {
                this.updating = true;
                // Set before the task starts and cleared again in stopService.
                MapService.mapServiceShouldStop = true;
                this.task = new UpdateAllTask(this);
                this.task.execute(new Void[0]);
            }
        } catch (NetworkException e) {
            sendErrorBroadcast();
            this.updating = false;
        }
        return START_STICKY;
    }

    /**
     * Builds a new list of three tasks on each call, in the order static content, content
     * database, map database. The three tasks share one UpdatePListService, which is created here
     * if none exists yet.
     */
    public List<UpdateTask> getUpdateTasks() {
        if (this.updatePListService == null) {
            this.updatePListService = new UpdatePListService();
        }
        List<UpdateTask> tasks = new ArrayList<>();
        tasks.add(new UpdateStaticContentTask(this.updatePListService));
        tasks.add(new ContentDatabaseUpdateTask(this.updatePListService));
        tasks.add(new UpdateMapDatabaseTask(this.updatePListService));

        return tasks;
    }

    void sendUpdateFinishedBroadcast(boolean mapRefreshNeeded) {
        // The value 1 is DateFormat.LONG for both date and time. The current time is formatted and
        // stored as the last_updated property before the broadcast goes out.
        DateFormat df = DateFormat.getDateTimeInstance(1, 1);
        PropertyManager.getInstance().setString("last_updated", df.format(Long.valueOf(System.currentTimeMillis())));
        Intent intent = new Intent();
        intent.setAction(UPDATE_PROGRESS_INTENT);
        intent.putExtra(UPDATE_FINISHED, true);
        sendBroadcast(intent);
        stopService();
    }

    public void sendErrorBroadcast() {
        Intent intent = new Intent();
        intent.setAction(UPDATE_SERVICE_IO_ERROR);
        sendBroadcast(intent);
        stopService();
    }

    public void sendCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction(UPDATE_PROGRESS_INTENT);
        intent.putExtra(UPDATE_CANCELED, true);
        sendBroadcast(intent);
        stopService();
    }

    /**
     * Resets every progress field and clears task, so a later start command can launch a new
     * update, then stops the service.
     */
    private void stopService() {
        this.updateProgress = 0;
        this.updateMessage = "";
        this.progressText = "";
        this.cancelEnabled = false;
        this.updating = false;
        this.task = null;
        MapService.mapServiceShouldStop = false;
        stopSelf();
    }

    /**
     * Stores the reported state before broadcasting, so the binder getters return the same values
     * as the broadcast. A null message or progress text keeps the earlier value, while progress
     * and cancelEnabled are always overwritten.
     */
    public void sendUpdateProgressBroadcast(String message, int progress, boolean cancelEnabled, String progressText) {
        Intent intent = new Intent();
        this.updateProgress = progress;
        this.cancelEnabled = cancelEnabled;
        if (message != null) {
            this.updateMessage = message;
        }
        if (progressText != null) {
            this.progressText = progressText;
        }
        intent.setAction(UPDATE_PROGRESS_INTENT);
        intent.putExtra(UPDATE_VALUE_KEY, progress);
        intent.putExtra(CANCEL_ENABLED, cancelEnabled);
        intent.putExtra(PROGRESS_TEXT, this.progressText);
        intent.putExtra(UPDATE_MESSSAGE, this.updateMessage);
        sendBroadcast(intent);
    }

    public void sendUpdateProgressBroadcast(String message, int progress, boolean cancelEnabled) {
        sendUpdateProgressBroadcast(message, progress, cancelEnabled, null);
    }

    private long getUpdateSearchInterval() {
        if (this.updateSearchInterval == 0) {
            this.updateSearchInterval = (long) PropertyManager.getInstance().getInt("update_search_interval_in_sec").intValue();
        }
        return this.updateSearchInterval * 1000;
    }

    /**
     * Returned from onBind. Its methods read and drive the enclosing service's fields directly
     * instead of keeping state of their own.
     */
    public class UpdateServiceBinder extends Binder implements IUpdateService {
        @Override
        public void updateNeeded() {
            try {
                // No check starts while an update is running. The result comes back later as a
                // broadcast, not as a return value.
                if (!updating) {
                    UpdateNeededTask task = new UpdateNeededTask(UpdateService.this);
                    task.execute(new Void[0]);
                }
            } catch (NetworkException e) {
                sendErrorBroadcast();
            }
        }

        @Override
        public String getCurrentUpdateMessage() {
            return updateMessage;
        }

        @Override
        public int getCurrentUpdateProgress() {
            return updateProgress;
        }

        @Override
        public boolean isUpdating() {
            return updating;
        }

        @Override
        public boolean isCancelEnabled() {
            return cancelEnabled;
        }

        @Override
        public void cancel() {
            // cancel(true) marks the AsyncTask as cancelled. UpdateAllTask then skips the
            // remaining tasks, and running tasks can see the cancel through isTaskToBeCanceled.
            // When no update is running, this does nothing.
            if (task != null) {
                task.cancel(true);
            }
        }

        @Override
        public String getProgressText() {
            return progressText;
        }
    }
}
