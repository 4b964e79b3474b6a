/*
 * Runs each update task the service supplies on a background thread and reports progress and
 * outcome back to the service as broadcasts. Each update task gets this object as its progress
 * receiver. Its setProgress calls publish values that arrive on the main thread in
 * onProgressUpdate and are passed on to the service. The Boolean result selects the finished or
 * the error broadcast in onPostExecute. Cancellation is checked between tasks, and tasks can poll
 * it through isTaskToBeCanceled.
 */
package com.prisaza.dm.android.venuelib.update;

import android.os.AsyncTask;

import com.prisaza.dm.android.common.io.CanceledException;
import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.update.tasks.UpdateTask;

import java.util.List;

public class UpdateAllTask extends AsyncTask<Void, Object, Boolean> implements IProgressReceiver {
    /**
     * Holds the maximum a running update task sets through setMax, so that the task can read it
     * back through getMax.
     */
    private long currentProgressMaxSize;
    private UpdateService updateService;
    /**
     * Last non-null progress message, reused when a later setProgress call passes null.
     */
    private String message;
    private boolean mapRefreshNeeded;

    public UpdateAllTask(UpdateService updateService) {
        this.updateService = updateService;
    }

    @Override
    protected void onCancelled() {
        Logs.d("UpdateService", "UpdateAllTask canceled");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<UpdateTask> updateTasks = updateService.getUpdateTasks();

            // A cancel before the loop starts also takes the else branch, so it reports success
            // just like an empty task list.
            if (!updateTasks.isEmpty() && !isCancelled()) {
                for (UpdateTask updateTask : updateTasks) {
                    // Tasks that need no update are skipped. Once the task is cancelled, the
                    // remaining tasks are skipped too. The first processUpdate that returns false
                    // ends the run with false.
                    if (updateTask.needsUpdate() && !isCancelled() && !updateTask.processUpdate(this)) {
                        return false;
                    }
                }
                Logs.d("UpdateService", "UpdateAllTask returns from doInBackground");
            } else {
                return true;
            }

        } catch (NetworkException e) {
            Logs.e(getClass().getName(), "Error in UpdateAllTask, doInBackground: " + e);
            return false;
        } catch (FileException e) {
            Logs.e(getClass().getName(), e.getMessage());
            return false;
        } catch (CanceledException e) {
            Logs.e(getClass().getName(), "UpdateCanceledException catched");
            this.updateService.sendCancelBroadcast();
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The argument count shows which setProgress overload published the values: three without
        // progress text, four with it.
        if (values.length == 3) {
            updateService.sendUpdateProgressBroadcast((String) values[0], (Integer) values[1], (Boolean) values[2]);
        }
        if (values.length == 4) {
            updateService.sendUpdateProgressBroadcast((String) values[0], (Integer) values[1], (Boolean) values[2], (String) values[3]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Logs.d("UpdateService", "UpdateAllTask returns result:" + result);
        if (result) {
            this.updateService.sendUpdateFinishedBroadcast(mapRefreshNeeded);
        } else {
            this.updateService.sendErrorBroadcast();
        }
    }

    @Override
    public void setProgress(String message, int progress, boolean cancelEnabled) {
        // A null message keeps the previous one, so a task can update only the percentage.
        if (message != null) {
            this.message = message;
        }
        publishProgress(this.message, Integer.valueOf(progress), Boolean.valueOf(cancelEnabled));
    }

    @Override
    public void setProgress(String message, int progress, boolean cancelEnabled, String progressText) {
        if (message != null) {
            this.message = message;
        }
        publishProgress(this.message, Integer.valueOf(progress), Boolean.valueOf(cancelEnabled), progressText);
    }
    
    @Override
    public void setMax(long max) {
        this.currentProgressMaxSize = max;
    }

    @Override
    public long getMax() {
        return currentProgressMaxSize;
    }

    @Override
    public boolean isTaskToBeCanceled() {
        return isCancelled();
    }
}
