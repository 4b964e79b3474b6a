/*
 * Speaker filter-and-sort widget on the speaker layout, which marks the type and hall filter icons
 * as selected when their arrays hold entries.
 */
package com.prisaza.dm.android.venuelib.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;

public class SpeakerFilterSortWidget extends FilterSortWidget {

	public SpeakerFilterSortWidget(Context context) {
		this(context, null, 0);
	}

	public SpeakerFilterSortWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeakerFilterSortWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.filtersort_component_speaker;
	}

	@Override
	protected void handleFilterTextViewsSelected() {
		// handle types
		TextView tv = (TextView) findViewById(R.id.filtersort_filter_icon_type);
		// Null or empty arrays clear the icon, so a myHalls of length 2 selects the hall icon.
		if(myTypes != null && myTypes.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
		
		// handle hall
		tv = (TextView) findViewById(R.id.filtersort_filter_icon_hall);
		// Only these two icons are set here, and the base version is not called.
		if(myHalls != null && myHalls.length > 0)
            tv.setSelected(true);
        else
        	tv.setSelected(false);
	}

	@Override
	protected void chooseHalls() {
		if(mFragment == null) {
			return;
		}
	}

	@Override
	protected void chooseTypes() {
		if(mFragment == null) {
			return;
		}
	}
}
