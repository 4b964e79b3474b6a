/*
 * Looks up the area for a tapped geo id and shows it in the map fragment's bubble. The background
 * step reads the area and, when the area's legacy id is listed as sponsored, its sponsoring
 * exhibitor. The main-thread step shows a station bubble for areas listed as train stations and a
 * hall bubble with that sponsor for the rest. Both lookup tables are static, so the first task
 * that needs them builds them from resources and all later tasks share them.
 */
package com.prisaza.dm.android.venuelib.map.dao;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.AreaQueries;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.model.Area;
import com.prisaza.dm.android.venuelib.model.Exhibitor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * geoID and exhibitorSponsor carry data from doInBackground to onPostExecute, so each lookup needs
 * its own instance.
 */
public class RetrieveAreaTask extends AsyncTask<Long, Void, Area> {

	private long geoID; // id to retrieve area
	private static Map<String, String> sponsoringMap; // Maps sponsored hall legacy ids to the legacy ids of their sponsoring exhibitors
	/**
	 * Legacy ids of the areas shown as train stations, read from resources once, like
	 * sponsoringMap.
	 */
	private static List<String> trainStationAreaLegacyIds;

	private Exhibitor exhibitorSponsor; // The sponsor of booth or hall
	private MapFragment mapFragment; // The mapFragment to update

	public RetrieveAreaTask(MapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	@Override
	protected Area doInBackground(Long... params) {
		Area area = null;

		long result = params[0];
		// An id of -1 means there is nothing to show; returning null makes onPostExecute do
		// nothing.
		if (result != -1) {
			geoID = result;
		} else {
			return null;
		}
		// Taken once: the fragment loses its activity when the user leaves the map meanwhile.
		Context context = mapFragment.getActivity();
		if (context == null) {
			return null;
		}
		if (sponsoringMap == null) {
			sponsoringMap = getSponsoringMap(context);
		}
		if (trainStationAreaLegacyIds == null) {
			trainStationAreaLegacyIds = getTrainStations(context);
		}
		
		try {
			ISQLiteDatabase db = ContentAdapter.getDB();
			area = AreaQueries.getFacilityById(db, geoID);
			if (sponsoringMap.containsKey(area.mLegacyid)) {
				exhibitorSponsor = ExhibitorQueries.getExhibitorByLegacyId(db, sponsoringMap.get(area.mLegacyid));
			} else {
				exhibitorSponsor = null;
			}
		} catch (SQLException sqle) {
			throw sqle;
		}

		return area;
	}

	@Override
	protected void onPostExecute(Area result) {
		// isAdded keeps the bubble from being set on a fragment that left its activity while the
		// query ran.
		if (result != null && mapFragment.isAdded()) {
			Logs.d("Area: " + result.toString());
			if (trainStationAreaLegacyIds.contains(result.mLegacyid)) {
				String title = result.mDescription;
				// A station without a description gets the generic departures title.
				if (TextUtils.isEmpty(title)) {
					title = mapFragment.getString(R.string.train_and_bus_departures);
				}
				mapFragment.setStationBubbleMessage(result.mLegacyid, result.mName, title);
			} else {
				mapFragment.setBubbleMessage(result.mName, result.mDescription, MapConstants.DIALOG_TYPE_HALL, geoID, null, null, exhibitorSponsor);
			}
		} 
	}

	/**
	 * Pairs the two arrays by index, so the sponsor array must be at least as long as the hall
	 * array; a hall id listed twice keeps its last sponsor.
	 */
	private Map<String, String> getSponsoringMap(Context context) {
		Map<String, String> sponsoringMap = new HashMap<String, String>();

		String[] sponsoredHalles = context.getResources().getStringArray(R.array.sponsoring_hallsponsors_hall_legacyIDs);
		String[] sponsors = context.getResources().getStringArray(R.array.sponsoring_hallsponsors_exhibitor_legacyID);

		for (int i = 0; i < sponsoredHalles.length; i++) {
			sponsoringMap.put(sponsoredHalles[i], sponsors[i]);
		}

		return sponsoringMap;
	}

	private List<String> getTrainStations(Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.train_station_area_legacyIDs));
	}

}
