/*
 * Turns an ordered list of tour stops into one RoutingData per consecutive pair, keyed by leg
 * number from 1, plus a numbered marker at every stop. The constructor builds everything at once
 * through getTours. renderPolygon and renderOverlay then delegate to each leg and draw the
 * numbered markers. Legs are read from a HashMap, so their drawing order is not fixed.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.graphics.PointF;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourData {

	// Member Variables
	private HashMap<Integer, RoutingData> tourRoutes;
	public ArrayList<MapMarkerTexture> tourChangingPoints;
	private MapDataHolder mapDataHolder;
	private static final String TAG = "TourData";

	/**
	 * Starts at 1 and, after getTours with n stops, equals n; a second getTours call continues
	 * counting from there.
	 */
	public int noOfTours = 1;

	// Constructor
	public TourData(MapDataHolder mapDataHolder, List<Point3F> tourPoints) {
		tourRoutes = new HashMap<Integer, RoutingData>();
		this.mapDataHolder = mapDataHolder;
		getTours(tourPoints);
	}

	public void getTours(List<Point3F> tourPoints) {
		Logs.d(TAG, "TourPoints List size: " + tourPoints.size());
		// Getting Routes for each Tour Point
		tourChangingPoints = new ArrayList<MapMarkerTexture>();
		// With fewer than two stops, including an empty list where size() - 1 is -1, no legs or
		// markers are made.
		for (int i = 0; i < tourPoints.size() - 1; i++) {
			// The z value is cast to an int floor, truncating, so 2.7 becomes floor 2.
			Router.Point sourcePoint = new Router.Point(tourPoints.get(i).getX(), tourPoints
					.get(i).getY(), (int) tourPoints.get(i).getZ());

			Router.Point destinationPoint = new Router.Point(
					tourPoints.get(i + 1).getX(), tourPoints.get(i + 1).getY(),
					(int) tourPoints.get(i + 1).getZ());

			// create static numeric markers from Tour Points
			if (i == 0) {
				PointF changingPoint = MapDataHelper.createPixelCoordinate(
						sourcePoint.getX(), sourcePoint.getY());
				MapMarkerTexture changePoint = new MapMarkerTexture(
						mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
						mapDataHolder.mapSettings.MARKER_TOUR_SUB_FEATURE_TYPE,
						changingPoint.x, changingPoint.y, sourcePoint.getFloor(),
						mapDataHolder, true, true, String.valueOf(noOfTours));
				tourChangingPoints.add(changePoint);
			}

			// Start and end markers are turned off because the numbered markers cover every stop.
			RoutingData route = new RoutingData(mapDataHolder, false);
			route.getRouts(sourcePoint, destinationPoint);
			tourRoutes.put(noOfTours, route);
			noOfTours++;

			// After the increment the destination is labelled with the next number, so three stops
			// are labelled 1, 2 and 3.
			PointF changingPoint = MapDataHelper.createPixelCoordinate(
					destinationPoint.getX(), destinationPoint.getY());
			MapMarkerTexture changePoint = new MapMarkerTexture(
					mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
					mapDataHolder.mapSettings.MARKER_TOUR_SUB_FEATURE_TYPE,
					changingPoint.x, changingPoint.y,
					destinationPoint.getFloor(), mapDataHolder, true, true,
					String.valueOf(noOfTours));
			tourChangingPoints.add(changePoint);
		}
	}

	public void renderPolygon() {
		for (RoutingData routes : this.tourRoutes.values()) {
			routes.renderPolygon();
		}
	}

	public void renderOverlay() {
		// draw tour specific routing markers
		for (RoutingData routes : this.tourRoutes.values()) {
			routes.renderOvelay();
		}

		// draw tour changing markers
		for (MapMarkerTexture changingMarker : tourChangingPoints) {
			changingMarker.drawMarker();
		}
	}

}
