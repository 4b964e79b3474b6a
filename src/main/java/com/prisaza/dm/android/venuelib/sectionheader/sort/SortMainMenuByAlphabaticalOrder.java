/*
 * Casts the given data to a Menu and returns that menu's sections list as it stands, logging how
 * long the call took and how many sections came back. Every instance equals any other instance of
 * this exact class.
 */
package com.prisaza.dm.android.venuelib.sectionheader.sort;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuSection;

import java.util.ArrayList;
import java.util.List;

public class SortMainMenuByAlphabaticalOrder implements ISortMethod {
	
	private static final String TAG = SortMainMenuByAlphabaticalOrder.class.getCanonicalName();

	@SuppressWarnings("unchecked")
	@Override
	public List<MenuSection> sort(Object dataToSort){
		long time = System.currentTimeMillis();
		List<MenuSection> mainMenuSection = new ArrayList<MenuSection>();
		// The cast is outside the try, so input that is not a Menu throws ClassCastException to
		// the caller.
		Menu menu = (Menu)dataToSort;
		
		// A null menu throws here; the exception is logged and the empty list created above is
		// returned.
		try{
			mainMenuSection = menu.sections;
		}catch (Exception e) {
			Logs.d(TAG,e.toString());
		}
		
		Logs.v(this,"List was ordered in "+(System.currentTimeMillis()-time)+"ms. Sections:"+ mainMenuSection.size());
		return mainMenuSection;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		return true;
	}

}
