package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;

/**
 * Lists booths as one text line per row. Area name and POI name are joined into it.
 */
public class BoothListCursorAdapter extends SimpleCursorAdapter {

	/**
	 * The layout id used for building the view
	 */
	protected static final int ITEM_LAYOUT = R.layout.item_content_details_productcats;
	/**
	 * The columns used for the booth list
	 */
	public static final String[] DEFAULT_FROM = new String[] {
			"area_name", "poi_name",
			"geo_id" };

	/**
	 * The view ids used for the mapping
	 */
	protected static final int[] TO = { R.id.text1 };

	/**
	 * Caches the text view so bindView avoids a lookup per row.
	 */
	static class ViewHolder {
		public TextView text;
	}

	/**
	 * Initializes a new {@link BoothListCursorAdapter}.
	 * 
	 * @param ctx
	 *            The view's context.
	 * @param layout
	 *            The layout id passed to the underlying adapter.
	 */
	public BoothListCursorAdapter(Context ctx, Cursor c, int layout) {
		// bindView is overridden, so the base column-to-view mapping is never applied to rows.
		super(ctx, layout, c, DEFAULT_FROM, TO, Integer.MIN_VALUE);

	}

	@Override
	public boolean isEnabled(int position) {

		return super.isEnabled(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ITEM_LAYOUT, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) v.findViewById(TO[0]);
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Row text is area_name and poi_name joined by FormatHelper. geo_id is not read here.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.text.setText(FormatHelper.concatenateStrings(
				cursor.getString(cursor.getColumnIndex(DEFAULT_FROM[0])),
				cursor.getString(cursor.getColumnIndex(DEFAULT_FROM[1]))));
		// Enabled rows use grey_3, disabled rows grey_5.
		viewHolder.text.setTextColor(isEnabled(cursor.getPosition()) ? context.getResources()
				.getColor(R.color.grey_3) : context.getResources().getColor(R.color.grey_5));
	}
}
