/*
 * Receives reminder broadcasts from ReminderService and lists the due items in a dialog on the
 * given activity. Each broadcast's ReminderItem goes into one NotificationAdapter that all dialogs
 * share. The adapter skips duplicates by id and type and keeps its entries sorted by start time. A
 * new dialog is built only when none is showing, and building it empties the adapter first. Each
 * of the dialog's three actions clears the adapter and dismisses the dialog. The list button and a
 * tap on an entry also navigate through the activity's OnVenueListItemSelectedListener.
 */
package com.prisaza.dm.android.venuelib.reminder;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReminderNotificationReceiver extends BroadcastReceiver {
    private final static String TAG = ReminderNotificationReceiver.class.getSimpleName();

    boolean showPopup = false;
    /**
     * With these starting values, onReceive takes the dialog path and skips the notification path.
     */
    boolean showDialog = true;
    boolean showNotificationManger = false;

    /**
     * The activity must also implement OnVenueListItemSelectedListener, because the list button
     * casts it directly.
     */
    BaseFragmentActivity activity;
    NotificationAdapter adapter;
    Dialog notificationDialog;

    /**
     * One adapter is created per receiver and reused by every dialog it shows.
     */
    public ReminderNotificationReceiver(BaseFragmentActivity activity) {
        this.activity = activity;
        adapter = new NotificationAdapter(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.d(TAG, "onReceive message:" + intent.getAction());
        // ReminderService calls setPackage with its own package, so its broadcasts pass the
        // package check here.
        if (intent.getAction().equals(ReminderService.INTENT_ACTION_REMINDER_NOTIFICATION) && context.getPackageName().equals(intent.getPackage())) {
            ReminderItem event = (ReminderItem) intent.getSerializableExtra(ReminderService.KEY_REMINDER_EVENT);

            if (showDialog) {
                // Reuse the open dialog and just add the event to its list
                if (notificationDialog == null || !notificationDialog.isShowing()) {
                    // The dialog is built before the event is added because building it clears the
                    // adapter. Adding afterwards keeps the event that triggered the dialog. If a
                    // dialog is already showing, the event joins its list, and a repeat of the
                    // same id and type is ignored.
                    showNotificationDialog(activity, event.mListUri);
                }
                adapter.addEvent(event);
            }

            if (showNotificationManger) {
                showNotification(context, event.mID);
            }
        }
    }

    /**
     * mListUri is captured from the event that opened the dialog. Later events added to the same
     * dialog do not change where the list button leads.
     */
    private void showNotificationDialog(BaseFragmentActivity activity, final UriEnum mListUri) {
        // A dialog left with the back key or an outside touch does not clear the adapter,
        // so each new dialog starts from an empty list.
        adapter.clearEvents();
        notificationDialog = new Dialog(activity, R.style.venuedialog);
        notificationDialog.setContentView(R.layout.dialog_myevents_reminder);
        // The cancel button opens the list screen for the captured list uri. Only then does it
        // clear the adapter and close.
        notificationDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMyEventList(mListUri);
                // The shared adapter is cleared here and whenever a new dialog is built, so the
                // next dialog starts without the old events.
                adapter.clearEvents();
                notificationDialog.dismiss();
            }
        });

        notificationDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.clearEvents();
                notificationDialog.dismiss();
            }
        });

        // If the layout has no view with this id, the dialog still shows, but only with its
        // buttons.
        ListView list = (ListView) notificationDialog.findViewById(android.R.id.list);
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NotificationAdapter.Item item = (NotificationAdapter.Item) adapter.getItem(position);
                    // The details must be opened before clearEvents, because openMyEventDetails
                    // reads the ids from the adapter.
                    openMyEventDetails(position, item);
                    adapter.clearEvents();
                    notificationDialog.dismiss();
                }
            });

        }

        notificationDialog.show();
    }

    private void openMyEventList(UriEnum mListUri) {
        ((OnVenueListItemSelectedListener) activity).onVenueListItemSelected(mListUri, new Bundle());
    }

    private void openMyEventDetails(int position, NotificationAdapter.Item item) {
        if (activity instanceof OnVenueListItemSelectedListener) {
            // getIdsArray follows the sorted display order, so idList[position] is the id of the
            // tapped item. The whole array and the position are passed in the bundle as well.
            long[] idList = adapter.getIdsArray();
            Bundle b = new Bundle();
            b.putLong("argument_id", idList[position]);
            b.putLongArray("argument_idList", idList);
            b.putInt("argument_position", position);
            ((OnVenueListItemSelectedListener) activity).onVenueListItemSelected(item.uri, b);
        }
    }

    /**
     * Backs the dialog list with items sorted by start time, rebuilt from ReminderItems as they
     * arrive.
     */
    private class NotificationAdapter extends BaseAdapter {
        Context context;
        List<Item> items = new ArrayList<Item>();

        public NotificationAdapter(Context context) {
            this.context = context;
        }

        public long[] getIdsArray() {
            long[] ids = new long[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = this.items.get(i).id;
            }
            return ids;
        }

        /**
         * Orders items by start time, earliest first. For example, times 100 and 200 compare as
         * -1. Comparing with < instead of subtracting keeps large long values from overflowing.
         */
        class Item implements Comparable<Item> {
            long id;
            String name;
            long time;
            UriEnum uri;

            @Override
            public int compareTo(Item another) {
                return time == another.time ? 0 : (time < another.time ? -1 : 1);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_event_reminder, parent, false);

            TextView tv = (TextView) view.findViewById(R.id.name_entry);
            String name = ((Item) getItem(position)).name;
            tv.setText(name);

            return view;
        }

        /**
         * A duplicate needs both the same id and the same uri. An event 5 and a talk 5 are both
         * kept.
         */
        private boolean containsId(long id, UriEnum uri) {
            for (Item item : items) {
                if (item.id == id && item.uri == uri) {
                    return true;
                }
            }
            return false;
        }

        public void addEvent(ReminderItem reminder) {
            if (!containsId(reminder.mID, reminder.mUri)) {
                Item item = new Item();
                item.id = reminder.mID;
                item.name = reminder.mName;
                // The sort key is the start date parsed by DateConverter. The list is re-sorted
                // and the view notified after each new item.
                item.time = DateConverter.convertStringToLong(reminder.mStartDate);
                item.uri = reminder.mUri;
                items.add(item);
                Collections.sort(items);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Clears without notifying the list. Every caller then either dismisses the dialog or puts
         * the adapter on a newly built list.
         */
        public void clearEvents() {
            items.clear();
        }

    }

    private void showNotification(Context context, long id) {
    }
}
