package com.prisaza.dm.android.venuelib.tiledmap;

import android.os.Bundle;

/**
 * An interface that provides ability to respond to click on the map.
 * This interface needs to be implemented by the consumer of the {@link MapView}.  
 */
public interface MapClickCallbacks {
	String SELECTED_POI_LEGACY_ID = "selected_poi_legacy_id";

	/**
	 * Triggered when a feature is clicked in the MapView. The POI legacy id
	 * is transferred in the bundle under {@link #SELECTED_POI_LEGACY_ID}.
	 * 
	 * @param poiDetails
	 */
	void onPoiClicked(Bundle poiDetails);

	/**
	 * Triggered when the selected feature on the map is unselected.
	 */
	void onUnselect();
}
