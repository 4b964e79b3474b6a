/*
 * Session filter-and-sort widget on the session layout: it marks the type and hall filter icons as
 * selected and opens the filter-choosing activity in session modes to pick types or halls. Each
 * chooser sends the current selection with FilterChoosingListActivity.REQUESTCODE through the
 * hosting fragment's startActivityForResult, so the result returns to that fragment. While
 * mFragment is null, nothing is started.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class SessionFilterSortWidget extends FilterSortWidget {

	public SessionFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public SessionFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SessionFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle types
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
		// The icon is selected for a non-null array with at least one entry, for example one
		// chosen type, and null or empty clears it.
		if(myTypes != null && myTypes.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// handle hall
		tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
		// The icon state here comes only from myTypes and myHalls, because the base class's
		// handleFilterTextViewsSelected is not called.
		if(myHalls != null && myHalls.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
	}

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_SESSIONS);
            // The current halls travel under the saved-choice key, null included.
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myHalls);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}

	@Override
	protected void chooseTypes() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_SESSIONS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myTypes);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_session_component;
	}
}
