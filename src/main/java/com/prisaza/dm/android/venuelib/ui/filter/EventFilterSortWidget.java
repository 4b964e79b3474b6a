/*
 * Deprecated filter/sort header for the event list. It marks the type and hall icons selected when
 * their id arrays hold entries, and it opens the hall chooser in the event-halls mode. The
 * chooser's answer comes back through the base onActivityResult, which stores it in myHalls and
 * then calls the icon refresh again.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

@Deprecated
public class EventFilterSortWidget extends FilterSortWidget {

    public EventFilterSortWidget(Context context) {
        this(context, null, 0);
    }

    public EventFilterSortWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This first runs from the base constructor, while every array is still null, so both icons
     * start unselected; a null or empty array counts as no filter.
     */
    @Override
    protected void handleFilterTextViewsSelected() {
        // Types of Event
        TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
        if (myTypes != null && myTypes.length > 0) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }

        // Hall of the Event
        tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
        if (myHalls != null && myHalls.length > 0) {
            tv.setSelected(true);
        } else {
            tv.setSelected(false);
        }
    }

    /**
     * This function starts the chooser for the halls
     */
    @Override
    protected void chooseHalls() {
        // No chooser starts without a fragment; the current hall ids go along as the saved choice.
        if (mFragment != null) {
            Intent intent = VenueApp.getTarget(getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EVENTS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", myHalls);
            mFragment.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.filtersort_event_component;
    }
}
