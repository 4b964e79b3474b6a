/*
 * Shows an array of strings as rows of a ListView, and the check state lives in that ListView, not
 * in the adapter. getView reuses rows through a holder, fills the title, then colours the row and
 * presses its optional icon by whether the ListView marks that position checked. resetSelection
 * clears the ListView's choices and redraws the rows, and getSelectedIndexes returns the
 * ListView's checked item ids.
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

public class GenericFilterChoosingListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    /**
     * Read on every getView call, so each row reflects whatever choices this ListView holds at
     * that moment.
     */
    private final ListView listView;
    /**
     * Used both by the superclass and when inflating here; the layout must contain a name_entry
     * TextView, since the holder's title is used without a null check.
     */
    private final int layout;

    public GenericFilterChoosingListAdapter(Context context, int layout, String[] values, ListView listView) {
        super(context, layout, values);
        this.context = context;
        this.values = values;
        this.listView = listView;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(layout, parent, false);
            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.name_entry);
            // store the holder with the view.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.title.setText(values[position]);
        // Looked up on each call rather than kept in the holder; the layout may lack this icon,
        // hence the null checks below.
        ImageView image = (ImageView) vi.findViewById(R.id.second_icon);
        if (listView.isItemChecked(position)) {
            vi.setBackgroundColor(context.getResources().getColor(R.color.branding_1_020));
            if (image != null) {
                image.setPressed(true);
            }
        } else {
            vi.setBackgroundColor(context.getResources().getColor(R.color.grey_8));
            if (image != null) {
                image.setPressed(false);
            }
        }
        return vi;
    }

    public void resetSelection() {
        listView.clearChoices();
        // Needed so visible rows are rebound and lose the checked background; clearing the choices
        // alone does not redraw them.
        notifyDataSetChanged();
    }

    public long[] getSelectedIndexes() {
        // The ListView reports ids only because hasStableIds returns true below; with
        // ArrayAdapter's default ids these are the row positions.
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
