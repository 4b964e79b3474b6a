/*
 * Keeps process-wide map state in static fields: screen size, running and stop flags for the map
 * service and view, polygon counters, user positions, the POI, polygon and per-floor maps, the
 * base map data and one MapSettings. init must run first; it stores the context, builds
 * MapSettings and replaces the 800 by 480 defaults with the real display size. getMapSettings
 * rebuilds the settings from the stored context when they are null, so it depends on init having
 * set that context.
 */
package com.prisaza.dm.android.venuelib.map;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.map.model.MapBaseData;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;

import java.util.HashMap;
import java.util.Map;

public class MapController {
	private final static String TAG = "MapController";
	private static Context context;
	/**
	 * volatile makes a newly assigned value visible to other threads, but for the maps it covers
	 * only the reference; reads and writes inside each HashMap are not made thread-safe by it.
	 */
	public static volatile float deviceScreenHeight=800f;
	public static volatile float deviceScreenWidth=480f;
	public static volatile boolean mapServiceRunning=false;
	public static volatile boolean mapServiceShouldStop=false;
	public static volatile boolean mapViewRunning=false;
	
	public static volatile double totalPolygonCount=0;
	public static volatile double currentPolygonCount=0;
	public static volatile int totalFloors=0;

	/* User Data */
	public static volatile Point3F userCurrentPosition=new Point3F();
	public static volatile Point3F userDestinationPosition=new Point3F();
	public static volatile Map<Long, PoiData> poiDataMap =new HashMap<Long, PoiData>();

	public static volatile Map<Long, PolygonData> polygonDataMap= new HashMap<Long, PolygonData>();
	public static volatile Map<Integer,MapFloorData> mapByFloor= new HashMap<Integer,MapFloorData>();
	public static volatile MapBaseData mapBase=new MapBaseData();

	// URLs
	public static final String coordinateConvertorURL = "http://maps.example/reprojection/";
	public static final String busTrackingTestURL = "http://10.0.4.2:8098/gpsaugeproxy_rest_service/gps/bus/all.json";

	public static final String wifiPositioningURL = "http://maps.example/positioningRest/wlan";
	private static MapSettings mapSettings;
	
	public static void init(Context c){
		Logs.i(TAG,"Init MapController");
		context=c;
		mapSettings=new MapSettings(c);
		//Screen
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        deviceScreenHeight = display.getHeight(); // deprecated
        deviceScreenWidth = display.getWidth(); // deprecated
	}
	
	public static Context getAppContext(){
		return context;
	}
	/**
	 * Lazy fallback: if mapSettings is null and init never ran, context is also null and that null
	 * is what reaches the MapSettings constructor.
	 */
	public static MapSettings getMapSettings(){
		if(mapSettings==null)
			mapSettings=new MapSettings(context);
			
		return mapSettings;
	}
	
}
