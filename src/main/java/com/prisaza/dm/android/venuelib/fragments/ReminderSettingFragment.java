/*
 * Lets the user choose how long before an event the reminder comes, from a fixed list: one hour,
 * thirty minutes, fifteen minutes or none. initViews builds the list and wires the navigation bar
 * buttons. fillReminderSettingsList preselects the row that matches the reminder service's current
 * time. A row tap updates reminderTime and the adapter's selectedPosition, and getView uses that
 * position to highlight one row. Done passes reminderTime to the service when one exists, stores
 * it under reminder_service_time and finishes with RESULT_OK. The reset button finishes with
 * RESULT_CANCELED and saves nothing.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.StringHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments implement the UI for reminder settings.
 */
public class ReminderSettingFragment extends AbstractFragment {

    /**
     * Seconds before the event, or -1 for no reminder. A tap on a row sets it, and so does the row
     * preselected from the service, so Done without a tap keeps the highlighted time.
     */
    int reminderTime = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder_setting, container,
                false);
        initViews(view);

        return view;
    }

    /**
     * Single choice mode is set, but the highlight comes from the adapter's own selectedPosition
     * and not from the list's checked state.
     */
    private void initViews(View view) {

        ListView list = (ListView)view.findViewById(android.R.id.list);
        list.setOnItemClickListener(new ClickListener());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fillReminderSettingsList(list);

        TextView title = (TextView)view.findViewById(R.id.filtersort_navigationbar_title);
        title.setText(R.string.content_reminder_header_text);

        view.findViewById(R.id.filtersort_navigationbar_reset).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });

        view.findViewById(R.id.filtersort_navigationbar_done).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setChoosenReminderTime();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
    }


    /**
     * The property is written even when VenueApp.mReminderService is null, so the choice is still
     * kept. If no row was preselected or tapped, -1 is stored, which means no reminder.
     */
    private void setChoosenReminderTime() {

        if (VenueApp.mReminderService != null) {
            VenueApp.mReminderService.setNotificationTime(reminderTime);
        }

        PropertyManager.getInstance().setInt("reminder_service_time", reminderTime);
    }


    /**
     * The service's long time is compared with each row's int seconds. For example, 1800 selects
     * the thirty-minute row at position 1. With no service, or no matching value, no row is
     * highlighted and reminderTime stays -1.
     */
    private void fillReminderSettingsList(ListView list) {

        List<ReminderSettingItem> items = initReminderSettingItems();
        ReminderSettingAdapter adapter = new ReminderSettingAdapter(mContext, items);
        list.setAdapter(adapter);

        if (VenueApp.mReminderService != null) {
            long time = VenueApp.mReminderService.getNotificationTime();
            for (int position = 0; position < items.size(); position++) {
                if (items.get(position).time_sec == time) {
                    adapter.selectedPosition = position;
                    reminderTime = items.get(position).time_sec;
                    break;
                }
            }
        }
    }

    /**
     * The order here is the display order: 3600, 1800 and 900 seconds, then -1 for no reminder.
     * The matching in fillReminderSettingsList depends on these exact values.
     */
    private List<ReminderSettingItem> initReminderSettingItems() {
        List<ReminderSettingItem> items = new ArrayList<ReminderSettingItem>();

        ReminderSettingItem item = new ReminderSettingItem();
        item.time_sec = 60*60;
        items.add(item);

        item = new ReminderSettingItem();
        item.time_sec = 30*60;
        items.add(item);

        item = new ReminderSettingItem();
        item.time_sec = 15*60;
        items.add(item);

        item = new ReminderSettingItem();
        item.time_sec = -1;
        items.add(item);

        return items;
    }


    /**
     * toString supplies each row's text, because ArrayAdapter writes it into the
     * content_reminder_title view.
     */
    private class ReminderSettingItem {
        int time_sec = 0;

        @Override
        public String toString() {
            // -1 gets its own label. Any other value is formatted by StringHelper.getSizeString,
            // and a fixed postfix string is appended.
            if (time_sec == -1) {
                return mContext.getString(R.string.content_reminder_no_reminder);
            } else {
                return StringHelper.getSizeString(mContext, time_sec)
                        + getString(R.string.content_reminder_time_postfix);
            }
        }
    }


    private class ReminderSettingAdapter extends ArrayAdapter<ReminderSettingItem> {

        /**
         * -1 means no row is highlighted. It is set by fillReminderSettingsList and by
         * ClickListener.
         */
        int selectedPosition = -1;

        public ReminderSettingAdapter(Context context,
                List<ReminderSettingItem> items) {
            super(context, R.layout.list_item_reminder_setting,
                    R.id.content_reminder_title, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base getView reuses the row and sets its text. Background and icon are set again
            // on every call, so a reused row never keeps another row's highlight.
            View v = super.getView(position, convertView, parent);
            ImageView icon = (ImageView)v.findViewById(R.id.content_reminder_icon);
            if (selectedPosition == position) {
                v.setBackgroundColor(getContext().getResources().getColor(
                        R.color.branding_1_020));
                icon.setImageResource(R.drawable.filtersort_list_type_reminder_selected);
            } else {
                v.setBackgroundColor(getContext().getResources().getColor(
                        R.color.grey_8));
                icon.setImageResource(R.drawable.filtersort_list_type_reminder);
            }
            return v;
        }
    }


    private class ClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ReminderSettingItem item = (ReminderSettingItem)parent.getAdapter().getItem(position);
            // Done later saves this tapped value, not the list's checked item.
            reminderTime = item.time_sec;
            ((ReminderSettingAdapter)parent.getAdapter()).selectedPosition = position;
            // force the list to redraw with the new selection
            parent.setVisibility(View.INVISIBLE);
            parent.destroyDrawingCache();
            ((ReminderSettingAdapter)parent.getAdapter()).notifyDataSetChanged();
            parent.setVisibility(View.VISIBLE);
            parent.invalidate();
        }

    }
}
