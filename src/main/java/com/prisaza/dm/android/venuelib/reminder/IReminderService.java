/*
 * Lets clients check whether reminder checks are running, set their lead time, and start or stop
 * them.
 */
package com.prisaza.dm.android.venuelib.reminder;

public interface IReminderService {
    boolean isRunning();

    void setNotificationTime(long timesec);

    long getNotificationTime();

    void activate();

    void deactivate();
}
