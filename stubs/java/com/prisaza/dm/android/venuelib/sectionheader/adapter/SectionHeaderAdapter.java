/* Stand-in for the SectionHeaderAdapter library class (a pinned-section-header list adapter): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.sectionheader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.prisaza.dm.android.venuelib.ui.SectionListView;

/**
 * Adapter of a SectionListView: rows come from getAmazingView, and each row is told through
 * bindSectionHeader whether it opens its section. The list asks getPinnedHeaderState how to show
 * the header pinned at the top.
 */
public abstract class SectionHeaderAdapter extends BaseAdapter implements SectionIndexer,
        AbsListView.OnScrollListener {

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The last row of a section is at the top: the next section's row pushes the header up. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public SectionHeaderAdapter() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, isFirstOfSection(position));
        return view;
    }

    private boolean isFirstOfSection(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && getPositionForSection(section) == position;
    }

    /** State of the pinned header when position is the first visible row. */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount() || getSectionForPosition(position) < 0) {
            return PINNED_HEADER_GONE;
        }
        if (position + 1 < getCount() && isFirstOfSection(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (view instanceof SectionListView) {
            ((SectionListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Section that the row at position belongs to, or null. */
    public abstract Object getSectionAtPosition(int position);

    /** Paging hook of the original; this list shows one page and never asks for another. */
    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the row at position; alpha 0..255 fades it while pushed up. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
