/*
 * Trademark filter-and-sort widget on the trademark layout, with both filter-icon selection and
 * sort handling overridden to do nothing.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

public class TrademarkFilterSortWidget extends FilterSortWidget implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public TrademarkFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public TrademarkFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrademarkFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_component_trademark;
	}

	@Override
	protected void handleFilterTextViewsSelected() {
	}

	@Override
	protected void handleSortButton(QueryHelper.SORT sort) {
		// Returns at once, skipping the base sort handling for every sort value.
		return;
	}
}
