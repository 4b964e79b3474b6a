/*
 * Talk variant of the personal-list widget: it marks the type and hall filter icons on the shared
 * event layout, and its choosers open the filter-choosing activity in talk modes. Both choosers
 * hand over the current selection and start the activity from the hosting fragment with
 * FilterChoosingListActivity.REQUESTCODE, so that fragment receives the result. While mFragment is
 * null, calling either chooser does nothing.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class MyTalkFilterSortWidget extends MyFilterSortWidget {

	public MyTalkFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public MyTalkFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTalkFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle types
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
		// The icon is selected only for a non-null array with at least one entry, and null or
		// empty both clear it.
		if(myTypes != null && myTypes.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// handle hall
		tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
		if(myHalls != null && myHalls.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// Called after the type and hall icons so the parent then sets the bookmark icon.
		super.handleFilterTextViewsSelected();
	}

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_TALKS);
            // The current halls, null included, go out as the saved choice under the talk hall
            // mode.
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myHalls);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}

	@Override
	protected void chooseTypes() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_TALKS);
            // Uses the same request code as the hall chooser, so both answers arrive under
            // FilterChoosingListActivity.REQUESTCODE.
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myTypes);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_my_event_component;
	}
}
