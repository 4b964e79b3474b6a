/*
 * Loads the events at a booth in the background and shows them in the map fragment's bubble. One
 * event gets a single-event bubble; several get a multi-event bubble that carries all their ids.
 * The cursor is created in doInBackground and closed in onPostExecute.
 */
package com.prisaza.dm.android.venuelib.map.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.EventQueries;
import com.prisaza.dm.android.venuelib.fragments.MapFragment;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.model.Event;

public class RetrieveEventTask extends AsyncTask<Long, Void, Cursor> {

	private long boothID;

	private MapFragment mapFragment;

	public RetrieveEventTask(MapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	@Override
	protected Cursor doInBackground(Long... params) {
		Cursor cursor = null;

		long result = params[0];
		// On -1, boothID keeps its current value, which is 0 for a new task, and the query still
		// runs with it.
		if (result != -1) {
			boothID = result;
		}
		
		try {
			ISQLiteDatabase db = ContentAdapter.getDB();
			cursor = EventQueries.getEventsByGeoID(db, boothID);
		} catch (SQLException ex) {
			throw ex;
		}

		return cursor;
	}

	@Override
	protected void onPostExecute(Cursor result) {
		
		Event event = new Event();
		String title = null;
		String detail = null;
		
		if (result != null) {
			int count = result.getCount(); // no of events 
			long[] ids = new long[count];
			
			if (count > 0) {
				if(result.moveToFirst()){
					
					// store first
					event.mID = result.getLong(result.getColumnIndex("_id"));
					event.mName = result.getString(result.getColumnIndex("name"));
					
					title = result.getString(result.getColumnIndex("name"));
					detail = result.getString(result.getColumnIndex("area_name")) + " , " + result.getString(result.getColumnIndex("poi_name"));
					// Collects every row's id starting at the first; with 3 rows, ids holds their
					// three ids in cursor order.
					for(int i = 0; i < ids.length; i++){
						ids[i] = result.getLong(result.getColumnIndex("_id"));
						result.moveToNext();
					}
				}

				if (count > 1){
					// Several events replace the title with a count: 3 rows give the
					// multiple-events text followed by " (3+)". The detail stays that of the first
					// event.
					title = mapFragment.getActivity().getString(R.string.multiple_events) + " (" + count + "+)";
					mapFragment.setBubbleMessage(title, detail, MapConstants.DIALOG_TYPE_MULTI_EVENT, boothID, event, ids, null);
				}
				else mapFragment.setBubbleMessage(title, detail, MapConstants.DIALOG_TYPE_SINGLE_EVENT, boothID, event, ids, null);
				
			} else {
				Logs.d("No Events");
			}
			result.close();
		} else {
			Logs.d("No Events");
		}

	}
}
