/*
 * Checks in the background whether any update task needs work, adds up their download sizes and
 * then broadcasts the answer to this app's package. Before asking for the task list, it replaces
 * the service's shared UpdatePListService, so the tasks built by getUpdateTasks use the new
 * instance. doInBackground returns true, false or null. Null stands for a network or file failure
 * and becomes the IO error broadcast in onPostExecute, while true or false goes out with the total
 * size.
 */
package com.prisaza.dm.android.venuelib.update;

import android.content.Intent;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.update.plist.UpdatePListService;
import com.prisaza.dm.android.venuelib.update.tasks.UpdateTask;

import java.util.List;

public class UpdateNeededTask extends AsyncTask<Void, Void, Boolean> {
    private UpdateService updateService;

    /**
     * Running total of getDownloadSize over the tasks that need an update. It is written on the
     * background thread and read in onPostExecute.
     */
    private long downloadSize = 0;

    public UpdateNeededTask(UpdateService updateService) {
        this.updateService = updateService;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            updateService.updatePListService = new UpdatePListService();
            List<UpdateTask> updateTasks = updateService.getUpdateTasks();
            boolean update = false;
            if (updateTasks.size() == 0) {
                update = false;
            } else {

                for (UpdateTask updateTask : updateTasks) {
                     if (updateTask.needsUpdate()) {
                         Throwable th;
                         // A failure while reading one task's size is only logged. That task still
                         // counts as needing an update; it just adds nothing to the total.
                         try {
                             Logs.i(getClass().getSimpleName(), "task = "+updateTask.getTaskName());
                             downloadSize += updateTask.getDownloadSize();
                         } catch (Exception ex) {
                             th = ex;
                             Logs.e("UpdateNeededTask", "Exception in UpdateNeededTask(" + getClass().getSimpleName() + "), getting DownloadSize: " + th.toString());
                         }
                         Logs.i("Update Size", "Size : " + downloadSize);
                         update = true;
                     }
                }

            }
            return update;
        } catch (NetworkException e) {
            Logs.e(getClass().getName(), e.getMessage());
            // Null rather than false, so onPostExecute can tell an I/O failure from "no update".
            return null;
        } catch (FileException e2) {
            Logs.e(getClass().getName(), e2.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logs.i("UpdateNeeded", "post execute result : " + result + " with size:" + downloadSize);
        Intent intent = new Intent();
        if (result == null){
            intent.setAction(UpdateService.UPDATE_SERVICE_IO_ERROR);
        } else {
            intent.setAction(UpdateService.UPDATE_NEEDED_INTENT);
            intent.putExtra(UpdateService.UPDATE_VALUE_KEY, result.booleanValue());
            intent.putExtra(UpdateService.DOWNLOAD_SIZE, downloadSize);
        }
        intent.setPackage(updateService.getPackageName());
        updateService.sendBroadcast(intent);
    }
}
