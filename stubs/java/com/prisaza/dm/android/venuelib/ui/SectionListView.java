/* Stand-in for the SectionListView library class (a ListView with a pinned section header): a small working replacement written from its callers. */
package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prisaza.dm.android.venuelib.sectionheader.adapter.SectionHeaderAdapter;

/**
 * ListView that draws the header of the first visible row's section over its top edge. The
 * header is filled by the SectionHeaderAdapter and pushed up by the next section's first row.
 */
public class SectionListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private SectionHeaderAdapter mAdapter;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof SectionHeaderAdapter ? (SectionHeaderAdapter) adapter : null;
        setOnScrollListener(mAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Places and fills the pinned header for the given first visible position. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
        case SectionHeaderAdapter.PINNED_HEADER_GONE:
            mHeaderVisible = false;
            break;
        case SectionHeaderAdapter.PINNED_HEADER_VISIBLE:
            mAdapter.configurePinnedHeader(mHeaderView, position, 255);
            placeHeader(0);
            break;
        case SectionHeaderAdapter.PINNED_HEADER_PUSHED_UP:
            View first = getChildAt(0);
            int y = 0;
            int alpha = 255;
            if (first != null && first.getBottom() < mHeaderHeight) {
                y = first.getBottom() - mHeaderHeight;
                alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
            }
            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            placeHeader(y);
            break;
        }
    }

    private void placeHeader(int y) {
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
        }
        mHeaderVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
