/*
 * Shows tour points straight from a cursor. newView inflates the row layout and stores a
 * ViewHolder as its tag through initViewHolder. bindView then fills the name and a location line
 * built from the area and location names. getPoiDataArray walks the same cursor to turn each row's
 * x, y and floor columns into Point3F values. Subclasses can replace these hooks, as the
 * type-dispatching tour point adapter does.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.map.model.Point3F;

import java.util.ArrayList;
import java.util.List;

public class TourPointDirectListCursorAdapter extends CursorAdapter
{
	protected static final int ITEM_LAYOUT = R.layout.list_item_tourpoint;

	protected ContentResolver mContentResolver;
	protected LayoutInflater mInflater;

	public TourPointDirectListCursorAdapter(Context context, Cursor cursor)
	{
		super(context, cursor, Integer.MIN_VALUE);
		mContentResolver = context.getContentResolver();
		// mContext is set by the superclass constructor, so the inflater can only be created after
		// the super call.
		mInflater = LayoutInflater.from(mContext);
	}

	protected static class ViewHolder
	{
		public TextView name;
		public TextView description;
	}

	/**
	 * Returns an empty list when there is no cursor or it has no rows. Otherwise it steps through
	 * every row of the cursor the list also uses, so its position changes.
	 */
	public List<Point3F> getPoiDataArray()
	{
		List<Point3F> points = new ArrayList<Point3F>();
		Cursor c = getCursor();
		if(c != null)
		{
			// Cursor auf ersten Eintrag setzen und über alle Einträge iterieren
			if(c.moveToFirst())
			{
				do
				{
					float x = c.getFloat(c.getColumnIndex("x"));
					float y = c.getFloat(c.getColumnIndex("y"));
					// The floor column becomes the z coordinate: a row with x 12.5, y 4 and floor
					// 2 yields Point3F(12.5, 4, 2).
					float z = c.getFloat(c.getColumnIndex("floor"));
					Point3F point = new Point3F(x, y, z);
					points.add(point);
				}
				while(c.moveToNext());
			}
		}

		return points;
	}

	/**
	 * Erstellt und füllt das View (ItemLayout)
	 * 
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		if(cursor == null)
			return null;
		LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(ITEM_LAYOUT, parent, false);

		return initViewHolder(v);
	}

	/**
	 * Bindet unsere Daten (Cursor-Einträge) an unsere Views (ItemLayout) (gibt lediglich die entsprechenden Textviews weiter)
	 * 
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context,
	 *      android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder viewHolder;
		// A view whose tag is not this ViewHolder is left unchanged instead of failing on the
		// cast.
		if(view.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) view.getTag();

			String name = cursor.getString(cursor.getColumnIndex("name"));
			viewHolder.name.setText(name);

			String area_name = cursor.getString(cursor.getColumnIndex("area_name"));
			String location_name = cursor.getString(cursor.getColumnIndex("location_name"));
			String location = FormatHelper.concatenateStrings(area_name, location_name);
			viewHolder.description.setText(location);
		}
	}

	/**
	 * Diese Funktion dient dem initialisieren des Viewholders und der Übersichtlichkeit.
	 */
	protected View initViewHolder(final View v)
	{
		// Returns the same view it was given, so newView can hand the result straight back to the
		// list.
		ViewHolder viewHolder = new ViewHolder();

		// name
		viewHolder.name = (TextView) v.findViewById(R.id.name);
		// description
		viewHolder.description = (TextView) v.findViewById(R.id.description);

		// save holder in view
		v.setTag(viewHolder);
		return v;
	}
}
