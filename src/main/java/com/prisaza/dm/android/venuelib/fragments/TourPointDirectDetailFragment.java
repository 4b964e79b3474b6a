/*
 * Shows one tour point's details, loaded by ID from the tour content provider, and opens the map
 * at its position. reloadDetails restarts the by-ID loader with the given arguments, and
 * onCreateLoader builds the query URI from them. onLoadFinished reads the first row into
 * mTourpoint, and setTourpointDetails fills the header, description and location views. The
 * location view's click handler reads the same mTourpoint, so it does nothing until a row has been
 * loaded.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.TourContentProvider;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.Tourpoint;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class TourPointDirectDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Last tour point shown. It is null until a load or a setTourpointDetails call supplies one,
	 * and onLocationClick reads it.
	 */
	protected Tourpoint mTourpoint;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before delegating to super.onCreateView so the value is already in place when the
		// base implementation runs.
		LAYOUT_DETAILS_RES_ID = R.layout.content_tourpointdetail;
		
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		
		v.findViewById(R.id.content_detail_location_text).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLocationClick();
			}
		});
	}
	
	
	protected void setTourpointDetails(Tourpoint tourpoint) {
		// A null argument leaves mTourpoint and the views as they were.
		if (tourpoint != null) {
			this.mTourpoint = tourpoint;
			
			// set headline ausgfuellter text ohne zeilenumbruch
			String header = mTourpoint.mName;
			header = FormatHelper.handleLineBreakAndNull(header);
			
			setTextToTextView(header, R.id.content_header_headline, -1);
			
			
			// sub-headline = duration
			String duration = "";
			
			duration = FormatHelper.handleLineBreakAndNull(duration);
			
			setTextToTextView(duration, R.id.content_header_subheadline, -1);
			
			// description, ausgefuell und ohne zeilenumbruch
			String description = tourpoint.mDescription;
			description = FormatHelper.handleLineBreakAndNull(description);
			
			setTextToMoreTextView(description, R.id.content_detail_description);
			
			// location
			String location = FormatHelper.concatenateStrings(tourpoint.mAreaName, tourpoint.mLocationName);
			location = FormatHelper.handleLineBreakAndNull(location);
			
			setTextToMoreTextView(location, R.id.content_detail_location);
		}
	}
	
	/**
	 * Opens the map centred on this tour point. The map-grid position is converted to pixel
	 * coordinates and the floor becomes Z. Does nothing until details have been loaded.
	 */
	protected void onLocationClick() {
		if (mTourpoint == null) {
			return;
		}
		
		Point3F eventCoordinate = new Point3F(0, 0, 0);
		PointF pixelCoordinates = MapDataHelper.createPixelCoordinate(mTourpoint.mX, mTourpoint.mY);
		eventCoordinate.setX(pixelCoordinates.x);
		eventCoordinate.setY(pixelCoordinates.y);
		eventCoordinate.setZ((float) mTourpoint.mFloor);
		
		Bundle args = new Bundle();
		args.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
		args.putFloat("COORDINATE_X", eventCoordinate.getX());
		args.putFloat("COORDINATE_Y", eventCoordinate.getY());
		args.putFloat("COORDINATE_Z", eventCoordinate.getZ());
		// The tour point's geo ID travels under the BOOTH_ID key.
		args.putLong("BOOTH_ID", mTourpoint.mGeoID);
		args.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));
		mListener.onVenueListItemSelected(UriEnum.MAP, args);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		Loader<Cursor> loader = null;
  	  	
  	  	// The bundle must be non-null here; the id is read from "argument_id", as passed in
  	  	// through reloadDetails.
  	  	long dataId = bundle.getLong("argument_id");
  	  	
  	  	switch (loaderID) {
  		case LOADERID_BYID:
  			// For id 42 the query URI is the provider's content URI with "tourpoint/byid/42"
  			// appended.
  			loader = new CursorLoader(mContext, Uri.withAppendedPath(
  					TourContentProvider.getCONTENT_URI(), "tourpoint/byid/"
  					+ String.valueOf(dataId)), null, null, null, null);
  			break;

  		// Any other loader ID yields a null loader.
  		default:
  			break;
  		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Logs.v(getTag(), "onFinishedLoader");
		switch (loader.getId()) {
		case LOADERID_BYID:
			// Only the first row is used. An empty or null cursor leaves the details shown before
			// untouched.
			if (cursor != null && cursor.moveToFirst()) {
				mTourpoint = new Tourpoint();
				mTourpoint.setValuesFromCursor(cursor);
				setTourpointDetails(mTourpoint);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Logs.v(getTag(), "onLoaderReset");
	}
	
	
	
	@Override
	public void reloadDetails(Bundle arguments) {
		// Restarting discards an existing loader with this ID, so each call runs a fresh query
		// with the new arguments and ends in onLoadFinished.
		getLoaderManager().restartLoader(LOADERID_BYID, arguments, this);
	}
}
