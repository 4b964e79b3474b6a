package com.prisaza.dm.android.venuelib.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.FacilityQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

/**
 * Shows exhibitors or facilities near a map point in two tabs. Each tab embeds a list fragment
 * filtered by location.
 */
public class VicinityResultsFragment extends BaseContentFragment {

	private static final int NUM_EXHIBITORS = 0;
	private static final int NUM_FACILITIES = 1;

	float x = 0;
	float y = 0;
	float z = 0;
	/**
	 * Radius passed to setLocation together with the world coordinates.
	 */
	float distance = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vicinity_search_results,
				container, false);

		Bundle extras = getArguments();
		// Arguments are required. Missing coordinate keys read as 0. The values arrive in map
		// pixel space and are converted to world coordinates below.
		x = extras.getFloat("COORDINATE_X");
		y = extras.getFloat("COORDINATE_Y");
		z = extras.getFloat("COORDINATE_Z");
		Point3F point = MapDataHelper.createWorldCoordinate(new Point3F(x, y, z));
		
		// set those to the map XY position and use this from here on
		x = point.getX();
		y = point.getY();
		z = point.getZ();
		/*
		 * tab switching ======================================================
		 */
		RadioGroup radioGroup = (RadioGroup) v
				.findViewById(R.id.content_vicinityresult_tabs);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.content_vicinityresult_tabs_exhibitor) {
							loadFragment(NUM_EXHIBITORS);
						}

						else if (checkedId == R.id.content_vicinityresult_tabs_facility) {
							loadFragment(NUM_FACILITIES);
						}
					}
				});

		// init first fragment
		loadFragment(NUM_EXHIBITORS);

		return v;
	}

	@Override
	public String setTitleText() {
		return getString(R.string.mainmenu_vicinity_search_sectionitem);
	}

	/**
	 * when a tab is clicked, the corresponding fragment is loaded in here.
	 */
	private void loadFragment(int position) {

		// init the correct fragment and the query helper

		BaseContentFragment fragment = null;
		QueryHelper helper = null;

		switch (position) {
		case NUM_EXHIBITORS:
			fragment = new ExhibitorListFragment();
			helper = new ExhibitorQueryHelper();
			break;

		case NUM_FACILITIES:
		// Any position other than NUM_EXHIBITORS shows facilities.
		default:
			fragment = new FacilityListFragment();
			helper = new FacilityQueryHelper();
			break;
		}

		// set the query helper with the newly set positions
		helper.setLocation(x, y, z, distance);

		// add the query helper to the bundle, set flag that the search view
		// should be hidden
		// and set that the title text shouldnt get set
		Bundle bundle = new Bundle(getArguments());
		// The same key that TrademarkListFragment.createLoader reads for selection and sort.
		bundle.putParcelable("KEY_FILTER_OPTIONS",
				helper);
		bundle.putBoolean("KEY_SHOW_SEARCH", false);
		bundle.putBoolean("EXTRA_DONT_SET_TITLE", true);
		fragment.setArguments(bundle);


		// embed the newly created fragment in the layout
		FragmentTransaction transaction = getBaseFragmentActivity()
				.getSupportFragmentManager().beginTransaction();
		// replace keeps only one list in the container. Every tab switch builds a new fragment and
		// query helper.
		transaction.replace(R.id.content_vicinityresult_container, fragment);
		// commit throws IllegalStateException if it runs after the activity has saved its state.
		transaction.commit();

	}
}
