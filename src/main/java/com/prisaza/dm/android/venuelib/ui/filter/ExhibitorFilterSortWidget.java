/*
 * Filter/sort header for the exhibitor list that shows the country and hall filters on their
 * icons. Choosers, sorting and the switch come from the base class, whose hall chooser already
 * uses the exhibitor-halls mode.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

/**
 * Convenience component for the filter/sort-header for exhibitor-list
 *
 */
public class ExhibitorFilterSortWidget extends FilterSortWidget implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public ExhibitorFilterSortWidget(Context context) {
        this(context, null, 0);
    }

    public ExhibitorFilterSortWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExhibitorFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.filtersort_exhibitor_component;
    }

    /**
     * Each icon is selected only when its array holds at least one id, so null and empty both show
     * as unselected.
     */
    @Override
    protected void handleFilterTextViewsSelected() {
        // Countries of the Exhibitor
        TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_countries);
        if (myCountries != null && myCountries.length > 0) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }

        // Hall of the Exhibitor
        tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
        if (myHalls != null && myHalls.length > 0) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }

        // The base implementation is empty, so this call only matters if that changes.
        super.handleFilterTextViewsSelected();
    }
}
