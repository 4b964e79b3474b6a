/*
 * Binds library entries from a cursor into rows with a title, a category, a placeholder logo, a
 * bookmark toggle and an optional alphabetical header, and serves as one section of the merged
 * list. Each time a cursor is set, through the constructor, swapCursor or changeCursor, a
 * PrefixAndNumberIndexer over the title column is rebuilt so fast-scroll sections match the data.
 * newView inflates a row and fills a ViewHolder; bindView reads that holder, sets text, logo and
 * header, then passes the bookmark views and the row's id to the BookmarkComponent.
 * getPositionById walks the current cursor to map an id back to a row.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prisaza.dm.android.common.cursoradapters.PrefixAndNumberIndexer;
import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.AlphabeticalSectionHeaderComponent;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.model.Bookmark;

public class LibraryEntryListCursorAdapter extends BookmarkAllCursorAdapter implements
        SectionIndexer, MergeableAdapter {
    protected static final int BOOKMARK_LOGO_ID = R.id.content_list_logo;
    protected static final int BOOKMARK_VIEW_ID = R.id.content_list_bookmark;
    protected static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;
    protected static final int ITEM_LAYOUT = R.layout.list_item_library_entry;
    protected static final String[] FROM = new String[] { "title", "category" };
    /**
     * TO has a third id, the logo view, which no FROM column matches; initViewHolder uses only
     * TO[0] and TO[1] for text.
     */
    protected static final int[] TO = new int[] { R.id.name, R.id.description, BOOKMARK_LOGO_ID };
    protected PrefixAndNumberIndexer mPrefixAndNumberIndexer;
    protected boolean enableSectionHeader = true;
    protected BookmarkComponent bookmarkComponent;

    public LibraryEntryListCursorAdapter(Context context, Cursor cursor,
            BookmarkComponent bookmarkComponent) {
        // Integer.MIN_VALUE goes in as the adapter flags, and 7 is the same bookmark type that
        // getBookmarkType returns.
        super(context, ITEM_LAYOUT, cursor, FROM, TO, Integer.MIN_VALUE, 7);
        this.bookmarkComponent = bookmarkComponent;
        // Built here so sections exist for the first cursor; later cursors are handled by the two
        // overrides below.
        setAlphabetIndexer(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // The indexer is rebuilt before the superclass swaps, so it already matches the new cursor
        // when the list is told to refresh.
        setAlphabetIndexer(c);
        return super.swapCursor(c);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        setAlphabetIndexer(cursor);
        super.changeCursor(cursor);
    }

    protected void setAlphabetIndexer(Cursor c) {
        // A null cursor keeps the previous indexer, so section lookups keep answering from the old
        // data until a non-null cursor arrives.
        if (c != null) {
            mPrefixAndNumberIndexer = new PrefixAndNumberIndexer(c, c.getColumnIndex(FROM[0]));
            mPrefixAndNumberIndexer.setCursor(c);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        if (cursor == null) {
            return v;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        v = inflater.inflate(ITEM_LAYOUT, parent, false);
        // initViewHolder stores the holder as the view's tag, which bindView and
        // MergeCursorAdapter check before reusing a view.
        return initViewHolder(v);

    }

    @Override
    protected View initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) v.findViewById(TO[0]);
        viewHolder.description = (TextView) v.findViewById(TO[1]);
        viewHolder.bookmarkLogo = v.findViewById(BOOKMARK_LOGO_ID);
        viewHolder.bookmarkView = (ImageView) v.findViewById(BOOKMARK_VIEW_ID);
        viewHolder.header = (TextView) v.findViewById(SECTION_HEADER_VIEW_ID);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Views whose tag is not this class's holder, such as a recycled row from another section,
        // are left unbound here.
        if (v.getTag() instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) v.getTag();
            viewHolder.name.setText(FormatHelper.handleLineBreakAndNull(cursor.getString(cursor
                    .getColumnIndex(FROM[0]))));
            viewHolder.description.setText(FormatHelper.handleLineBreakAndNull(cursor
                    .getString(cursor.getColumnIndex(FROM[1]))));
            setLogo(cursor, viewHolder);
            setHeader(cursor, viewHolder);
            setBookmarkOnClickListener(viewHolder, cursor);
        }
    }

    protected void setLogo(Cursor cursor, final ViewHolder viewHolder) {
        ImageView logo = (ImageView) viewHolder.bookmarkLogo;
        // The cursor is not read, so every row shows the same placeholder; as a protected method
        // it can be overridden to show something else.
        logo.setImageResource(R.drawable.content_list_exhibitor_placeholder);
    }

    protected void setHeader(Cursor cursor, ViewHolder viewHolder) {
        // The header shows only when headers are enabled and getHeader yields text for the current
        // row; otherwise it is hidden so recycled rows do not keep an old letter.
        String header = AlphabeticalSectionHeaderComponent.getHeader(cursor,
                cursor.getColumnIndex(FROM[0]));
        if (enableSectionHeader && header != null) {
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

    protected void setBookmarkOnClickListener(final ViewHolder viewHolder, Cursor cursor) {
        if (bookmarkComponent != null && viewHolder != null) {
            // Extras are built from the row the cursor is on now, so this must run during bindView
            // while the cursor sits on the bound position.
            final Bundle extras = getExtrasForBookmarking(cursor);
            bookmarkComponent.setOnBookmarkClickListener(viewHolder.bookmarkView,
                    viewHolder.bookmarkLogo, extras);
        }
    }

    protected Bundle getExtrasForBookmarking(Cursor cursor) {
        Bundle extras = new Bundle();
        // The _id column is read as a string and stored under legacy_id, together with the fixed
        // library-entry bookmark type.
        extras.putString("legacy_id",
                cursor.getString(cursor.getColumnIndex("_id")));
        extras.putInt("bookmark_type_id", Bookmark.LIBRARY_ENTRY_TYPE);
        return extras;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Until a non-null cursor has been set there is no indexer, so every section maps to
        // position 0, every position to section 0, and getSections returns null.
        return mPrefixAndNumberIndexer == null ? 0 : mPrefixAndNumberIndexer
                .getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mPrefixAndNumberIndexer == null ? 0 : mPrefixAndNumberIndexer
                .getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mPrefixAndNumberIndexer == null ? null : mPrefixAndNumberIndexer.getSections();
    }

    @Override
    public Class<ViewHolder> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    public void disableSectionHeaders() {
        // Only the per-row alphabetical header in setHeader is turned off; fast-scroll sections
        // from the indexer are unaffected.
        enableSectionHeader = false;
    }

    @Override
    public int getBookmarkType() {
        return 7;
    }

    @Override
    public int getPositionById(long id) {
        // Walks the adapter's cursor from the first row and returns the first position whose _id
        // equals id, or -1 when no row matches or there is no cursor. The walk leaves the cursor
        // moved, at the match or past the last row.
        if (this.getCursor() != null && this.getCursor().moveToFirst()) {
            do {
                if (this.getCursor().getLong(this.getCursor().getColumnIndex("_id")) == id) {
                    return this.getCursor().getPosition();
                }
            } while (this.getCursor().moveToNext());
        }
        return -1;
    }

    /**
     * Holder of views for performance reasons
     */
    protected static class ViewHolder {
        public TextView name;
        public TextView description;
        public ImageView bookmarkView;
        public View bookmarkLogo;
        public TextView header;
    }

}
