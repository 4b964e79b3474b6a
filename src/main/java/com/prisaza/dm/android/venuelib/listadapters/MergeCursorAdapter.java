/*
 * Joins an ordered list of sections, each a cursor adapter with a title, into one list adapter. A
 * flat position is resolved by walking the sections in order and subtracting each section's
 * visible count, capped by mSectionMaxCount, until the position falls inside one; item, id, view
 * type, title and view are all delegated that way. getInternalView takes the row from the section
 * adapter, rebuilds it if a recycled view carries another section's holder, and shows the section
 * title above each section's first row. When bookmark-all is on and the total lies between 2 and
 * 20 rows, the first row is wrapped in a header that gathers every section's ids for the
 * BookmarkAllComponent.
 */
package com.prisaza.dm.android.venuelib.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkAllComponent;

import java.util.ArrayList;
import java.util.List;

public class MergeCursorAdapter extends BaseAdapter {
    protected static final int BOOKMARK_ALL_MIN_COUNT = 2;
    protected static final int BOOKMARK_ALL_MAX_COUNT = 20;
    public static final int SECTION_UNLIMIT_COUNT = -1;
    protected static final int SECTION_HEADER_VIEW_ID = R.id.sectionHeader;
    protected TextView mSectionHeader;
    protected boolean showBookmarkAll = false;
    /**
     * List order is display order; addSection skips a section already present, and since
     * MergelableSection does not override equals this check is by identity; adding does not notify
     * listeners.
     */
    public final List<MergelableSection> mSections = new ArrayList<MergelableSection>();
    /**
     * SECTION_UNLIMIT_COUNT means no cap; any other value limits every section to that many rows.
     */
    protected int mSectionMaxCount = SECTION_UNLIMIT_COUNT;
    protected boolean isInSearchContainsBookmarkingTypes = true;
    protected Context mContext;
    protected BookmarkAllComponent bookmarkAllComponent;

    public MergeCursorAdapter(Context context) {
        mContext = context;
        bookmarkAllComponent = new BookmarkAllComponent(context);

    }

    public void addSection(MergelableSection section) {
        if (!mSections.contains(section)) {
            mSections.add(section);
        }
    }

    public void clearAllSections() {
        mSections.clear();
        notifyDataSetInvalidated();
    }

    public void setSearchContainsBookmarkingTypes(boolean isInSearchContainsBookmarkingTypes) {
        this.isInSearchContainsBookmarkingTypes = isInSearchContainsBookmarkingTypes;
    }

