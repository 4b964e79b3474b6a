/*
 * Wraps a native routing library. The static block loads two shared libraries when the class is
 * first initialised, Init passes the map data and cache paths to native code, and FindPath passes
 * start and end points and a list to the native path search. Point holds an x, y position and a
 * floor.
 */
package com.prisaza.dm.android.routing;

import android.util.Log;

import java.util.List;

public class Router {
	
	static final String LOG_TAG = "Router";

	public static class Point
	{
		private int _floor;
		private double _x, _y;
		
		public Point(double x, double y, int floor)
		{
			_x = x;
			_y = y;
			_floor = floor;
			
		}
		
		public double getX() { return _x; }
		public double getY() { return _y; }
		public int getFloor() { return _floor; }	
	}
	
	static {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("hdmrouting");
        } catch (Throwable e) {
    		Log.w(LOG_TAG, "Catched error while loading the routing libs:", e);
        }
	}
	
	public static int Init(String mapdataPath, String cachePath)
	{
		Log.d(LOG_TAG, "Init");
		Log.d(LOG_TAG, "Mapdata: " + mapdataPath);
		Log.d(LOG_TAG, "Caches: " + cachePath);
		return Init_Native(mapdataPath, cachePath);
	}

	static private native int Init_Native(String mapdataPath, String cachePath);
	
	/**
	 * The int result and whatever is placed into path both come from the native side.
	 */
	public static int FindPath(Point startPoint, Point endPoint, List<Point> path)
	{
		return FindPath_Native(startPoint, endPoint, path);
	}
	
	static private native int FindPath_Native(Point startPoint, Point endPoint, List<Point> path);
}
