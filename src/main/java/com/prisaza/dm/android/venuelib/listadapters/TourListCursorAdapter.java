package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;

/**
 * Diese Klasse wird für die Liste aller Touren benötigt, der ListView wird die Liste an Touren
 * entnehmen, der ViewHolder wird die Views füllen, die ListView hält sich daran fest, da es das Tag ist
 *
 */
public class TourListCursorAdapter extends SimpleCursorAdapter
{
	protected static final int ITEM_LAYOUT = R.layout.list_item_tour;

	/**
	 * FROM and TO pair up by index: newView reads TO[0] and TO[1], and bindView reads FROM[0] and
	 * FROM[1]. Both arrays must keep the same order.
	 */
	protected static final String[] FROM =
	    {
		    "name",
		    "description" };
	protected static final int[] TO =
	    {
		    R.id.name,
		    R.id.description };

	public TourListCursorAdapter(Context context, Cursor cursor)
	{
		super(context, ITEM_LAYOUT, cursor, FROM, TO, Adapter.NO_SELECTION);
	}

	/**
	 * Ueberschreiben der getItem Methode fuer Rueckgabe des Labels des entsprechenden Items
	 * 
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		// super.getItem moves the cursor to the position. Callers get the "label" string of that
		// row, not the Cursor.
		Cursor c = (Cursor) super.getItem(position);
		return c.getString(c.getColumnIndex("label"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Abbruch falls kein cursor
		if (cursor == null)
			return null;

		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the ListView adds the row itself. The parent is still
		// passed so its layout params apply.
		final View v = inflater.inflate(ITEM_LAYOUT, parent, false);

		// --INITIALISIEREN DES VIEWHOLDERS-----------------------------
		ViewHolder viewHolder = new ViewHolder();
		// The lookups run once per inflated row. bindView depends on the tag being this
		// ViewHolder.
		viewHolder.headline = (TextView) v.findViewById(TO[0]);
		viewHolder.subheadline = (TextView) v.findViewById(TO[1]);
		v.setTag(viewHolder);
		// --------------------------------------------------------

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor)
	{
		// --BINDEN DES VIEWHOLDERS-----------------------------------------
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		// bindView casts the tag without a check, so every view passed here must come from
		// newView.
		String headline = cursor.getString(cursor.getColumnIndex(FROM[0]));
		String subheadline = cursor.getString(cursor.getColumnIndex(FROM[1]));
		viewHolder.headline.setText(FormatHelper.handleLineBreakAndNull(headline));
		viewHolder.subheadline.setText(FormatHelper.handleLineBreakAndNull(subheadline));

		// ------------------------------------------------------------
	}

	/**
	 * If viewId is not in rootView, nothing is set and null is returned.
	 */
	protected TextView setValueToTextView(View rootView, int viewId, String value)
	{
		TextView textView = (TextView) rootView.findViewById(viewId);
		if(textView != null)
			textView.setText(value);
		return textView;
	}

	protected static class ViewHolder
	{
		private TextView headline;
		private TextView subheadline;
	}
}
