/*
 * Lets a bound client check for updates, read progress state and cancel a running update.
 */
package com.prisaza.dm.android.venuelib.update;

public interface IUpdateService {


    String getCurrentUpdateMessage();


    int getCurrentUpdateProgress();


    boolean isUpdating();

    String getProgressText();

    void updateNeeded();

    boolean isCancelEnabled();

    void cancel();
}
