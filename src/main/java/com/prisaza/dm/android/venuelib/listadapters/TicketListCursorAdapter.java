/*
 * Lists tickets by their registration code. newView inflates the layout given to the constructor,
 * fills R.id.name with the current row's code right away and keeps that TextView in a ViewHolder
 * tag. bindView then sets only the text on recycled views. The protected helpers set text or an
 * image on a child view by its id.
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
import com.prisaza.dm.android.venuelib.database.schema.TicketTable;

/**
 * Listadapter to show ticket-information
 */
public class TicketListCursorAdapter extends SimpleCursorAdapter{

	/**
	 * The layout is kept because newView inflates it directly instead of relying on the
	 * superclass.
	 */
	private int layout;
	
	public TicketListCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to, Integer.MIN_VALUE);
		this.layout = layout;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layout, parent, false);
	
		ViewHolder viewHolder = new ViewHolder();
		// The text is set during creation, and bindView sets it again for the same row.
		viewHolder.mLabel = setValueToTextView(v,R.id.name, getName(cursor));
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		viewHolder.mLabel.setText(getName(cursor));

	}
	
	private String getName(Cursor cursor) {
		// The column index comes from the precomputed TicketTable.AllCursor.IDX map and not from
		// the cursor, so the cursor must have the column layout that the map describes.
		return cursor.getString(TicketTable.AllCursor.IDX.get("registration_code"));
	}

	protected TextView setValueToTextView(View v, int viewId, String value) {
		TextView textView = (TextView) v.findViewById(viewId);

		if (textView != null) {
			textView.setText(value);
		}

		return textView;
	}
	
	protected ImageView setImageToImageView(View v, int viewId, boolean value) {
		ImageView imageView = (ImageView) v.findViewById(viewId);
		
		// true shows the validationpass drawable and false shows validationwarning; unlike
		// setValueToTextView, this does not check for a missing view.
		if (value) {
			imageView.setImageResource(R.drawable.validationpass);
		} else {
			imageView.setImageResource(R.drawable.validationwarning);
		}

		return imageView;
	}
	
	protected ImageView setImageToImageView(View v, int viewId, int resource) {
		ImageView imageView = (ImageView) v.findViewById(viewId);
		imageView.setImageResource(resource);
		return imageView;
	}
	
    static class ViewHolder {
        private TextView mLabel;
    }
}
