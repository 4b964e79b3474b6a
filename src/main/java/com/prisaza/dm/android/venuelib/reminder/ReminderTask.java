/*
 * Runs each scheduled reminder check for ReminderService. If a lead time is set, it reads the
 * bookmarked ids for each supported bookmark type from the bookmark provider's cursor extras. It
 * then queries the event provider for those rows and tests each row's dates against the current
 * time plus the lead time. Each due item that has not been posted before goes to the
 * ServiceHandler as a message. The lead time is written from the service side and read on the
 * executor thread, so it is volatile and set through a synchronized method.
 */
package com.prisaza.dm.android.venuelib.reminder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ReminderTask implements Runnable {
    /**
     * The key in the bookmark cursor's extras bundle under which the set of bookmarked ids is
     * returned.
     */
    private final static String LEGACY_IDS = "legacy_ids_extra";

    private final Context mContext;
    private final ReminderService.ServiceHandler mServiceHandler;
    private final ContentResolver mContentResolver;
    /**
     * Type and id of each item already posted, so equal ids of different types stay apart.
     * Nothing removes them, so this task reminds about each item at most once.
     */
    private Set<String> mSet = new HashSet<String>();
    /**
     * Starts at -1, which means off and makes run do nothing, until the service sets a real lead
     * time.
     */
    private volatile long mTimeBefore = -1;

    /**
     * Read once from resources. Types without a case in getBookmarkEventList are skipped.
     */
    final int[] mSupportedBookmarks;

    public ReminderTask(ReminderService.ServiceHandler serviceHandler, Context context) {
        mContext = context;
        mServiceHandler = serviceHandler;
        mContentResolver = mContext.getContentResolver();
        
        mSupportedBookmarks = mContext.getResources().getIntArray(R.array.bookmark_types_supported);
    }

    @Override
    public void run() {
        Logs.d(this, "ReminderTask run");
        if (mTimeBefore != -1) {
            // Every throwable is caught so none escapes run, because an escaped one would cancel
            // later scheduled runs.
            try {
                List<ReminderItem> tmp = getBookmarkEventList();
                for (ReminderItem eventDate : tmp) {
                    long id = eventDate.mID;
                    if (checkEvent(id, eventDate.mStartDate, eventDate.mEndDate)) {
                        sendMessage(id, eventDate);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void setTimeBefore(long time) {
        mTimeBefore = time;
    }

    /**
     * An event is due if it starts within the reminder time and has not ended yet
     * (or ends today).
     */
    private boolean checkEvent(long id, String date_start, String date_end) {

        // Worked example: with a lead time of 900, an item starting 600 seconds from now passes,
        // because 600000 <= 900000 ms ahead. One starting 1200 seconds from now does not. An end
        // value of 0 counts as no end.
        long time_start = DateConverter.convertStringToLong(date_start);
        long time_end = DateConverter.convertStringToLong(date_end);

        long time = System.currentTimeMillis();

        // The third test compares today's date, formatted without time, to the raw end string. It
        // only matches when the stored end uses that same format.
        if ((time_start <= time + mTimeBefore * 1000) &&
                (time_end == 0 || time_end >= time || DateConverter.convertToStringWithoutTime(time).equals(date_end)))
            return true;
        else
            return false;
    }

    private void sendMessage(long id, ReminderItem event) {
        // The key joins the uri and the id, which keeps the same id under different types
        // separate.
        String key = event.mUri + ":" + id;
        if (!mSet.contains(key)) {
            mSet.add(key);
            Message msg = mServiceHandler.obtainMessage();
            msg.what = ReminderService.ServiceHandler.MSG_MAKE_NOTIFICATION;
            // arg1 carries the id cast to int, but the handler reads only obj.
            msg.arg1 = (int) id;
            msg.obj = event;
            mServiceHandler.sendMessage(msg);
        }
    }

    /**
     * One provider query is made per supported type, and all results are collected into one list.
     */
    private List<ReminderItem> getBookmarkEventList() {
        List<ReminderItem> events = new ArrayList<ReminderItem>();

        Uri lastUri;
        String selection;
        String[] projection = new String[] { "_id", "name", "start_date", "end_date" };
        // Each type uses only its own bookmarked ids in its IN clause.
        String legacyIds;

        for (int bookmarkTypeId : mSupportedBookmarks) {
            switch (bookmarkTypeId) {

            case Bookmark.EVENT_TYPE:
                // Each type queries its own forlist path. It tags its items with the detail and
                // list uris that the receiver later uses to navigate.
                lastUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "forlist/");
                legacyIds = getLegacyIdsForType(bookmarkTypeId);
                selection = "events._id IN (" + legacyIds + ")";
                events = addGeneralEvents(events, projection, lastUri, selection, UriEnum.EVENT_DETAIL, UriEnum.MY_EVENT_LIST);
                break;

            case Bookmark.TALK_TYPE:
                lastUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/forlist/");
                legacyIds = getLegacyIdsForType(bookmarkTypeId);
                selection = "talks._id IN (" + legacyIds + ")";
                events = addGeneralEvents(events, projection, lastUri, selection, UriEnum.TALK_DETAIL, UriEnum.MY_TALK_LIST);
                break;

            case Bookmark.SESSION_TYPE:
                lastUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "sessions/forlist/");
                legacyIds = getLegacyIdsForType(bookmarkTypeId);
                selection = "sessions._id IN (" + legacyIds + ")";
                events = addGeneralEvents(events, projection, lastUri, selection, UriEnum.SESSION_DETAIL, UriEnum.MY_SESSION_LIST);
                break;
            }
        }

        return events;
    }

    private List<ReminderItem> addGeneralEvents(List<ReminderItem> events, String[] projection, Uri lastUri, String selection, UriEnum uri, UriEnum listUri) {
        // A null cursor adds nothing for this type.
        Cursor cursor = mContentResolver.query(lastUri, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
                    String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    addReminderItem(events, name, start_date, end_date, id, uri, listUri);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return events;
    }

    private void addReminderItem(List<ReminderItem> events, String name, String start_date, String end_date, long id, UriEnum uri, UriEnum listUri) {
        ReminderItem event = new ReminderItem();
        event.mID = id;
        event.mName = name;
        event.mStartDate = start_date;
        event.mEndDate = end_date;
        event.mUri = uri;
        event.mListUri = listUri;
        events.add(event);
    }

    private String getLegacyIdsForType(int type) {
        Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(), "cache/" + type);
        // The ids are joined for the IN clause. For example, {"3", "7"} gives "3 , 7", in no set
        // order.
        return TextUtils.join(" , ", getBookmarkdIds(uri));
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getBookmarkdIds(Uri uri) {
        HashSet<String> legacyIds = new HashSet<String>();
        // The ids come from the cursor's extras bundle, not from its rows.
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);

        if (cursor != null) {
            // The set read from the extras replaces the empty default, which is returned only when
            // the cursor is null.
            legacyIds = (HashSet<String>) cursor.getExtras().getSerializable(LEGACY_IDS);
            cursor.close();
        }

        return legacyIds;
    }

}
