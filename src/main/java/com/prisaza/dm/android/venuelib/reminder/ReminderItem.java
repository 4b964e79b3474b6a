/*
 * A serializable record of one due bookmarked item. It goes from the reminder task through a
 * handler message and a broadcast extra to the receiver's dialog.
 */
package com.prisaza.dm.android.venuelib.reminder;

import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.io.Serializable;

public class ReminderItem implements Serializable {
    private static final long serialVersionUID = 382150787063584472L;
    public long mID;
    public String mName;
    public String mStartDate;
    public String mEndDate;
    public UriEnum mUri;
    public UriEnum mListUri;
}
