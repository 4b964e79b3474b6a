/*
 * Builds and draws a route between two points. getRouts asks the native router for a path, splits
 * it into per-floor runs of x, y, z floats stored as RoutingTexture objects keyed by floor, and
 * places up or down markers where the path changes floor. renderPolygon draws only the current map
 * floor's lines. renderOvelay draws the markers, so getRouts must run before it, because
 * startPoint, endPoint and the marker list are null until then.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.graphics.PointF;

import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutingData {

	// Member Variables
	public HashMap<Integer, RoutingTexture> routingTextureHashMap = new HashMap<Integer, RoutingTexture>();
	/**
	 * Floor-change markers, recreated on each getRouts call.
	 */
	public ArrayList<MapMarkerTexture> mapMarkerTexturesByFloor;
	public MapMarkerTexture startPoint, endPoint;
	public PolygonStyling routingStyle;
	private static final String TAG = "RoutingData";
	private MapDataHolder mapDataHolder;
	private boolean showStartEndMarker = false;

	// Constructor
	public RoutingData(MapDataHolder mapDataHolder, boolean showStartEndMarker) {
		this.mapDataHolder = mapDataHolder;
		this.showStartEndMarker = showStartEndMarker;
	}

	public void getRouts(Router.Point start, Router.Point end) {
		
		List<Router.Point> path = new ArrayList<Router.Point>();
		List<Float> routeList = new ArrayList<Float>();
		PointF previousPoint = new PointF();
		mapMarkerTexturesByFloor = new ArrayList<MapMarkerTexture>();
		int currentFloor = 0;

		startPoint = new MapMarkerTexture(
				this.mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
				this.mapDataHolder.mapSettings.MARKER_START_SUB_FEATURE_TYPE,
				MapDataHelper.createPixelCoordinate(new Point3F((float) start.getX(),
						(float) start.getY(), start.getFloor())), this.mapDataHolder,
				true);
		
		endPoint = new MapMarkerTexture(
				this.mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
				this.mapDataHolder.mapSettings.MARKER_END_SUB_FEATURE_TYPE,
				MapDataHelper.createPixelCoordinate(new Point3F((float) end.getX(), (float) end
						.getY(), end.getFloor())), this.mapDataHolder, true);

		routingStyle = this.mapDataHolder.getPolygonStyling(
				this.mapDataHolder.mapSettings.CUSTOM_POLYGON_FEATURE_TYPE,
				this.mapDataHolder.mapSettings.NAVIGATION_SUB_FEATURETYPE);

		try {
			// FindPath fills path in place; if the native library is missing, the loop below does
			// nothing.
			Router.FindPath(start, end, path);
		} catch (UnsatisfiedLinkError e) {
			// Without the routing library the path stays empty and no route is drawn.
		}
		

		for (int i = 0; i < path.size(); i++) {
			PointF routedPoints = MapDataHelper.createPixelCoordinate(
					path.get(i).getX(), path.get(i).getY());
			currentFloor = path.get(i).getFloor();

			// The first point on a new floor starts that floor's segment. The finished segment is
			// stored under the previous floor only if it holds data.
			if (i != 0 && path.get(i - 1).getFloor() != currentFloor) {

				int previousFloor = path.get(i - 1).getFloor();
				
				// The list grows by three floats per point, so this holds whenever the finished
				// run has at least one point.
				if(routeList.size() > 1){
					if (this.routingTextureHashMap.containsKey(previousFloor)) {
						this.routingTextureHashMap.get(previousFloor).addRouting(
								routeList);
					} else {
						RoutingTexture texture = new RoutingTexture(routeList);
						this.routingTextureHashMap.put(previousFloor, texture);
					}
				}
				
				
				// Leaving floor 2 for floor 1 gives a down marker. Floors differ here, so the else
				// branch always means going up. The marker sits at the last point of the previous
				// floor.
				if (previousFloor > currentFloor) {
					MapMarkerTexture changePoint = new MapMarkerTexture(
							this.mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
							this.mapDataHolder.mapSettings.MARKER_DOWN_SUB_FEATURE_TYPE,
							previousPoint.x, previousPoint.y, previousFloor,
							this.mapDataHolder, true);
					mapMarkerTexturesByFloor.add(changePoint);
				} else {
					MapMarkerTexture changePoint = new MapMarkerTexture(
							this.mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
							this.mapDataHolder.mapSettings.MARKER_UP_SUB_FEATURE_TYPE,
							previousPoint.x, previousPoint.y, previousFloor,
							this.mapDataHolder, true);
					mapMarkerTexturesByFloor.add(changePoint);
				}
				
				routeList = new ArrayList<Float>();

			}
			routeList.add(routedPoints.x);
			routeList.add(routedPoints.y);
			// Route depth is derived from a fixed base of 1009 and the point's floor.
			routeList.add(MapDataHelper.calculateMultiFloorZIndex(
					1009.0F,
					currentFloor));

			previousPoint = routedPoints;
		}

		
		// Stores the last run. With an empty path, currentFloor stays 0 and routeList is empty, so
		// a texture with zero vertices is added and draws nothing.
		if (this.routingTextureHashMap.containsKey(currentFloor)) {
			this.routingTextureHashMap.get(currentFloor).addRouting(routeList);
		} else {
			RoutingTexture texture = new RoutingTexture(routeList);
			this.routingTextureHashMap.put(end.getFloor(), texture);
		}
		
		// Safe to clear because RoutingTexture copied the floats into its own buffer.
		routeList.clear();
	}

	public void renderPolygon() {
		// Drawing a route also turns off the holder's position display as a side effect.
		this.mapDataHolder.showPosition = false;

		if (this.routingTextureHashMap.containsKey(this.mapDataHolder
				.getCurrentMapFloor())) {
			this.routingTextureHashMap.get(
					this.mapDataHolder.getCurrentMapFloor()).renderRoutes(
					this.routingStyle);
		}
	}

	/**
	 * Start and end markers are drawn only when enabled in the constructor; floor-change markers
	 * are always drawn.
	 */
	public void renderOvelay() {
		if (showStartEndMarker) {
			startPoint.drawMarker();
			endPoint.drawMarker();
		}
		
		for (MapMarkerTexture point : mapMarkerTexturesByFloor) {
			point.drawMarker();
		}
	}

}
