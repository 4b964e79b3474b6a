/*
 * Cursor list adapter that can turn the first row into a header with a "bookmark all" control
 * covering every row. setShowBookmarkAll takes effect only when the feature property is on and
 * bookmarkType appears in R.array.bookmark_types_supported. getView then builds that header for
 * position 0 when the cursor holds 2 to 20 rows and the QueryHelper, set through
 * swapCursor(Cursor, QueryHelper), reports a selection. Header views carry a marker tag so they
 * are never recycled as ordinary rows. Subclasses supply initViewHolder for the header's embedded
 * row.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkAllComponent;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

/**
 * Adapter for the content list which can be combined with the BookmarkAllComponent
 */
public abstract class BookmarkAllCursorAdapter extends SimpleCursorAdapter {

    /**
     * Both bounds are inclusive: 2 or 20 rows get the header, while 1 row or 21 rows do not.
     */
    private static final int BOOKMARK_ALL_MAX_COUNT = 20;

    private static final int BOOKMARK_ALL_MIN_COUNT = 2;

    private final int itemLayout;

    private boolean showBookmarkAll = false;

    private int bookmarkType;

    protected QueryHelper helper;

    private BookmarkAllComponent bookmarkAllComponent;

    public BookmarkAllCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int bookmarkType) {
        super(context, layout, c, from, to, flags);
        this.itemLayout = layout;
        this.bookmarkType = bookmarkType;

        this.bookmarkAllComponent = new BookmarkAllComponent(context);
    }

    public void setShowBookmarkAll(boolean showBookmarkAll) {
        boolean feature_enable = PropertyManager.getInstance().getBoolean("feature_show_bookmark_all_enable");
        // When the feature is off or the type is unsupported, the request is ignored and the flag
        // is forced false.
        if (feature_enable && contains()) {
            this.showBookmarkAll = showBookmarkAll;
        } else {
            this.showBookmarkAll = false;
        }
    }

    private boolean contains() {
        int[] bookmarkTypesSupported = mContext.getResources().getIntArray(R.array.bookmark_types_supported);
        for (int i : bookmarkTypesSupported) {
            if (i == this.bookmarkType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same preconditions as CursorAdapter.getView: a valid cursor that can reach the requested
        // row.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called " + "when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;

        if (showBookmarkAllHeader()) {
            v = newBookmarkAllHeader(parent);
        } else {
            // otherwise reuse or create a default view
            if ((convertView != null) && (convertView.getTag(R.id.content_list_bookmark_all_marker) == null)) {
                v = convertView;
            } else {
                v = newView(mContext, mCursor, parent);
            }
        }

        // Binding runs for the header too, so the item layout embedded in it shows row 0's data.
        bindView(v, mContext, mCursor);
        return v;
    }

    private boolean showBookmarkAllHeader() {
        // Position is at most 0 only for the first row, which getView has just moved to; the
        // header therefore replaces row 0 rather than adding a row.
        return mCursor.getPosition() <= 0 && showBookmarkAll && mCursor.getCount() <= BOOKMARK_ALL_MAX_COUNT && mCursor.getCount() >= BOOKMARK_ALL_MIN_COUNT
                && isFiltered();
    }

    private View newBookmarkAllHeader(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.list_item_bookmark_all, parent, false);

        setBookmarkOnClickListener(mCursor, v);

        ViewGroup item = (ViewGroup) v.findViewById(R.id.content_list_bookmark_all_below);
        // The regular item layout is inflated into the header's slot, so the header row looks like
        // a normal row with the control added.
        inflater.inflate(itemLayout, item, true);

        v = initViewHolder(v);

        // marker that this view is a header
        v.setTag(R.id.content_list_bookmark_all_marker, Boolean.TRUE);

        return v;
    }

    protected abstract View initViewHolder(View itemView);

    private void setBookmarkOnClickListener(Cursor c, View v) {
        ViewGroup bookmarkAllLayout = (ViewGroup) v.findViewById(R.id.content_list_bookmark_all_layout);
        ImageView button = ((ImageView) v.findViewById(R.id.content_list_bookmark_all_button));

        // Reads column 0 of every row as the id list, then restores the position so the following
        // bindView still binds the requested row; for example, 3 rows at position 0 collect the
        // ids of rows 0, 1 and 2, and the cursor returns to 0.
        int pos = c.getPosition();
        c.moveToFirst();
        long[] ids = new long[c.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = c.getLong(0);
            c.moveToNext();
        }
        c.moveToPosition(pos);

        bookmarkAllComponent.setOnBookmarkClickListener(button, bookmarkAllLayout, bookmarkType, ids);
    }

    public void setBookmarkStatus(final int bookmarkStatus) {
        bookmarkAllComponent.setBookmarkStatus(bookmarkStatus);
    }

    /**
     * Whether the list is filtered by the current query helper.
     */
    public boolean isFiltered() {
        return helper != null && helper.isSelected();
    }

    public Cursor swapCursor(Cursor c, QueryHelper helper) {
        // The helper is stored before the swap, so isFiltered already reflects the new query when
        // rows are next drawn.
        this.helper = helper;
        return swapCursor(c);
    }
}
