/*
 * Lets the user choose a starting point, then opens either a vicinity result list or an augmented
 * reality view around that point. onCreateView wires the position label and the buttons to
 * onClick. Tapping the label opens a dialog whose five buttons close it and hand off to the
 * inherited position pickers, which report back through onSetPosition. onSetPosition stores the
 * point in the fragment and in VenueApp.userCurrentPosition, and updateView then shows the action
 * buttons only while the point is not [0,0,0]. The AR button may be absent from the layout, so
 * each use of it is null-checked.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.ARActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class VicinitySearchFragment extends AbstractChoosePositionFragment implements OnClickListener {

	protected ViewGroup contentView;

	protected TextView positionView;
	protected View searchButton;
	protected View arButton;
	/**
	 * Starts as a fresh Point3F; onSetPosition later replaces this reference with the object the
	 * caller passes in.
	 */
	protected Point3F sourcePosition = new Point3F();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = (ViewGroup) inflater
				.inflate(R.layout.fragment_vicinity_search, container, false);

		positionView = (TextView) contentView.findViewById(R.id.textView_position);
		positionView.setOnClickListener(this);

		searchButton = contentView.findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(this);

		// The AR button is looked up defensively; if the layout has no btnAR, findViewById gives
		// null, and the listener and visibility changes for it are skipped.
		arButton = null;
		try {
			arButton = contentView.findViewById(R.id.btnAR);
		} catch (Exception e) {
		}
		if (arButton != null)
			arButton.setOnClickListener(this);

		// if no valid position is set, use the current user position
		if (this.isPointInvalid(sourcePosition))
			onSetPosition(VenueApp.userCurrentPosition);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the label text and button visibility from sourcePosition each time the
		// fragment returns to the foreground.
		this.updateView();
	}

	@Override
	public String setTitleText() {
		return getString(R.string.mainmenu_vicinity_search_sectionitem);
	}

	@Override
	public void onClick(View v) {
		// create custom dialog
		if (v.getId() == R.id.textView_position) {
			// The title view is hidden after setContentView, so only the choose_starting_point
			// layout is shown; show() runs before the listeners are attached, and the buttons are
			// still found because the content view is already set.
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			dialog.setContentView(R.layout.choose_starting_point);
			dialog.findViewById(android.R.id.title).setVisibility(View.GONE);
			dialog.setCancelable(true);

			// create alert popup with choices
			dialog.show();

			// map button was pressed
			dialog.findViewById(R.id.mapButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logs.d(TAG, "MapButton clicked!");
							dialog.dismiss();
							// Each chooser button dismisses the dialog first, so the picker that
							// follows is not covered by it.
							getPositionByMap(MapConstants.MAP_MODE_VICINITY_SEARCH);
						}
					});

			// exhibitor button was pressed
			dialog.findViewById(R.id.exibitorButton)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logs.d(TAG, "Exhibitor clicked!");
							dialog.dismiss();
							getPositionByExhibitor();
						}
					});

			// gps button was pressed
			dialog.findViewById(R.id.gpsButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logs.d(TAG, "gps clicked!");
							dialog.dismiss();
							getPositionByGPS();
						}
					});

			// qr code button was pressed
			dialog.findViewById(R.id.qrButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logs.d(TAG, "qr clicked!");
							dialog.dismiss();
							getPositionByQRCode();
						}
					});

			// wlan button was pressed
			dialog.findViewById(R.id.wlanButton).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logs.d(TAG, "wlan clicked!");
							dialog.dismiss();
							getPositionByWifi();
						}
					});

		} else if (v.getId() == R.id.btnSearch) {
			// Only the search and AR buttons lead here, and updateView keeps both hidden while no
			// point is set.
			startSearchVicinity();
		} else if (v.getId() == R.id.btnAR) {
			startAugmentedReality();
		}
	}

	@Override
	protected void onSetPosition(Point3F position) {

		// per default a point with [0,0,0] is used for no set position
		Logs.d("Set position " + position);

		// Writing to both places shares the choice with any other code that reads
		// VenueApp.userCurrentPosition.
		this.sourcePosition = position;
		VenueApp.userCurrentPosition = position;

		this.updateView();
	}

	private void updateView() {
		// [0,0,0] is the "not set" marker: the label switches between the prompt text and the
		// confirmation text.
		if (sourcePosition.equals(0, 0, 0)) {
			positionView.setText(R.string.navi_please_set);
		} else {
			positionView.setText(R.string.navi_was_set);
		}

		// The same test hides search and AR, so neither action can start before a point has been
		// chosen.
		if (!sourcePosition.equals(0, 0, 0)) {
			this.searchButton.setVisibility(View.VISIBLE);
			if (arButton != null)
				this.arButton.setVisibility(View.VISIBLE);
		} else {
			this.searchButton.setVisibility(View.GONE);
			if (arButton != null)
				this.arButton.setVisibility(View.GONE);
		}

	}

	private void startSearchVicinity() {
		// Sends the raw map coordinates under the keys COORDINATE_X, COORDINATE_Y and
		// COORDINATE_Z, plus name_id "VicinitySearch", to the listener as a VICINITY_RESULTS
		// request.
		if (sourcePosition != null) {
			Bundle b = new Bundle();
			b.putString("name_id", "VicinitySearch");
			b.putFloat("COORDINATE_X", sourcePosition.getX());
			b.putFloat("COORDINATE_Y", sourcePosition.getY());
			b.putFloat("COORDINATE_Z", sourcePosition.getZ());

			mListener.onVenueListItemSelected(UriEnum.VICINITY_RESULTS, b);
		}
	}

	private void startAugmentedReality() {
		// Unlike the search, the AR view gets coordinates converted by
		// MapDataHelper.createWorldCoordinate, plus a fixed DISTANCE of 100.0f.
		Point3F point = MapDataHelper.createWorldCoordinate(this.sourcePosition);

		// The target activity's intent is resolved by VenueApp.getTarget from the AR activity's
		// simple class name.
		Intent intent = VenueApp.getTarget(this.getActivity(), ARActivity.class.getSimpleName());
		intent.putExtra("COORDINATE_X", point.getX());
		intent.putExtra("COORDINATE_Y", point.getY());
		intent.putExtra("COORDINATE_Z", point.getZ());
		intent.putExtra("DISTANCE", 100.0f);

		this.getActivity().startActivity(intent);
	}
}
