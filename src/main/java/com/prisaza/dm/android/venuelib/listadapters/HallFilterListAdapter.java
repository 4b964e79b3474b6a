/*
 * Shows hall names from a string array as rows of a ListView that owns the check state, using a
 * fixed row layout. getView reuses each row's title through a holder and marks checked positions
 * with a brand background and a selected icon, and all others with grey and the plain icon.
 * resetSelection clears the ListView's choices and redraws, and getSelectedIndexes returns its
 * checked ids.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

public class HallFilterListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final ListView listView;

    public HallFilterListAdapter(Context context, String[] values, ListView listView) {
        super(context, R.layout.filtersort_chooser_list_item_hall, values);
        this.context = context;
        this.values = values;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.filtersort_chooser_list_item_hall,
                    parent, false);
            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.name_entry);
            // store the holder with the view.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // values is indexed directly by position; the ArrayAdapter count comes from the same
        // array, so positions stay below values.length.
        holder.title.setText(values[position]);

        if (listView.isItemChecked(position)) {
            // Here the icon is swapped by image resource and is cast and used without a null
            // check, so the row layout must contain second_icon.
            vi.setBackgroundColor(context.getResources().getColor(R.color.branding_1_090));
            ((ImageView) vi.findViewById(R.id.second_icon))
                    .setImageResource(R.drawable.filtersort_list_type_country_selected);
        } else {
            vi.setBackgroundColor(context.getResources().getColor(R.color.grey_8));
            ((ImageView) vi.findViewById(R.id.second_icon))
                    .setImageResource(R.drawable.filtersort_list_type_country);
        }

        return vi;
    }

    public void resetSelection() {
        listView.clearChoices();
        // Without this notify the visible rows would keep their checked colour and icon until next
        // rebound.
        notifyDataSetChanged();
    }

    public long[] getSelectedIndexes() {
        // ArrayAdapter ids are row positions, and the ListView only reports them because
        // hasStableIds returns true.
        return listView.getCheckedItemIds();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * we create a ViewHolder class to hold the references for the views in each
     * row and then reuse them.
     */
    public static class ViewHolder {
        public TextView title;
    }
}