    @Override
    public Object getItem(int position) {

        Adapter adapter = getSectionAdapter(position);
        position = getSectionPosition(position);
        return adapter != null ? adapter.getItem(position) : null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (MergelableSection section : mSections) {
            total += getSectionAdapterCount(section);
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 so an empty adapter still reports one view type; with sections the count is
        // just their sum, e.g. sections with 1 and 2 types give 3.
        int total = 1;
        if (mSections.size() > 0) {
            total--;
        }
        // For each subadapter, add the view types count to our own
        for (MergelableSection section : mSections) {

            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        for (MergelableSection section : mSections) {
            Adapter adapter = section.adapter;
            int size = getSectionAdapterCount(section);
            if (position < size) {

                // Each section's types are offset by the type counts of the sections before it;
                // with sections of 1 and 2 types, type 1 of the second section becomes 2.
                return type + adapter.getItemViewType(position);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * The bookmark-all wrapper replaces only position 0 and needs both flags: showBookmarkAll,
     * which setShowBookmarkAll only sets when the feature property is on, and
     * isInSearchContainsBookmarkingTypes; the count checked is the capped merged count.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // show bookmark all header if there are from 2 up to 20 items
        return position == 0 && getCount() <= BOOKMARK_ALL_MAX_COUNT
                && getCount() >= BOOKMARK_ALL_MIN_COUNT && showBookmarkAll
                && isInSearchContainsBookmarkingTypes ? getBookmarkAllHeader(position, convertView,
                parent) : getInternalView(position, convertView, parent);
    }

    protected View getInternalView(int position, View convertView, ViewGroup parent) {
        // The section adapter must also implement MergeableAdapter, as the cast below requires.
        CursorAdapter adapter = (CursorAdapter) getSectionAdapter(position);
        int sectionPosition = getSectionPosition(position);
        if (adapter == null) {
            return null;
        }
        View v = adapter.getView(sectionPosition, convertView, parent);
        final MergeableAdapter mergeableAdapter = (MergeableAdapter) adapter;
        // A recycled view may come from another section; if its tag is not this adapter's holder
        // class, a fresh row is made and bound to the adapter's cursor, which its getView has just
        // moved to sectionPosition.
        if (v.getTag() == null || mergeableAdapter.getViewHolderClass() != v.getTag().getClass()) {
            Cursor c = adapter.getCursor();
            v = adapter.newView(mContext, c, parent);
            adapter.bindView(v, mContext, c);
        }
        // Every row layout used here needs a sectionHeader view; LibraryEntryListCursorAdapter
        // uses the same id for its alphabetical header, so this step overwrites what its bindView
        // set, showing the title only on a section's first row.
        mSectionHeader = (TextView) v.findViewById(SECTION_HEADER_VIEW_ID);
        String title = getSectionTitle(position);
        if (sectionPosition == 0 && title != null) {
            mSectionHeader.setVisibility(View.VISIBLE);
            mSectionHeader.setText(title);
        } else {
            mSectionHeader.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public long getItemId(int position) {
        Adapter adapter = getSectionAdapter(position);
        // -1 when the position lies beyond every section.
        return adapter == null ? -1 : adapter.getItemId(getSectionPosition(position));
    }

    /**
     * Returns the offset inside the owning section: with sections counting 3 and 5, position 4
     * skips the first and gives 1. Past the end the remainder after all sections is returned, not
     * -1.
     */
    public int getSectionPosition(int position) {
        for (MergelableSection section : mSections) {
            int size = getSectionAdapterCount(section);
            if (position < size)
                return position;
            position -= size;
        }
        return position;
    }

    protected String getSectionTitle(int position) {
        if (mSections.size() == 0) {
            return null;
        }
        for (MergelableSection section : mSections) {
            int size = getSectionAdapterCount(section);
            if (position < size) {
                return section.title;
            }
            position -= size;
        }
        return null;
    }

    public MergelableSection getMergelableSection(int position) {
        if (mSections.size() == 0) {
            return null;
        }
        for (MergelableSection section : mSections) {
            int size = getSectionAdapterCount(section);
            if (position < size) {
                return section;
            }
            position -= size;
        }
        return null;
    }

    /**
     * Same walk as getSectionPosition; null when there are no sections or the position is past the
     * end.
     */
    protected Adapter getSectionAdapter(int position) {
        if (mSections.size() == 0) {
            return null;
        }
        for (MergelableSection section : mSections) {
            int size = getSectionAdapterCount(section);
            if (position < size) {
                return section.adapter;
            }
            position -= size;
        }
        return null;
    }

    protected int getSectionAdapterCount(MergelableSection section) {
        // Example: a cap of 5 with 12 rows gives 5; with no cap, min(-1, 12) is -1, which is then
        // replaced by the full 12.
        int count = Math.min(mSectionMaxCount, section.getAdapter().getCount());
        return count == SECTION_UNLIMIT_COUNT ? section.getAdapter().getCount() : count;
    }

    public void setShowBookmarkAll(boolean showBookmarkAll) {
        // The feature property outranks the argument: when it is off, bookmark-all stays disabled
        // whatever is passed.
        boolean feature_enable = PropertyManager.getInstance().getBoolean(
                "feature_show_bookmark_all_enable");
        if (feature_enable) {
            this.showBookmarkAll = showBookmarkAll;
        } else {
            this.showBookmarkAll = feature_enable;
        }
    }

    protected View getBookmarkAllHeader(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A fresh wrapper is inflated on each call and convertView is not reused; the first
        // section row is built with no convertView and placed in the wrapper's
        // content_list_bookmark_all_below area.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.list_item_bookmark_all, parent, false);
        View item = getInternalView(position, null, v);
        setBookmarkOnClickListener(v);
        ViewGroup layout = (ViewGroup) v.findViewById(R.id.content_list_bookmark_all_below);
        layout.addView(item);
        // The keyed marker leaves the plain tag null, so if this wrapper is later recycled into
        // getInternalView, the null-tag check there makes a fresh row.
        v.setTag(R.id.content_list_bookmark_all_marker, true);
        return v;
    }

    protected void setBookmarkOnClickListener(View v) {
        ViewGroup bookmarkAllLayout = (ViewGroup) v
                .findViewById(R.id.content_list_bookmark_all_layout);
        ImageView button = (ImageView) v.findViewById(R.id.content_list_bookmark_all_button);
        bookmarkAllComponent.setOnBookmarkClickListener(button, bookmarkAllLayout);
        // Each section's ids are added under its own bookmark type, which is -2 for adapters that
        // are not a MergeableAdapter.
        for (MergelableSection section : mSections) {
            Integer bookmarkType = section.getBookmarkType();
            long ids[] = getIdListFromCursor(section.getCursor());
            bookmarkAllComponent.addToIdList(bookmarkType, ids);
        }
    }

    protected long[] getIdListFromCursor(Cursor c) {
        long ids[];
        if (c == null) {
            ids = new long[0];
        } else {
            int position = c.getPosition();
            try {
                if (c.moveToFirst()) {
                    ids = new long[c.getCount()];
                    for (int i = 0; i < ids.length; i++) {
                        // Column 0 is read as the id, so each section cursor must have its id in
                        // the first column.
                        ids[i] = c.getLong(0);
                        c.moveToNext();
                    }
                } else {
                    ids = new long[0];
                }
            } catch (OutOfMemoryError e) {
                ids = new long[0];
            } finally {
                // The cursor is shared with the section adapter, so its position is put back even
                // when reading fails.
                c.moveToPosition(position);
            }
        }
        return ids;
    }
}
