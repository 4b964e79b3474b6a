/*
 * Lists tour points of mixed kinds by handing each row to the list adapter of the kind it
 * references. For each row the tour cursor supplies a type name and an objectid. getItemViewType
 * maps the type name to one of the TourType entries in map. getView then queries that type's
 * content provider for the referenced row, swaps it into the type's shared adapter and lets that
 * adapter render it. getPoiDataArray follows the same lookup but reads coordinates from each
 * item's detail URI.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse wird für die Liste aller Tourpunkte benötigt.<br>
 * Da sich jedoch die Tourpunkte von den normalen, existierenden Einträgen ableiten, muss das jeweilige View des entsprechenden
 * Objektes ausgegeben werden. Dazu wird ein Standard ListAdapter der einzelnen Typen benutzt.
 */
public class TourPointListCursorAdapter extends TourPointDirectListCursorAdapter
{
	protected ContentResolver mContentResolver;
	protected LayoutInflater mInflater;
	protected SparseArray<TourType> map = new SparseArray<TourType>();

	public TourPointListCursorAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
		mContentResolver = context.getContentResolver();
		mInflater = LayoutInflater.from(mContext);
		// This must run after the super call, because the TourType subclasses are inner classes
		// whose constructors read mContext.
		initSupportTourType();
	}

	/**
	 * Diese Funktion erstellen eine TourType Objekte, welche im Child gebraucht werden um verschiedene Adaper zu definieren
	 */
	protected void initSupportTourType()
	{
		TourType type = new ExhibitorTourType();
		map.put(type.type_id, type);

		TourType type1 = new ProductTourType();
		map.put(type1.type_id, type1);

		TourType type2 = new TalkTourType();
		map.put(type2.type_id, type2);
	}

	/**
	 * Unlike the parent, this takes coordinates from the referenced item, not from the tour row.
	 * An exhibitor row with objectid 42 queries the exhibitor byid/42 URI, reads x, y and floor
	 * from its first row, and closes that cursor. It runs one query per row on the calling thread.
	 */
	@Override
	public List<Point3F> getPoiDataArray()
	{
		List<Point3F> points = new ArrayList<Point3F>();
		int count = getCount();
		for (int i = 0; i < count; ++i)
		{
			TourType tourType = map.get(getItemViewType(i));
			Uri uri = Uri.withAppendedPath(tourType.uriDetail, getItemId(i) + "");
			Cursor c = mContentResolver.query(uri, null, null, null, null);
			c.moveToFirst();

			float x = c.getFloat(c.getColumnIndex("x"));
			float y = c.getFloat(c.getColumnIndex("y"));
			float z = c.getFloat(c.getColumnIndex("floor"));
			c.close();
			Point3F point = new Point3F(x, y, z);
			points.add(point);
		}
		return points;
	}

	@Override
	public Object getItem(int position)
	{
		// Typ holen und die eigene List abfragen anstatt des Parents
		int type = getItemViewType(position);
		TourType tourType = map.get(type);
		// Returns a new cursor from the type's list URI, filtered to the row whose _id equals this
		// position's objectid. getView passes it to changeCursor, which closes the cursor it
		// replaces.
		return mContentResolver.query(tourType.uriList, null, "_id = " + getItemId(position), null, null);
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the objectid column, which is the id of the referenced exhibitor, product or
		// talk, instead of the tour row's own id. The inherited id is used only when there is no
		// cursor or the position cannot be reached.
		Cursor c = getCursor();
		if(c != null && c.moveToPosition(position))
			return c.getLong(c.getColumnIndex("objectid"));
		else
			return super.getItemId(position);
	}

	@Override
	public int getViewTypeCount()
	{
		// Three kinds are registered, so the ids 0, 1 and 2 from getItemViewType stay inside the
		// range 0 to count minus one that ListView requires.
		return map.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Starts empty, so a missing cursor or an unreachable position falls through to the
		// exhibitor type.
		String domainName = "";
		Cursor c = getCursor();
		if(c != null && c.moveToPosition(position))
			domainName = c.getString(c.getColumnIndex("type"));

		return TourType.getTypeByDomainName(domainName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Typ holen und den Adapter mit Cursor neubinden
		int type = getItemViewType(position);
		TourType tourType = map.get(type);

		Cursor c = (Cursor) getItem(position);
		// Each kind keeps one adapter, so the previous row's cursor of that kind is replaced here.
		// The single queried row is always rendered as position 0.
		tourType.adapter.changeCursor(c);
		return tourType.adapter.getView(0, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Returns null because getView is overridden and renders through the delegate adapters
		// instead.
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{}

	protected TextView setValueToTextView(View rootView, int viewId, String value)
	{
		TextView textView = (TextView) rootView.findViewById(viewId);
		if(textView != null)
			textView.setText(value);
		return textView;
	}

	/**
	 * Diese Klasse wird benutzt um einen Adapter für eine bestimmte Art zu definieren.
	 * 
	 */
	public static class TourType
	{
		@Deprecated
		public final static int TYPE_EVENT = 3;

		public final static int TYPE_TALK = 1;
		public final static int TYPE_PRODUCT = 2;
		public final static int TYPE_EXHIBITOR = 0;
		public final static int TYPE_NOTSET = -1;

		public CursorAdapter adapter;
		public String type_name;
		public int type_id;
		public int layout_id;
		public Uri uriList; // Uri der Liste
		public Uri uriDetail; // Uri für Detailansicht

		public static int getTypeByDomainName(String domainName)
		{
			// Any name other than exhibitor, talk or product, including null or empty, yields
			// TYPE_EXHIBITOR.
			int type = TYPE_EXHIBITOR;
			if("exhibitor".equals(domainName))
				type = TYPE_EXHIBITOR;
			else if("talk".equals(domainName))
				type = TYPE_TALK;
			else if("product".equals(domainName))
				type = TYPE_PRODUCT;
			return type;
		}
	}

	public class ProductTourType extends TourType
	{
		public ProductTourType()
		{
			type_name = "product";
			type_id = TYPE_PRODUCT;
			// Each delegate adapter starts without a cursor and with section headers disabled;
			// getView supplies a cursor for every row.
			adapter = new ProductListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.NO_TYPE));
			((ProductListCursorAdapter) adapter).disableSectionHeaders();
			uriList = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlist/");
			uriDetail = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "byid/");
		}
	}

	public class TalkTourType extends TourType
	{
		public TalkTourType()
		{
			type_name = "talk";
			type_id = TYPE_TALK;
			adapter = new EventListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.NO_TYPE));
			((EventListCursorAdapter) adapter).disableSectionHeaders();
			uriList = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/forlist/");
		}
	}

	public class ExhibitorTourType extends TourType
	{
		public ExhibitorTourType()
		{
			type_name = "exhibitor";
			type_id = TYPE_EXHIBITOR;
			adapter = new ExhibitorListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.NO_TYPE));
			((ExhibitorListCursorAdapter) adapter).disableSectionHeaders();
			uriList = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/");
			uriDetail = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "byid/");
		}
	}
}
