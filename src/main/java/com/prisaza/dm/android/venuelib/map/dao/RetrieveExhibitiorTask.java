/*
 * Builds the map bubble for a tapped booth. In the background it looks up the booth's sponsor from
 * a resource table keyed by booth id and collects the booth's events into the event fields. It
 * then reads the booth's exhibitors to build the title and detail. onPostExecute picks the bubble
 * from those fields: multi-booth for several exhibitors, single-booth when an exhibitor title
 * exists, and otherwise a single-event bubble from the event data.
 */
package com.prisaza.dm.android.venuelib.map.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.EventQueries;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.model.Event;
import com.prisaza.dm.android.venuelib.model.Exhibitor;

import java.util.HashMap;
import java.util.Map;

public class RetrieveExhibitiorTask extends AsyncTask<Long, Void, Boolean> {

	private long boothID; // id to retrieve exhibitor
	private static Map<String, String> sponsoringMap; // Maps sponsored booth ids to the legacy ids of their sponsoring exhibitors

	/**
	 * Set to true when the exhibitor query returns more than one row; this selects the multi-booth
	 * bubble.
	 */
	private boolean multiExhibitorBooth = false;
	
	private String title = null;
	private String detail = null;
	private Exhibitor exhibitorSponsor; // The sponsor of booth or hall
	
	private Event event = new Event();
	private String titleEvent = null;
	private String detailEvent = null;
	private int countEvent = 0;
	/**
	 * Starts as an empty array, so the bubble gets a non-null id list even when the event query
	 * yields no cursor.
	 */
	private long[] idsEvent = new long[countEvent];
	
	private MapFragment mapFragment;

