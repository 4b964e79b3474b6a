/*
 * Binds product rows from a cursor into list items that show the product name, the exhibitor name,
 * a logo, an optional section header and a bookmark toggle. newView inflates a row, and
 * initViewHolder caches its child views in a ViewHolder stored as the view's tag. bindView then
 * fills that holder from the cursor's current row. Each cursor swap or change rebuilds an
 * AlphabetIndexer over the name column, and that indexer answers the fast-scroll section queries.
 * The header style follows the sort strategy of the QueryHelper passed to swapCursor(Cursor,
 * QueryHelper), and falls back to alphabetical when no helper has been given.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.AlphabeticalSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.components.DistanceSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

/**
 * A list adapter to arrange the data in a way that it can be placed in
 * a listview.
 */
public class ProductListCursorAdapter extends BookmarkAllCursorAdapter implements HideableSectionIndexer, MergeableAdapter {

	private static final int ITEM_LAYOUT = R.layout.list_item_product;
	private static final int BOOKMARK_LOGO_ID = R.id.content_list_logo;
	private static final int BOOKMARK_VIEW_ID = R.id.content_list_bookmark;

	/**
	 * FROM and TO pair up by index: name goes to R.id.name, exhibitor_name to R.id.description and
	 * image_uri to the logo view. initViewHolder and bindView read both arrays by position, so
	 * reordering one array breaks the other.
	 */
	private static final String[] FROM = { 
		"name",
		"exhibitor_name",
		"image_uri"
	};

	private static final int[] TO = {
		R.id.name,
		R.id.description,
		BOOKMARK_LOGO_ID
	};

	private AlphabetIndexer mAlphabetIndexer;
	private QueryHelper helper;
	private boolean enableSectionHeader = true;
	private BookmarkComponent bookmarkComponent;

