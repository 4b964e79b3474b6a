/*
 * Exhibitor variant of the personal-list widget: it uses the exhibitor layout, marks the country
 * and hall filter icons next to the inherited bookmark icon, and opens the filter-choosing
 * activity in exhibitor hall mode from the hosting fragment. The current hall selection is passed
 * along as the saved choice, and nothing starts while mFragment is null.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class MyVenueExhibitorFilterSortWidget extends MyFilterSortWidget {

	public MyVenueExhibitorFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public MyVenueExhibitorFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyVenueExhibitorFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_my_exhibitor_component;
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle countries
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_countries);
		// A null or empty country array clears the icon, and any entry selects it.
		if(myCountries != null && myCountries.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// handle hall
		tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
		if(myHalls != null && myHalls.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// Lets the parent then update the bookmark icon.
		super.handleFilterTextViewsSelected();
	}

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EXHIBITOR);
            // The hall array is sent as it is, null included.
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myHalls);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}
}
