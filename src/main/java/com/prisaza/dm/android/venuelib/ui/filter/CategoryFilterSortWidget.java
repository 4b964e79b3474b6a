/*
 * Filter/sort header for the category list. It inflates its own layout and leaves both display
 * hooks empty, so the filter icons and sort buttons keep their layout look, while clicks still
 * change the inherited sort and filter fields.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;

public class CategoryFilterSortWidget extends FilterSortWidget implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public CategoryFilterSortWidget(Context context) {
        this(context, null);
    }

    public CategoryFilterSortWidget(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CategoryFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base class reads this during its field initialization, before this constructor body
     * runs, so it returns a fixed resource id.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.filtersort_category_component;
    }

    @Override
    protected void handleFilterTextViewsSelected() {

    }

    @Override
    protected void handleSortButton(QueryHelper.SORT sort) {

    }
}
