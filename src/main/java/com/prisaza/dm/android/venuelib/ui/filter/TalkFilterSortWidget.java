/*
 * Talk filter-and-sort widget on the talk layout that adds location and language filters to the
 * type and hall filters. Each chooser opens the filter-choosing activity from the hosting fragment
 * with the current selection and a talk mode. onActivityResult then stores a returned location or
 * language array according to the mode echoed in the result and refreshes the icons. init keeps a
 * TalkQueryHelper reference, restoreValuesFromBundle copies locations and languages from it, and
 * resetFilterSort clears them.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;

public class TalkFilterSortWidget extends FilterSortWidget {
	
	/**
	 * Null or empty leaves the location icon unselected, and the same rule holds for myLanguages.
	 */
	protected String[] myLocations;
	protected String[] myLanguages;
	
	/**
	 * Set only when init receives a TalkQueryHelper, and otherwise null, in which case
	 * restoreValuesFromBundle skips the talk fields.
	 */
	protected TalkQueryHelper mTalkQueryHelper = null;

	public TalkFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	public TalkFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public TalkFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_talk_component;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// preserve started chooser flag
		boolean startChooser = isStartedChooser;
		
		// call general
		super.onActivityResult(requestCode, resultCode, data);
		
		// startChooser holds the flag from before the base call, so the check below sees it as it
		// stood when the result arrived, whatever the base call does to it.
		if (requestCode == FilterChoosingListActivity.REQUESTCODE) {
			// The result is applied only for RESULT_OK while a chooser was started, and data must
			// then carry extras, since getExtras() is dereferenced directly.
			if (resultCode == Activity.RESULT_OK && startChooser) {
				String[] answer = data.getExtras().getStringArray(
						"filterchoosinglistactivity_saved_choice");
				int mode = data.getExtras().getInt("filterchoosinglistactivity_mode");
				
				// The echoed mode picks the field: a location result replaces myLocations, a
				// language result replaces myLanguages, and other modes leave both unchanged here.
				switch(mode) {
					case FilterChoosingListActivity.MODE_TALKS_LOCATION:
						myLocations = answer;
						break;
					case FilterChoosingListActivity.MODE_TALKS_LANGUAGE:
						myLanguages = answer;
						break;
				}
				
				// Refreshes the icons, then clears the flag so later results are ignored until a
				// chooser is started again.
				handleFilterTextViewsSelected();
				isStartedChooser = false;
			}
		}
	}

	@Override
	public void init(Fragment fragment, QueryHelper queryHelper) {
		super.init(fragment, queryHelper);
		// instanceof is also false for null, so any other helper leaves mTalkQueryHelper null.
		if(mQueryHelper != null && mQueryHelper instanceof TalkQueryHelper) {
			mTalkQueryHelper = (TalkQueryHelper) mQueryHelper;
		}
	}

	@Override
	protected void resetFilterSort() {
		super.resetFilterSort();
		
		// setSelectedStateView treats null as no selection, so both icons clear on the next
		// refresh.
		myLocations = null;
		myLanguages = null;
	}
	
	@Override
	protected void restoreValuesFromBundle() {
		super.restoreValuesFromBundle();
		
		// The values come from the talk query helper, and the fields keep their current values
		// when it is null.
		if(mTalkQueryHelper != null) {
			myLocations = mTalkQueryHelper.getLocations();
			myLanguages = mTalkQueryHelper.getLanguages();
		}
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		setSelectedStateView(R.id.filtersort_filter_icon_type, myTypes);
		setSelectedStateView(R.id.filtersort_filter_icon_hall, myHalls);
		setSelectedStateView(R.id.filtersort_filter_icon_location, myLocations);
		setSelectedStateView(R.id.filtersort_filter_icon_language, myLanguages);
	}

	/**
	 * Selects the view with this id when values has at least one entry, so a one-element array
	 * selects it and a zero-length or null one clears it. The id must exist in the layout, because
	 * the lookup result is used without a check.
	 */
	protected void setSelectedStateView(int viewId, String[] values) {
		TextView tv = (TextView) findViewById(viewId);
		if(values != null && values.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
	}

    @Override
    public void onClick(View v) {
    	// A null view is ignored here rather than passed to the base.
    	if(v != null) {
    		int viewId = v.getId();
    		
    		if(viewId == R.id.filtersort_filter_icon_location)
        		chooseLocations();
        	else if(viewId == R.id.filtersort_filter_icon_language)
        		chooseLanguages();
    		else
    			super.onClick(v);
    	}
    }
    
    protected void chooseLocations() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TALKS_LOCATION);
            // The current locations, null included, go out as the saved choice, and the mode
            // returned in the result routes the answer to myLocations.
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myLocations);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }
    
    protected void chooseLanguages() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TALKS_LANGUAGE);
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myLanguages);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
    }

	@Override
	protected void chooseHalls() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            // Hall and type results use talk modes, which this class's result switch leaves to the
            // base handling.
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_TALKS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myHalls);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}

	@Override
	protected void chooseTypes() {
        if(this.mFragment != null) {
            Intent intent = VenueApp.getTarget(this.getContext(), FilterChoosingListActivity.class.getSimpleName());
            intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_TYPES_TALKS);
            intent.putExtra("filterchoosinglistactivity_saved_choice", this.myTypes);
            (this.mFragment).startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
        }
	}
}
