/*
 * Lists trademarks by name with a placeholder logo and an optional section header. It also exposes
 * an AlphabetIndexer over the name column for fast scrolling. Both cursor entry points rebuild the
 * indexer before passing the cursor to the superclass. The two-argument swapCursor first stores
 * the QueryHelper, whose sort strategy decides which header bindView shows. disableSectionHeaders
 * turns headers off for the rest of the adapter's life.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.AlphabeticalSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.components.DistanceSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

public class TrademarkListCursorAdapter extends SimpleCursorAdapter implements HideableSectionIndexer, MergeableAdapter
{
	// -- Log Tag
	private static final String TAG = "TrademarkListCursorAdapter";
	private static final int ITEM_LAYOUT = R.layout.list_item_trademark;
	private static final int LOGO_ID = R.id.content_list_logo;

	private static final String[] FROM = { "name" };
	private static final int[] TO = { R.id.name, LOGO_ID };

	private AlphabetIndexer mAlphabetIndexer;
	private QueryHelper helper;

	private boolean enableSectionHeader = true;

	public TrademarkListCursorAdapter(Context context, Cursor cursor)
	{
		super(context, ITEM_LAYOUT, cursor, FROM, TO, Adapter.NO_SELECTION);
	}

	@Override
	public Cursor swapCursor(Cursor c)
	{
		// The indexer is rebuilt for each non-null cursor; a null cursor leaves the previous
		// indexer in place.
		setAlphabetIndexer(c);
		return super.swapCursor(c);
	}

	public Cursor swapCursor(Cursor c, QueryHelper helper)
	{
		// The helper is stored before swapping, so rows bound after the swap already see the new
		// sort strategy.
		this.helper = helper;
		return this.swapCursor(c);
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		setAlphabetIndexer(cursor);
		super.changeCursor(cursor);
	}

	private void setAlphabetIndexer(Cursor c)
	{
		// The indexer reads the name column and groups rows by the characters of the ALPHABET
		// string resource.
		if(c != null)
		{
			// Create AlphabetIndexer-Object, given column id and alphabet object containing available alphabet characters
			mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"), mContext.getString(R.string.ALPHABET));
			mAlphabetIndexer.setCursor(c);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Abbruch falls kein cursor
		if(cursor == null)
			return null;

		LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(ITEM_LAYOUT, parent, false);

		initViewHolder(v);

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor)
	{
		if(v.getTag() instanceof ViewHolder)
		{
			ViewHolder viewHolder = (ViewHolder) v.getTag();

			// The name is read from column index 1 rather than by column name, so the query must
			// put the name in that position.
			viewHolder.name.setText(cursor.getString(1));
			setLogo(viewHolder);
			setHeader(cursor, viewHolder);
		}
	}

	protected ViewHolder initViewHolder(final View v)
	{
		// getViewHolder is a factory that subclasses can override to supply their own holder.
		final ViewHolder viewHolder = getViewHolder();

		viewHolder.name = (TextView) v.findViewById(TO[0]);
		viewHolder.logo = v.findViewById(LOGO_ID);
		viewHolder.header = (TextView) v.findViewById(R.id.sectionHeader);

		// save holder in view
		v.setTag(viewHolder);

		return viewHolder;
	}

	protected ViewHolder getViewHolder()
	{
		return new ViewHolder();
	}

	private void setLogo(ViewHolder viewHolder)
	{
		final ImageView logo = (ImageView) viewHolder.logo;
		// Every row shows the same placeholder drawable; no logo is read from the cursor.
		logo.setImageResource(R.drawable.content_list_exhibitor_placeholder);
		logo.postInvalidate();
	}

	protected void setHeader(Cursor cursor, ViewHolder viewHolder)
	{
		if(enableSectionHeader)
		{
			String header = null;
			// Kopfbereich der jeweiligen Kategorie anpassen je nach Sortierart
			if(helper != null)
			{
				// Alphabetical and distance sorting produce a header text. Bookmark sorting,
				// rating sorting and any other strategy leave header null, which hides the header
				// below.
				switch (helper.getSortStrategy())
				{
				case SORT_AZ:
					// erwartet wird der Key name zu sortieren
					header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[0]));
					break;

				case SORT_DISTANCE:
					header = DistanceSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex("area_legacyid"),
					    cursor.getColumnIndex("area_name"));
					break;

				case SORT_BOOKMARK_STATUS:
				case SORT_RATING:
					viewHolder.header.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
			else
			{
				// Without a helper, the header falls back to alphabetical grouping on the name
				// column.
				header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[0]));
			}

			if(header != null)
			{
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.header.setText(header);
			}
			else
			{
				viewHolder.header.setVisibility(View.GONE);
			}
		}
		else
		{
			// Kopfbereich immer verstecken, da deaktiviert
			viewHolder.header.setVisibility(View.GONE);
		}
	}

	// alphabetical Indexer, used in AlphabetScroller
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Until a non-null cursor has arrived there is no indexer, so section lookups return 0 and
		// getSections returns null.
		return mAlphabetIndexer == null
		    ? 0
		    : mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return mAlphabetIndexer == null
		    ? 0
		    : mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public boolean hideIndex()
	{
		// The scroll index is hidden only when a helper is set and reports a ranked search.
		return helper != null && helper.isRankedSearch();
	}

	@Override
	public Object[] getSections()
	{
		return mAlphabetIndexer == null
		    ? null
		    : mAlphabetIndexer.getSections();
	}

	@Override
	public Class getViewHolderClass()
	{
		return ViewHolder.class;
	}

	@Override
	public void disableSectionHeaders()
	{
		enableSectionHeader = false;
	}

	@Override
	public int getBookmarkType()
	{
		return -2;
	}

	@Override
	public int getPositionById(long id)
	{
		// Scans from the first row for a matching _id and returns its position. It returns -1 when
		// the cursor is missing, empty or has no match, and the scan moves the list's cursor.
		if(getCursor() != null && getCursor().moveToFirst())
		{
			do
			{
				if(getCursor().getLong(getCursor().getColumnIndex("_id")) == id)
					return getCursor().getPosition();
			}
			while(getCursor().moveToNext());
		}
		return -1;
	}

	protected static class ViewHolder
	{
		private TextView name; // Name
		private View logo; // Logo
		private TextView header; // Header des Items

	}
}
