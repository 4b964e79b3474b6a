/*
 * Shows session categories as rows, each with a category label and an icon chosen from the
 * category's id. newView inflates the row and caches its name and icon views in a ViewHolder tag,
 * returning null when the cursor is null. bindView reads label and _id from the current row to set
 * the text and the drawable, and it expects views that newView created, since it casts the tag
 * without checking.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

public class SessionCategoriesListCursorAdapter extends SimpleCursorAdapter {

	protected static final int ITEM_LAYOUT = R.layout.list_item_session_category;
	protected static final String[] FROM = { 
			"label",
			"_id",
	};

	protected static final int[] TO = {
			R.id.name,
			R.id.content_list_category
	};

	public SessionCategoriesListCursorAdapter(Context context, Cursor cursor) {
		super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		if (cursor == null) {
			v = null;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(ITEM_LAYOUT, parent, false);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) v.findViewById(TO[0]);
			viewHolder.eventType = (ImageView) v.findViewById(TO[1]);

			v.setTag(viewHolder);
		}

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.name.setText(cursor.getString(cursor.getColumnIndex(FROM[0])));
		
		// _id is used as the event type id; ImageLoader.getEventTypeDrawable resolves it to a
		// drawable resource through the context, and that drawable replaces the column binding the
		// superclass would otherwise apply.
		String type_id = cursor.getString(cursor.getColumnIndex("_id"));
		int drawableId = ImageLoader.getEventTypeDrawable(mContext, type_id);
	
		viewHolder.eventType.setImageResource(drawableId);
	}
	
	private static class ViewHolder {
		private TextView name;
		private ImageView eventType;
	}
	
}
