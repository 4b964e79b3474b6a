/*
 * Adapts a list of RSSItem to list rows, reusing recycled row views.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisaza.dm.android.common.rss.RSSItem;

import java.util.List;

/**
 * Shows RSS items in the given row layout: title in android:id/text1, date in android:id/text2
 * (the date view is optional).
 */
public class RssAdapter extends ArrayAdapter<RSSItem> {

	private final LayoutInflater inflater;
	private final int layoutResId;

	public RssAdapter(Context context, int layoutResId, List<RSSItem> items) {
		// The layout id also goes to ArrayAdapter, but this class builds every row itself in
		// getView.
		super(context, layoutResId, items);
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false applies the list's layout params without adding the
		// row to the parent, which the list does itself.
		View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
		RSSItem item = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		TextView date = (TextView) row.findViewById(android.R.id.text2);
		// Row layouts without a text2 view show only the title, and nothing fails.
		if (date != null) {
			date.setText(item.getDate());
		}
		return row;
	}
}
