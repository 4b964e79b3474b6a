/*
 * Extends a merged-section list adapter so each row can show a clickable section header or footer,
 * and forwards those clicks to a registered listener with the loader id of the row's section. The
 * header shows on the first row of a section. The footer shows on the last row only when the
 * section has at least mSectionMaxCount rows.
 */
package com.prisaza.dm.venue.android.emo.listadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.venuelib.listadapters.MergeCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;
import com.prisaza.dm.venue.android.emo.R;

public class CustomMergeCursorAdapter extends MergeCursorAdapter {

	public interface ISearchListener {
		public void openAdvancedSearch(int loaderId);
		public void openShowAll(int loaderId);
	}
	
	public CustomMergeCursorAdapter(Context context) {
		super(context);
		// Threshold read by isNeedShowSectionFooter: a section shorter than three rows never gets
		// a footer.
		this.mSectionMaxCount = 3;
	}	
	ISearchListener listener = null;
	public void setSearchListener(ISearchListener pListener) {
		listener = pListener;
	}
	@Override
	protected View getInternalView(int position, View convertView, ViewGroup parent) {
		View v = super.getInternalView(position, convertView, parent);
		
		MergelableSection section = getMergelableSection(position);
		// Declared final so both anonymous click listeners can capture the section's loader id.
		final int loaderId = section.getLoaderId();
		
		View tv = v.findViewById(R.id.section_header);
        if (tv != null) {
        	if (isNeedShowSectionHeader(position)) {
        		tv.setVisibility(View.VISIBLE);
        		tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is read at click time, so one set after the row is bound
						// still receives the click.
						if (listener != null)
							listener.openAdvancedSearch(loaderId);						
					}
					
        		});
        	} else {
        		// Rows may be reused through convertView, so a header made visible for an earlier
        		// position must be hidden here.
        		tv.setVisibility(View.GONE);
        	}
        }
        
        tv = v.findViewById(R.id.section_footer);
        if (tv != null) {
        	if (isNeedShowSectionFooter(position)) {
        		tv.setVisibility(View.VISIBLE);
        		tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.openShowAll(loaderId);						
					}
					
        		});
        	} else {
        		tv.setVisibility(View.GONE);
        	}
        }
        		
		return v;
	}
	
	protected boolean isNeedShowSectionHeader(int position) {
		int p = getSectionPosition(position);
		return p == 0;
	}
	
	protected boolean isNeedShowSectionFooter(int position) {
		int p = getSectionPosition(position);
		// Turns the zero-based offset into a count. In a three-row section, the last row gives p =
		// 3, equal to the size and at least 3, so the footer shows; in a two-row section p = 2
		// fails the threshold.
		p = p + 1;
		
		MergelableSection section = getMergelableSection(position);
		int sectionCount = getSectionAdapterCount(section);
		return p == sectionCount && p >= mSectionMaxCount;
	}
}
