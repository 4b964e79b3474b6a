/*
 * Extends the base filter-and-sort widget with a bookmark filter icon and two extra sort tabs, as
 * the common parent of the personal-list widgets. initViews binds the tabs, so it must run before
 * unhighlightAll or handleSortButton touches them. Clicks on the new views either mark a chooser
 * as started or set mySorting, and every other click passes to the base class.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

public abstract class MyFilterSortWidget extends FilterSortWidget {

	public MyFilterSortWidget(Context context) {
		super(context);
	}

	public MyFilterSortWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null until initViews runs, so calling unhighlightAll or highlighting a sort before then
	 * fails.
	 */
	protected TextView left2, right2;

    @Override
    protected void initViews() {
    	super.initViews();
    	
    	left2 = (TextView) findViewById(R.id.filtersort_tabbar_left_2);
        right2 = (TextView) findViewById(R.id.filtersort_tabbar_right_2);
    }

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle bookmarks
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_bookmarks);
		// Null or empty bookmarks leave the icon unselected, and one or more entries select it.
		if(myBookmarks != null && myBookmarks.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		super.handleFilterTextViewsSelected();
	}

    @Override
    public void onClick(View v) {
    	// A null view keeps -1, which matches no id, so it reaches the base onClick.
    	int viewId = -1;
    	if(v != null)
    		viewId = v.getId();
    	
    	if(viewId == R.id.filtersort_filter_icon_bookmarks) {
    		chooseBookmarks();
    		// Tells the result handler that the chooser was started from this widget.
    		this.isStartedChooser = true;
    	}
    	else if(viewId == R.id.filtersort_tabbar_left_2) {
    		mySorting = QueryHelper.SORT.SORT_BOOKMARK_STATUS;
    		handleSortButton(mySorting);
    	}
    	else if(viewId == R.id.filtersort_tabbar_right_2) {
    		mySorting = QueryHelper.SORT.SORT_RATING;
    		handleSortButton(mySorting);
    	}
    	else {
    		super.onClick(v);
    	}
    }

	@Override
	protected void handleSortButton(QueryHelper.SORT sort) {
		super.handleSortButton(sort);
		
		// A null sort throws NullPointerException here, and any other sort leaves both extra tabs
		// as the base left them.
		switch(sort) {
			case SORT_BOOKMARK_STATUS:
				highlight(left2);
				break;
			case SORT_RATING:
				highlight(right2);
				break;
		}
	}

	@Override
	protected void unhighlightAll() {
		// Both extra tabs go back to the grey_8 background and grey_3 text before the base resets
		// its own views.
		left2.setBackgroundColor(this.getColor(R.color.grey_8));
		left2.setTextColor(this.getColor(R.color.grey_3));
		right2.setBackgroundColor(this.getColor(R.color.grey_8));
		right2.setTextColor(this.getColor(R.color.grey_3));

		super.unhighlightAll();
	}
}
