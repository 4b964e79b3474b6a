/*
 * Product variant of the personal-list widget: it uses the product layout, marks the country and
 * hall filter icons beside the inherited bookmark icon, and launches a hall chooser from the
 * hosting fragment. The hall chooser uses the same exhibitor hall mode as the exhibitor widget, so
 * both widgets send an identical mode extra. It does nothing while mFragment is null.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class MyVenueProductFilterSortWidget extends MyFilterSortWidget {

	public MyVenueProductFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public MyVenueProductFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyVenueProductFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_my_product_component;
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle countries
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_countries);
		// A null or empty country array clears the icon, and one entry is enough to select it.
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
		
		// The parent then sets the bookmark icon.
		super.handleFilterTextViewsSelected();
	}

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Sends exhibitor hall mode, with the current halls, null included, as the saved
            // choice.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EXHIBITOR);
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myHalls);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}
}
