/*
 * Header for the personal event list that overrides just the inflated layout and the hall chooser,
 * which opens in the event-halls mode.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

/**
 * Convenience-component for the filter/sort-header for the personal event-list.
 *
 */
public class MyEventFilterSortWidget extends MyFilterSortWidget {

    public MyEventFilterSortWidget(Context context) {
        this(context, null, 0);
    }

    public MyEventFilterSortWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyEventFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is called while the base class initializes its fields, before this class's constructor
     * body, so it returns a fixed resource id.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.filtersort_my_event_component;
    }

    /**
     * This function starts the chooser for the halls
     */
    @Override
    protected void chooseHalls(){
        // The current myHalls go along as the saved choice; the result returns through the base
        // onActivityResult into myHalls.
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EVENTS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myHalls);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }
}