	public ProductListCursorAdapter(Context context, Cursor cursor, BookmarkComponent bookmarkComponent) {
		// The trailing 1 is the same value that getBookmarkType returns.
		super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE, 1);
		this.bookmarkComponent = bookmarkComponent;
		// The indexer is built here so section queries work before any swap happens; it reads a
		// string resource through mContext, so it must run after the super call.
		setAlphabetIndexer(cursor);
	}
	
	@Override
	public Cursor swapCursor(Cursor c) {
		// The indexer is rebuilt before the superclass swap, so it already points at the new
		// cursor when the list next asks for sections.
		setAlphabetIndexer(c);
		return super.swapCursor(c);
	}

	@Override
	public Cursor swapCursor(Cursor c, QueryHelper helper) {

		// The helper is stored before delegating, so setHeader uses the new sort strategy when
		// rows of the new cursor are bound.
		this.helper = helper;
		return swapCursor(c);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		setAlphabetIndexer(cursor);
		super.changeCursor(cursor);
	}

	private void setAlphabetIndexer(Cursor c) {

		// A null cursor leaves the previous indexer in place rather than clearing it.
		if (c != null) {
			mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"), mContext.getString(R.string.ALPHABET));
			mAlphabetIndexer.setCursor(c);
		}
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		if (cursor == null) {

			return view;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ITEM_LAYOUT, parent, false);
		view = initViewHolder(v);
		return view;
	}

	@Override
	protected View initViewHolder(View v) {
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.name = (TextView) v.findViewById(TO[0]);
		viewHolder.description = (TextView) v.findViewById(TO[1]);
		viewHolder.bookmarkLogo = v.findViewById(BOOKMARK_LOGO_ID);
		viewHolder.bookmarkView = (ImageView) v.findViewById(BOOKMARK_VIEW_ID);
		viewHolder.header = (TextView) v.findViewById(R.id.sectionHeader);
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		if (!(v.getTag() instanceof ViewHolder)) {
			return;
		}

		ViewHolder viewHolder = (ViewHolder)v.getTag();
		viewHolder.name.setText(cursor.getString(cursor.getColumnIndex(FROM[0])));
		viewHolder.description.setText(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[1]))));
		setLogo(cursor, viewHolder);
		
		setHeader(cursor, viewHolder);
		setBookmarkOnClickListener(viewHolder, cursor);
	}

	private void setLogo(Cursor cursor, ViewHolder viewHolder) {

		String url = cursor.getString(cursor.getColumnIndex(FROM[2]));
		ImageView logo = (ImageView) viewHolder.bookmarkLogo;

		// A null or empty URL shows the product placeholder at once; otherwise ImageLoader loads
		// the image, using the placeholder plus a background drawable and a load method read from
		// resources.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.displayImage(url, logo, R.drawable.content_list_product_placeholder, R.drawable.content_list_logo_background, mContext.getString(R.string.logo_load_method));
		} else {
			logo.setImageResource(R.drawable.content_list_product_placeholder);
		}
	}

	protected void setHeader(Cursor cursor, ViewHolder viewHolder) {

		if (enableSectionHeader) {
			String header = null;
			if (helper != null) {
				// SORT_AZ takes headers from the name column and SORT_DISTANCE takes them from the
				// area id and area name columns. Bookmark-status, rating and any other strategy
				// leave header null, which hides the header.
				switch (helper.getSortStrategy()) {
				case SORT_AZ:
					header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[0]));
					break;

				case SORT_DISTANCE:
					header = DistanceSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex("area_legacyid"), cursor.getColumnIndex("area_name"));
					break;

				case SORT_BOOKMARK_STATUS:
				case SORT_RATING:
					viewHolder.header.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			} else {
				header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[0]));
			}

			// Visibility is set on every bind because row views are recycled; without this, a
			// reused row could keep a header that belongs to another row.
			if (header != null) {
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.header.setText(header);
			} else {
				viewHolder.header.setVisibility(View.GONE);
			}
		} else {
			viewHolder.header.setVisibility(View.GONE);
		}
	}

	protected TextView setValueToTextView(View rootView, int viewId, String value) {
		TextView textView = (TextView) rootView.findViewById(viewId);

		if (textView != null) {
			textView.setText(value);
		}

		return textView;
	}

	private void setBookmarkOnClickListener(ViewHolder viewHolder, Cursor cursor) {
		if (bookmarkComponent != null && viewHolder != null) {
			// The extras carry the row's _id as legacy_id and Bookmark.PRODUCT_TYPE as
			// bookmark_type_id.
			Bundle extras = getExtrasForBookmarking(cursor);
			bookmarkComponent.setOnBookmarkClickListener(viewHolder.bookmarkView, viewHolder.bookmarkLogo, extras);
		}
	}

	private Bundle getExtrasForBookmarking(Cursor cursor) {
		Bundle extras = new Bundle();
		extras.putString("legacy_id", cursor.getString(cursor.getColumnIndex("_id")));
		extras.putInt("bookmark_type_id", Bookmark.PRODUCT_TYPE);
		return extras;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// When no indexer exists (the cursor was null from the start), every section maps to
		// position 0 and getSections returns null.
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public boolean hideIndex() {
		// The index is hidden only when a helper is set and it reports a ranked search.
		return helper != null && helper.isRankedSearch();
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
	}

	@Override
	public Class<ViewHolder> getViewHolderClass() {
		return ViewHolder.class;
	}

	@Override
	public void disableSectionHeaders() {
		enableSectionHeader = false;
	}

	@Override
	public int getBookmarkType() {
		return 1;
	}

	@Override
	public int getPositionById(long id) {
		// Scans linearly from the first row and compares _id, returning the position of the first
		// match, or -1 if the cursor is null, empty or lacks the id. For example, with ids 7, 12
		// and 30, id 12 returns 1. The scan leaves the cursor on the matched row or past the end.
		if (getCursor() != null) {
			if (getCursor().moveToFirst()) {
				do {
					if (getCursor().getLong(getCursor().getColumnIndex("_id")) == id) {
						return getCursor().getPosition();
					}
				} while (getCursor().moveToNext());
			}
		}
		return -1;
	}

	protected static class ViewHolder {
		private TextView name;
		private TextView description;
		private View bookmarkLogo;
		private ImageView bookmarkView;
		private TextView header;
	}
}
