/*
 * Binds speaker rows from a cursor into list items that show the full name, position, company,
 * photo, an alphabetical header by last name and, when a BookmarkComponent is given, a bookmark
 * toggle. newView inflates a row and initViewHolder caches its views, taking the holder from
 * getViewHolder. bindView fills that holder from the current row. Each cursor swap or change
 * rebuilds an AlphabetIndexer on lastname, so the fast-scroll sections and the row headers use the
 * same column.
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
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;

/**
 * A list adapter to arrange the speaker data in a way that it can be placed in
 * a listview.
 */
public class SpeakerListCursorAdapter extends BookmarkAllCursorAdapter implements HideableSectionIndexer, MergeableAdapter {

	private static final String TAG = SpeakerListCursorAdapter.class.getSimpleName();

	private static final int ITEM_LAYOUT = R.layout.list_item_speaker;
	private static final int LOGO_ID = R.id.content_list_logo;
	private static final int BOOKMARK_VIEW_ID = R.id.content_list_bookmark;
	private static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;


	private static final String[] FROM = {
			"firstname",
			"lastname",
			"image_uri",
			"position",
			"company"
	};
	private static final int[] TO = {
			R.id.name,
			R.id.description,
			R.id.mainBooth,
			LOGO_ID
	};

	private AlphabetIndexer mAlphabetIndexer;
	protected boolean enableSectionHeader = true;
	private final BookmarkComponent bookmarkComponent;

	public SpeakerListCursorAdapter(Context context, Cursor cursor, BookmarkComponent bookmarkComponent) {
		// The trailing 6 is the same value that getBookmarkType returns.
		super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE, 6);
		// setAlphabetIndexer reads the ALPHABET string through mContext, so mContext must already
		// be set at this point.
		setAlphabetIndexer(cursor);
		this.bookmarkComponent = bookmarkComponent;

