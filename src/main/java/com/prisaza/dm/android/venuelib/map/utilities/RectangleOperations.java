/*
 * Tests axis-aligned rectangle overlap and point containment with inclusive bounds, and polygon
 * intersection through JTS geometry.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.graphics.PointF;

import com.vividsolutions.jts.geom.Geometry;

public class RectangleOperations {

	/**
	 * Scratch copies of the coordinates, shared by all calls and overwritten by each check.
	 */
	private static float screenMinX;
	private static float screenMaxX;
	private static float screenMinY;
	private static float screenMaxY;
	private static float nodeMinX;
	private static float nodeMaxX;
	private static float nodeMinY;
	private static float nodeMaxY;

	/**
	 * This method would check whether the tiles are overlapping.
	 */
	public static boolean checkOverlap(PointF screenMinBound, PointF screenMaxBound,PointF nodeMinBound, PointF nodeMaxBound) {
		screenMinX = screenMinBound.x;
		screenMaxX = screenMaxBound.x;
		screenMinY = screenMinBound.y;
		screenMaxY = screenMaxBound.y;
		nodeMinX = nodeMinBound.x;
		nodeMaxX = nodeMaxBound.x;
		nodeMinY = nodeMinBound.y;
		nodeMaxY = nodeMaxBound.y;



		// Inclusive on every edge, so rectangles that only touch count as overlapping. Screen
		// (0,0)-(10,10) and node (10,5)-(20,15) give 10>=10, 10>=5, 0<=20 and 0<=15, so the result
		// is true.
		return ( ((screenMaxX >= nodeMinX) && (screenMaxY >= nodeMinY)) && ((screenMinX <= nodeMaxX) && (screenMinY <= nodeMaxY)));


	}
	
	public static boolean checkPointInRectangle(PointF screenMinBound, PointF screenMaxBound,PointF point) {
		
		screenMinX = screenMinBound.x;
		screenMaxX = screenMaxBound.x;
		screenMinY = screenMinBound.y;
		screenMaxY = screenMaxBound.y;
		// The point reuses the node minimum fields.
		nodeMinX = point.x;
		nodeMinY = point.y;
		
		
		return ((nodeMinX >= screenMinX) && (nodeMinX <= screenMaxX) && (nodeMinY >= screenMinY) && (nodeMinY <= screenMaxY));
		
		
	}

	public static boolean checkForIntesection(Geometry polygonGeometry, Geometry gridGeometry) {
		// In JTS, geometries that only share boundary points also count as intersecting.
		return polygonGeometry.intersects(gridGeometry);
	}
	


}
