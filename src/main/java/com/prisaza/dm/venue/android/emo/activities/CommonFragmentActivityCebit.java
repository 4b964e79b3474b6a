/*
 * Adapts the common fragment activity for this app by supplying its own list-item listener and
 * MyVenue fragment, and adds handlers for fixed menu buttons. Each handler puts a name_id, a title
 * and page or search settings into extras, then replaces the content fragment. The information
 * handler does this directly with a Bundle. The others build an ordered map and run a replace
 * action named after the target fragment's simple class name, so the action picks the fragment
 * class by that string.
 */
package com.prisaza.dm.venue.android.emo.activities;

import android.os.Bundle;
import android.view.View;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.activities.CommonFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.CategoryListFragment;
import com.prisaza.dm.android.venuelib.fragments.EventListFragment;
import com.prisaza.dm.android.venuelib.fragments.ExhibitorListFragment;
import com.prisaza.dm.android.venuelib.fragments.GenericWebViewFragment;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.fragments.MyVenueFragment;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.fragments.StaticPageListFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceStaticFragmentAction;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.fragment.CebitListItemSelectedListener;
import com.prisaza.dm.venue.android.emo.fragment.MyVenueFragmentCebit;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonFragmentActivityCebit extends CommonFragmentActivity {


    /**
     * The base activity calls this factory to get the listener for list selections, and this
     * override gives it the app's own listener bound to this activity.
     */
    @Override
    protected OnVenueListItemSelectedListener onCreateVenueListItemSelectedListener() {
        Logs.d("Here in onCreateVenueListItemSelectedListener");
        return new CebitListItemSelectedListener(this);
    }

    /**
     * Unlike the other handlers, this one builds the fragment and its Bundle itself and calls
     * replaceContentFragment directly, with no Action in between.
     */
    public void onButtonClickInformation(View v) {
    	BaseContentFragment fragment = new StaticPageListFragment();
        Bundle b = new Bundle();
        b.putString("name_id", "");
        b.putString("activityTitle", getString(R.string.custom_button_info));
        b.putString("staticPage", "Infolist-static.informationen.plist");
        // Sort flag is passed as the string "false", not a boolean, matching the string-only
        // extras the other handlers use.
        b.putString("staticPageSort", "false");
        fragment.setArguments(b);
        replaceContentFragment(fragment);
        
    }


    public void onButtonClickCGC(View v) {
    	// LinkedHashMap keeps the extras in insertion order when the action turns them into
    	// fragment arguments.
    	Map<String, String> extras = new LinkedHashMap<String, String>();
    	extras.put("name_id", "");
    	extras.put("activityTitle", getString(R.string.custom_button_cgc));
    	extras.put("staticPage", "Infolist-static.cgc.plist");
    	extras.put("staticPageSort", "false");
    	
        // The static-page action targets the same StaticPageListFragment as the information
        // button, but with the cgc plist.
        Action i = new ReplaceStaticFragmentAction(StaticPageListFragment.class.getSimpleName(), extras);
        i.run(this);
    }

    public void onButtonClickMap(View v) {
    	Map<String, String> extras = new LinkedHashMap<String, String>();
    	extras.put("name_id", "Exhibitor");
    	extras.put("activityTitle", getString(R.string.mainmenu_bustracking_sectionitem));
        // The map mode is passed as a plain string and read by the map fragment.
        extras.put("MAP_MODE", "1110");

    	
        Action i = new ReplaceFragmentAction(MapFragment.class.getSimpleName(), extras);
        i.run(this);
    }
    
    public void onButtonClickFeedback(View v) {
    	
    	Map<String, String> extras = new LinkedHashMap<String, String>();
    	extras.put("name_id", "Feedback");
    	extras.put("activityTitle", getString(R.string.custom_button_feedback));
    	extras.put("staticPage", "Infolist-static.informationenanreise.plist");
    	extras.put("staticPageSort", "false");
    	extras.put("WEB_URL",getString(R.string.feedback_url));
    	
        // Uses the static replace action, but the target is the web view fragment with WEB_URL
        // added.
        Action i = new ReplaceStaticFragmentAction(GenericWebViewFragment.class.getSimpleName(), extras);
        i.run(this);
    }

    public void onButtonClickExhibitor(View v) {
    	Map<String, String> extras = new LinkedHashMap<String, String>();
    	extras.put("name_id", "Exhibitor");
    	// Search_Type "filter" is also given to the event list in onButtonClickEvents; the product
    	// list gets no search type.
    	extras.put("Search_Type", "filter");
    	
        Action i = new ReplaceFragmentAction(ExhibitorListFragment.class.getSimpleName(), extras);
        i.run(this);
    }

    public void onButtonClickProducts(View v) {
    	Map<String, String> extras = new LinkedHashMap<String, String>();
    	extras.put("name_id", "Category");
    	
        Action i = new ReplaceFragmentAction(CategoryListFragment.class.getSimpleName(), extras);
        i.run(this);

    }
    
	public void onButtonClickEvents(View v) {
		Map<String, String> extras = new LinkedHashMap<String, String>();
		extras.put("name_id", "Event");
		extras.put("Search_Type", "filter");
		Action i = new ReplaceFragmentAction(EventListFragment.class.getSimpleName(), extras);
		i.run(this);
	}

	/**
	 * Lets the base activity build this app's MyVenue fragment wherever it needs one, in place of
	 * the library default.
	 */
	@Override
	protected MyVenueFragment getMyVenueFragment() {
		return new MyVenueFragmentCebit();
	}

}
