/*
 * Lets the user choose a route start and destination, shows whether each one is set, and passes
 * both points to the map screen for navigation. Tapping the from or to row opens a dialog of
 * position sources, and the chosen source later hands back a point through onSetPosition. That
 * method reads the setStartPosition flag, which was set when the row was tapped, to decide which
 * end to fill. Points are copied into the static VenueApp fields, and updateView reads them back
 * whenever the local copy is still (0,0,0), so a new instance of this fragment picks up earlier
 * choices. Routing starts from the routing button, or at once when a destination arrives.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class NavigationFragment extends AbstractChoosePositionFragment implements View.OnClickListener {
	protected Context context;
	
	protected ViewGroup contentView;
	
	protected View routingButton;

	protected TextView fromText;

	protected TextView toText;

	public NavigationFragment() {
		super();
	}

	/**
	 * A point equal to (0,0,0) counts as not yet chosen in updateView, and both this field and
	 * destinationPosition are compared against that value rather than null.
	 */
	protected Point3F sourcePosition = new Point3F();

	protected Point3F destinationPosition = new Point3F();

	/**
	 * indicator which position will been set
	 */
	protected boolean setStartPosition = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		// The layout is inflated without attaching it to the container, as a view returned from
		// onCreateView must be. The routing button and both text views kept here are used by
		// updateView, so this has to run before onResume.
		contentView = (ViewGroup) inflater.inflate(R.layout.fragment_navigation, container, false);
		
		routingButton = contentView.findViewById(R.id.routingButton);
		routingButton.setOnClickListener(this);

		fromText = (TextView) contentView.findViewById(R.id.textView_from);
		toText = (TextView) contentView.findViewById(R.id.textView_to);

		// Clicks go to the whole from and to rows, not only to their text, and onClick tells them
		// apart by view id.
		contentView.findViewById(R.id.layout_from).setOnClickListener(this);
		contentView.findViewById(R.id.layout_to).setOnClickListener(this);
		
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so positions stored in VenueApp since the last refresh are shown.
		updateView();
	}

	
	@Override
	public String setTitleText() {
		return getString(R.string.content_navigation_header_text);
	}

	/**
	 * Takes the point from whichever chooser the last dialog started. When setStartPosition is
	 * true, the point becomes the source and the app-wide current position. Otherwise it becomes
	 * the destination and routing starts at once with whatever sourcePosition holds at that
	 * moment, which may still be (0,0,0).
	 */
	@Override
	protected void onSetPosition(Point3F position) {
		// returned position from previously called component
		// add it to the corresponding "setter"
		if (setStartPosition) {
			sourcePosition = position;
			VenueApp.userCurrentPosition = position;
		} else {
			destinationPosition = position;
			VenueApp.userDestinationPosition = position;
			// initiate routing right here
			startRouting();
		}
		updateView();
	}

	/**
	 * View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		// The flag is set before the dialog opens so that the point returned later is stored as
		// the start. The start dialog offers map, exhibitor, GPS, QR code and WLAN sources, and
		// each button closes the dialog before starting its chooser.
		if (v.getId() == R.id.layout_from) {
			Logs.d(TAG, "from");
			setStartPosition = true;
			// create Dialog
			final Dialog currentDialog = new Dialog(getActivity());
			// set the custom dialog components - text, image and button
			currentDialog.setContentView(R.layout.choose_starting_point);
			currentDialog.setTitle(R.string.positionChooseSetterTitle);
			currentDialog.setCancelable(true);
			// The title is still set above, but its view is hidden, so only the custom layout
			// shows without the standard dialog header.
			currentDialog.findViewById(android.R.id.title).setVisibility(View.GONE);
			currentDialog.show();
			
			// mapButton listener
			currentDialog.findViewById(R.id.mapButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "MapButton clicked!");
					        currentDialog.dismiss();
					        // The map mode tells the map which end of the route it is choosing;
					        // the destination dialog passes MAP_MODE_SETPOSITION_DESTINATION here
					        // instead.
					        getPositionByMap(MapConstants.MAP_MODE_SETPOSITION_CURRENT);
				        }
			        });

			// exhibitor listener
			currentDialog.findViewById(R.id.exibitorButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "Exhibitor clicked!");
					        currentDialog.dismiss();
					        getPositionByExhibitor();
				        }
			        });
			// GPS Button listener
			currentDialog.findViewById(R.id.gpsButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "gps clicked!");
					        currentDialog.dismiss();
					        getPositionByGPS();
				        }
			        });
			// QR Button listener
			currentDialog.findViewById(R.id.qrButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "qr clicked!");
					        currentDialog.dismiss();
					        getPositionByQRCode();
				        }
			        });
			// WLAN/Wifi Button listener
			currentDialog.findViewById(R.id.wlanButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "wlan clicked!");
					        currentDialog.dismiss();
					        getPositionByWifi();
				        }
			        });
		} else if (v.getId() == R.id.layout_to) {
			Logs.d(TAG, "to");
			// The destination dialog offers only the map and exhibitor sources, not the five of
			// the start dialog.
			setStartPosition = false;
			// create Dialog
			final Dialog currentDialog = new Dialog(getActivity());
			// set the custom dialog components - text, image and button
			currentDialog.setContentView(R.layout.choose_destination_point);
			currentDialog.setTitle(R.string.positionChooseSetterTitle);
			currentDialog.setCancelable(true);
			currentDialog.findViewById(android.R.id.title).setVisibility(View.GONE);
			currentDialog.show();
			
			// mapButton listener
			currentDialog.findViewById(R.id.mapButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "MapButton clicked!");
					        currentDialog.dismiss();
					        getPositionByMap(MapConstants.MAP_MODE_SETPOSITION_DESTINATION);
				        }
			        });

			// exhibitor listener
			currentDialog.findViewById(R.id.exibitorButton).setOnClickListener(
			        new android.view.View.OnClickListener() {
				        public void onClick(View v) {
					        Logs.d(TAG, "Exhibitor clicked!");
					        currentDialog.dismiss();
					        getPositionByExhibitor();
				        }
			        });
		}else if (v.getId() ==R.id.routingButton){
			// The routing button is visible only when updateView finds both ends non-zero.
			startRouting();
		}

	}
	
	/**
	 * Fills unset local points from the VenueApp statics, then updates both labels and the button.
	 * For example, if sourcePosition is (0,0,0) and VenueApp.userCurrentPosition is (12.5, 3.0,
	 * 1.0), the source takes that point and the from label shows navi_was_set. A local point that
	 * is already non-zero is never replaced here.
	 */
	private void updateView(){
		if (sourcePosition.equals(0.0F, 0.0F, 0.0F) && VenueApp.userCurrentPosition != null && !VenueApp.userCurrentPosition.equals(0.0F, 0.0F, 0.0F)){
			sourcePosition = VenueApp.userCurrentPosition;
		}
		if (destinationPosition.equals(0.0F, 0.0F, 0.0F) && VenueApp.userDestinationPosition != null && !VenueApp.userDestinationPosition.equals(0.0F, 0.0F, 0.0F)){
			destinationPosition = VenueApp.userDestinationPosition;
		}
		if (sourcePosition.equals(0.0F, 0.0F, 0.0F)){
			fromText.setText(R.string.navi_please_set);
		}
		else{
			fromText.setText(R.string.navi_was_set);
		}
		if (destinationPosition.equals(0.0F, 0.0F, 0.0F)){
			toText.setText(R.string.navi_please_set);
		}
		else{
			toText.setText(R.string.navi_was_set);
		}
		// The button needs both ends set. Otherwise it is GONE and takes no layout space.
		if (!sourcePosition.equals(0.0F, 0.0F, 0.0F) && !destinationPosition.equals(0.0F, 0.0F, 0.0F)){
			routingButton.setVisibility(View.VISIBLE);
		}
		else{
			routingButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts each coordinate of both points under its own key, adds the navigation map mode and the
	 * map section title, and asks the listener to open the map. The map screen must read these
	 * same key names.
	 */
	private void startRouting(){
		Bundle arguments = new Bundle();
		arguments.putInt("MAP_MODE", MapConstants.MAP_MODE_NAVIGATION);
		arguments.putFloat("SOURCE_POINT_X", sourcePosition.getX());
		arguments.putFloat("SOURCE_POINT_Y", sourcePosition.getY());
		arguments.putFloat("SOURCE_POINT_Z", sourcePosition.getZ());
		arguments.putFloat("DESTINATION_POINT_X", destinationPosition.getX());
		arguments.putFloat("DESTINATION_POINT_Y", destinationPosition.getY());
		arguments.putFloat("DESTINATION_POINT_Z", destinationPosition.getZ());
		arguments.putString("activityTitle", getString(R.string.mainmenu_map_sectionitem));
		mListener.onVenueListItemSelected(UriEnum.MAP, arguments);
	} 

}
