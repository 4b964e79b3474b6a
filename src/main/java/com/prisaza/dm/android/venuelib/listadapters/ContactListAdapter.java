package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Contact rows of a detail page. Each item is a map with "_id" (contact kind), "label" and
 * "text"; the row layout shows label in android:id/text1 and text in android:id/text2.
 */
public class ContactListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<?> items;
	private final int layoutResId;

	public ContactListAdapter(Context context, List<?> items, int layoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/** the contact kind stored under "_id" */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(getMap(position).get("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
		Map<String, String> item = getMap(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.get("label"));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.get("text"));
		return row;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getMap(int position) {
		return (Map<String, String>) items.get(position);
	}
}
