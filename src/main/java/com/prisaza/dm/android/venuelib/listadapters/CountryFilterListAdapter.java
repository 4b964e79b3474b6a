/*
 * Array adapter that shows country names and highlights them from the checked state of the
 * ListView it was given, keeping no selection state of its own. getView recolours each row and
 * swaps its icon from listView.isItemChecked. resetSelection clears the checks and redraws.
 * getSelectedIndexes returns the ListView's checked item ids, which equal positions because
 * hasStableIds is true and ArrayAdapter's item id is the position.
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

public class CountryFilterListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final ListView listView;

	public CountryFilterListAdapter(Context context, String[] values, ListView listview) {
		super(context, R.layout.filtersort_chooser_list_item_country, values);
		this.context = context;
		this.values = values;
		this.listView = listview;
	}

	public static class ViewHolder {
		public TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;

		if (vi == null) {
			vi = LayoutInflater.from(this.context).inflate(R.layout.filtersort_chooser_list_item_country,
					parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.name_entry);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.title.setText(values[position]);
		// The icon is looked up on every call because the holder keeps only the title. Both
		// branches set colour and icon, since a recycled view may still carry the other state.
		ImageView icon = ((ImageView) vi.findViewById(R.id.second_icon));
		if (listView.isItemChecked(position)) {
			vi.setBackgroundColor(this.context.getResources().getColor(R.color.branding_1_090));
			icon.setImageResource(R.drawable.filtersort_list_type_country_selected);
		} else {
			vi.setBackgroundColor(this.context.getResources().getColor(R.color.grey_8));
			icon.setImageResource(R.drawable.filtersort_list_type_country);
		}

		return vi;
	}

	public void resetSelection() {
		this.listView.clearChoices();
		// Clearing choices alone does not rerun getView; notifying makes every row drop its custom
		// highlight colour and selected icon.
		this.notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public long[] getSelectedIndexes() {
		return this.listView.getCheckedItemIds();
	}
}