		mContext = context;
	}

	@Override
	public boolean hideIndex() {
		// helper is the superclass field set by swapCursor(Cursor, QueryHelper); the index is
		// hidden only for ranked searches.
		return helper != null && helper.isRankedSearch();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		if (cursor == null) {
			v = null;

		} else {
			LayoutInflater inflater = LayoutInflater.from(context);

			v = inflater.inflate(ITEM_LAYOUT, parent, false);
			// initViewHolder sets the holder as v's tag, so its return value is not needed here.
			initViewHolder(v);
		}

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		if (!(v.getTag() instanceof ViewHolder)) {
			return ;
		}

		ViewHolder viewHolder = (ViewHolder)v.getTag();
		viewHolder.name.setText(getNameText(cursor));
		String descriptionText = getDescriptionText(cursor);
		viewHolder.description.setText(descriptionText);

		// The check reads the TextView after setting it, so a speaker with no position collapses
		// the line instead of leaving a gap. Setting VISIBLE explicitly restores rows that are
		// recycled.
		if(TextUtils.isEmpty(viewHolder.description.getText())) {
			viewHolder.description.setVisibility(View.GONE);
		} else {
			viewHolder.description.setVisibility(View.VISIBLE);
		}

		viewHolder.company.setText(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[4]))));
		viewHolder.company.setVisibility(View.VISIBLE);
		setLogo(cursor, viewHolder);

		setHeader(cursor, viewHolder);
		setBookmarkOnClickListener(viewHolder, cursor);
	}

	@Override
	protected View initViewHolder(View v) {
		ViewHolder viewHolder = getViewHolder();
		viewHolder.name = (TextView) v.findViewById(TO[0]);
		viewHolder.description = (TextView) v.findViewById(TO[1]);
		// TO[2] is R.id.mainBooth; bindView fills it with the company column (FROM[4]), so here
		// FROM and TO do not pair up by index.
		viewHolder.company = (TextView) v.findViewById(TO[2]);
		viewHolder.logo = v.findViewById(LOGO_ID);
		viewHolder.header = (TextView) v.findViewById(SECTION_HEADER_VIEW_ID);

		setBookmarkView(v, viewHolder);

		v.setTag(viewHolder);
		return v;
	}

	private void setBookmarkView(View v, ViewHolder viewHolder) {
		// Without a bookmark component, bookmarkView stays null and that view keeps whatever
		// visibility the layout gives it.
		if (bookmarkComponent != null) {
			viewHolder.bookmarkView = (ImageView) v.findViewById(BOOKMARK_VIEW_ID);
			viewHolder.bookmarkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This is for the purpose that subclasses should be able to use any Viewholder.
	 * @return viewholder
	 */
	protected ViewHolder getViewHolder() {
		return new ViewHolder();
	}

	private void setBookmarkOnClickListener(ViewHolder viewHolder, Cursor cursor) {
		if (bookmarkComponent != null && viewHolder != null) {
			Bundle extras = getExtrasForBookmarking(cursor);
			bookmarkComponent.setOnBookmarkClickListener(viewHolder.bookmarkView, viewHolder.logo, extras);
		}
	}

	private Bundle getExtrasForBookmarking(Cursor cursor) {
		Bundle extras = new Bundle();
		extras.putString("legacy_id", cursor.getString(cursor.getColumnIndex("_id")));
		extras.putInt("bookmark_type_id", Bookmark.SPEAKER_TYPE);
		return extras;
	}

	private CharSequence getNameText(Cursor cursor) {
		// The space is always added: firstname "Ada" and lastname "Lovelace" give "Ada Lovelace".
		return new StringBuilder()
				.append(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[0]))))
				.append(" ")
				.append(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[1]))));
	}

	private String getDescriptionText(Cursor cursor) {
		return FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex(FROM[3])));
	}

	private void setLogo(Cursor cursor, ViewHolder viewHolder) {

		String url = cursor.getString(cursor.getColumnIndex(FROM[2]));

		ImageView logo = (ImageView) viewHolder.logo;
		if (!TextUtils.isEmpty(url)) {
			// When the URL is non-empty, the image loads over the speaker placeholder with a
			// transparent background.
			ImageLoader.displayImage(url, logo, R.drawable.content_list_speaker_placeholder, R.color.transparent, mContext.getString(R.string.logo_load_method));
		} else {
			logo.setImageResource(R.drawable.content_list_speaker_placeholder);
		}
		logo.postInvalidate();
	}

	private void setHeader(Cursor cursor, ViewHolder viewHolder) {

		// The header is always computed from lastname and is then hidden if it is null or if
		// headers are disabled; visibility is reset on each bind for recycled rows.
		String header = AlphabeticalSectionHeaderComponent.getHeader(cursor, cursor.getColumnIndex(FROM[1]));

		if (header != null && enableSectionHeader) {
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.header.setText(header);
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

	@Override
	public Cursor swapCursor(Cursor c) {

		setAlphabetIndexer(c);
		return super.swapCursor(c);
	}

	@Override
	public Cursor swapCursor(Cursor c, QueryHelper helper) {

		// Unlike the one-argument overload, this passes the helper on to the superclass's
		// two-argument swap after rebuilding the indexer.
		setAlphabetIndexer(c);
		return super.swapCursor(c, helper);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		setAlphabetIndexer(cursor);
		super.changeCursor(cursor);
	}

	private void setAlphabetIndexer(Cursor c) {

		if (c != null) {
			mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("lastname"), mContext.getString(R.string.ALPHABET));
			mAlphabetIndexer.setCursor(c);
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
	}

	@Override
	public Class getViewHolderClass() {
		return ViewHolder.class;
	}

	@Override
	public void disableSectionHeaders() {
		enableSectionHeader = false;
	}

	@Override
	public int getBookmarkType() {
		return 6;
	}

	@Override
	public int getPositionById(long id) {
		// Does a linear scan by _id: with ids 3, 9 and 4, id 4 returns 2, and a null, empty or
		// non-matching cursor returns -1. The cursor is left on the match or past the end.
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
		TextView name;
		TextView description;
		View logo;
		TextView header;

		TextView company;
		ImageView bookmarkView;
	}
}
