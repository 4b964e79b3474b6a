/*
 * Session variant of the personal-list widget: it marks the type and hall filter icons on the
 * shared event layout and opens the filter-choosing activity in session modes to pick types or
 * halls. Each chooser sends the current selection and starts the activity through the hosting
 * fragment with FilterChoosingListActivity.REQUESTCODE, so the result comes back to that
 * fragment's onActivityResult. Nothing is launched while mFragment is null.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class MySessionFilterSortWidget extends MyFilterSortWidget {

	public MySessionFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public MySessionFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySessionFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle types
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
		// Each icon is selected only when its array is non-null and has at least one entry, so a
		// myTypes of length 0 leaves the type icon unselected.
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
		
		// Runs last so the parent also sets the bookmark icon.
		super.handleFilterTextViewsSelected();
	}

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_SESSIONS);
            // The current hall array, null included, is sent as the saved choice together with the
            // session hall mode.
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
		// Shares the event layout with the talk variant.
		return R.layout.filtersort_my_event_component;
	}
}