	public RetrieveExhibitiorTask(MapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		Boolean bubbleMessageUI = null;

		long result = params[0];
		// An id of -1 returns null, and onPostExecute then shows nothing.
		if (result != -1) {
			boothID = result;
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
		
		try {
			ISQLiteDatabase db = ContentAdapter.getDB();

			// Sponsor keys are booth ids as decimal strings; for example, 1234 is looked up as
			// "1234".
			String boothIdString = String.valueOf(boothID);
			if ((sponsoringMap.containsKey(boothIdString))) {
				exhibitorSponsor = ExhibitorQueries.getExhibitorByLegacyId(db, sponsoringMap.get(boothIdString));
			} else {
				exhibitorSponsor = null;
			}
		} catch (SQLException sqle) {
			throw sqle;
		}
		
		// find the events for a booth
		try {
			ISQLiteDatabase db = ContentAdapter.getDB();

			Cursor cursor = EventQueries.getEventsByGeoID(db, boothID);
			if (cursor != null) {
				countEvent = cursor.getCount(); // no of events 
				idsEvent = new long[countEvent];
				
				if (countEvent > 0) {
					if(cursor.moveToFirst()){
						
						// store first
						event.mID = cursor.getLong(cursor.getColumnIndex("_id"));
						event.mName = cursor.getString(cursor.getColumnIndex("name"));
						
						titleEvent = cursor.getString(cursor.getColumnIndex("name"));
						detailEvent = cursor.getString(cursor.getColumnIndex("area_name")) + " , " + cursor.getString(cursor.getColumnIndex("poi_name"));
					
						for(int i = 0; i < idsEvent.length; i++){
							idsEvent[i] = cursor.getLong(cursor.getColumnIndex("_id"));
							cursor.moveToNext();
						}
					}
					
					// Several events turn the event title into a count, for example the
					// multiple-events text plus " (3+)" for 3 events.
					if (countEvent > 1){
						titleEvent = context.getString(R.string.multiple_events) + " (" + countEvent + "+)";
					}
					
				} else {
					Logs.d("No Events");
				}
				cursor.close();
			}
		} catch (SQLException ex) {
			throw ex;
		}

		// data for exhibitors
		try {
			ISQLiteDatabase db = ContentAdapter.getDB();

			Cursor cursor = ExhibitorQueries.getExhibitorByBoothId(db, boothID);

			if (cursor != null) {
				multiExhibitorBooth = cursor.getCount() > 1 ? true : false;
				if (multiExhibitorBooth) {
					int mainExhibitorCount = 0;

					// A new cursor sits before its first row, so moveToNext starts the scan at row
					// one.
					while (cursor.moveToNext()) {
						// a booth priority of 100 marks the main exhibitor
						if (cursor.getInt(cursor.getColumnIndex("booth_prio")) == 100) {
							// Fills the template with the main exhibitor's formatted short name
							// and the number of other exhibitors; for example, 4 rows give 3 for
							// $[1].
							title = context.getString(R.string.multiple_exhibitors_with_mainexhibitor)
									.replace("$[0]", StringUtil.stringFormatter(cursor.getString(cursor.getColumnIndex("short_name")))) // replace $[0]
									.replace("$[1]", String.valueOf(cursor.getCount() - 1)); // replace $[1]
							Logs.d("Has a main booth:" + title);
							String areaName = cursor.getString(cursor.getColumnIndex("area_name"));
							String poiName = cursor.getString(cursor.getColumnIndex("poi_name"));
							detail = " " + areaName + " , " + poiName;
							mainExhibitorCount++;
						} else if (mainExhibitorCount < 1) {
							title = context.getString(R.string.multiple_exhibitors)
									.replace("$[0]", String.valueOf(cursor.getCount())); // replace $[0]
							String areaName = cursor.getString(cursor.getColumnIndex("area_name"));
							String poiName = cursor.getString(cursor.getColumnIndex("poi_name"));
							detail = " " + areaName + " , " + poiName;
						}
						// A second main exhibitor falls back to the generic title and ends the
						// scan. For example, priorities 100, 50, 100 stop on the third row with
						// the count of all rows.
						if (mainExhibitorCount > 1) {
							title = context.getString(R.string.multiple_exhibitors)
									.replace("$[0]", String.valueOf(cursor.getCount())); // replace $[0]
							String areaName = cursor.getString(cursor.getColumnIndex("area_name"));
							String poiName = cursor.getString(cursor.getColumnIndex("poi_name"));
							detail = " " + areaName + " , " + poiName;
							break;
						}
					}
				} else {
					if (cursor.moveToFirst()) {
						title = StringUtil.stringFormatter(cursor.getString(cursor.getColumnIndex("short_name")));
						String areaName = cursor.getString(cursor.getColumnIndex("area_name"));
						String poiName = cursor.getString(cursor.getColumnIndex("poi_name"));
						detail = " " + areaName + " , " + poiName;
						// boothID is replaced by this exhibitor row's id, and that value is what
						// the bubble receives.
						boothID = cursor.getLong(cursor.getColumnIndex("_id"));
					}
				}
				// Set to true whenever the cursor exists, even with no rows. In that case title
				// stays null and onPostExecute falls back to the event bubble.
				bubbleMessageUI = true;
				
				cursor.close();
			} else {
				Logs.d("No Exhibitors");
				bubbleMessageUI = false;
			}
		} catch (SQLException sqle) {
			throw sqle;
		}

		return bubbleMessageUI;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null && result && mapFragment.isAdded()) {
			if(multiExhibitorBooth)
				mapFragment.setBubbleMessage(title, detail, MapConstants.DIALOG_TYPE_MULTI_BOOTH, boothID, event, idsEvent, exhibitorSponsor);
			else{
				// An empty exhibitor title shows the event bubble, whose title may itself be null
				// when the booth has no events.
				if(!TextUtils.isEmpty(title)) mapFragment.setBubbleMessage(title, detail, MapConstants.DIALOG_TYPE_SINGLE_BOOTH, boothID, event, idsEvent, exhibitorSponsor);// exhibitor
				else mapFragment.setBubbleMessage(titleEvent, detailEvent, MapConstants.DIALOG_TYPE_SINGLE_EVENT, boothID, event, idsEvent, exhibitorSponsor);// event
			}
		}
	}

	/**
	 * Pairs booth ids with sponsor legacy ids by index, so the sponsor array must be at least as
	 * long as the booth array; a repeated booth id keeps its last sponsor.
	 */
	private Map<String, String> getSponsoringMap(Context context) {
		Map<String, String> sponsoringMap = new HashMap<String, String>();

		String[] sponsoredBothes = context.getResources().getStringArray(R.array.sponsoring_boothsponsors_booth_IDs);
		String[] sponsors = context.getResources().getStringArray(R.array.sponsoring_boothsponsors_exhibitor_legacyID);

		for (int i = 0; i < sponsoredBothes.length; i++) {
			sponsoringMap.put(sponsoredBothes[i], sponsors[i]);
		}

		return sponsoringMap;
	}

}
