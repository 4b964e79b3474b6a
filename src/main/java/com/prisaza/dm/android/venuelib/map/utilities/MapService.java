/*
 * Initializes the venue map on a low-priority background thread, then stops the service.
 * onStartCommand queues MSG_INIT to ServiceHandler, which runs init on that thread. init reads the
 * coordinate bounds from the content database and writes the derived map size and ratio into the
 * shared MapSettings. When map data caching is enabled, it also loads POI, floor and polygon data
 * into VenueApp statics and builds tiles. When the map is available, init ends by queueing
 * MSG_POST_INIT, whose postInit clears mapServiceRunning, optionally prepares the routing database
 * and stops the service. The two static flags let other code cancel a run or check whether one is
 * in progress.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.Bootstrap;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;
import com.prisaza.dm.android.venuelib.database.queries.BookmarkStatements;
import com.prisaza.dm.android.venuelib.database.queries.PoiDataQueries;
import com.prisaza.dm.android.venuelib.database.queries.PolygonDataQueries;
import com.prisaza.dm.android.venuelib.database.schema.PoiDataTable;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.MapBaseData;
import com.prisaza.dm.android.venuelib.map.model.PoiData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * This Service is responsible for initializing the Map System. 
 * It performs Tiling and finds the X, Y range of the map. 
 * Since this Service needs to perform a lot of functionality, this needs to run on a seperate
 *  thread, therefore a Service is used.
 * 
 */
public class MapService extends Service {

	private static final String TAG = MapService.class.getName();

	// Set to cancel a running map initialization.
	public static volatile boolean mapServiceShouldStop = false;
	/**
	 * Set when onStartCommand queues an init and cleared in postInit or onDestroy. While it is true,
	 * onStartCommand queues no second init and refreshTiles skips its refresh.
	 */
	public static volatile boolean mapServiceRunning = false;

	/**
	 * Handler bound to the background looper; messages sent to it run init and postInit one at a
	 * time, in the order they were queued.
	 */
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	private MapSettings mapSettings;

	/**
	 * Message codes handled by ServiceHandler; MSG_POST_INIT is queued by init itself, so it is
	 * handled only after init has returned.
	 */
	private static final int MSG_INIT = 0;
	private static final int MSG_POST_INIT = 1;

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// Create a separate low priority thread
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_LOWEST);
		// The thread must be started before getLooper can return its looper; lowest priority keeps
		// map preparation from competing with the UI thread.
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// Kept for init, which writes the computed bounds and dimensions into this shared settings
		// object.
		mapSettings = VenueApp.getMapSettings();
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the background thread and drops any messages still queued, so a
		// pending MSG_POST_INIT would not run; that is why the running flag is also cleared here.
		mServiceLooper.quit();
		mapServiceRunning = false;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i(TAG, "onStartCommand");
		// A new init is queued only when the map is enabled and no earlier run is in progress; any
		// other start request is only logged.
		if (PropertyManager.getInstance().getBoolean("map_availability") && !mapServiceRunning) {
			// Send a message to start the initialization
			mapServiceRunning = true;
			mServiceHandler.sendEmptyMessage(MSG_INIT);
			return super.onStartCommand(intent, flags, startId);
		} else {
			Logs.i(TAG, "onStartCommand again");
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Reads the map_availability property on every call, so a change to it is seen at the next
	 * start or init.
	 */
	public static boolean isMapAvailability() {
		boolean result = PropertyManager.getInstance().getBoolean("map_availability");
		Logs.i(TAG, "PropertyKeys.MAP_AVAILABILITY : " + result);
		return result;

	}

	/**
	 * Decides in postInit whether the routing table is prepared.
	 */
	public static boolean isMapRoutingAvailability() {
		boolean result = PropertyManager.getInstance().getBoolean("map_routing");
		Logs.i(TAG, "PropertyKeys.MAP_ROUTING : " + result);
		return result;

	}

	/**
	 * This method will be called on a separate thread.
	 * In this Method, map is initialized, tiled and required data are prepared, 
	 */
	private void init() {		
		// Checked again because the property may have changed between onStartCommand and the
		// handling of this message; in that branch MSG_POST_INIT is not queued.
		if (!isMapAvailability()) {
			Logs.w(TAG, "MAP_AVAILABILITY = false in VenueProperties... dont init map.");
		} else {
			try {
				Bootstrap.bootstrapMapSetting(this);
				// The flag was set by onStartCommand; if bootstrapMapSetting throws,
				// MSG_POST_INIT is still posted below.
				

				float[] minMax = getMapSize();
				// getMapSize returns minx, miny, maxx and maxy in that order; x values become
				// latitudes and y values longitudes. With no coordinate row, all four are 0.
				mapSettings.minLatitude = minMax[0];
				mapSettings.minLongitude = minMax[1];
				mapSettings.maxLatitude = minMax[2];
				mapSettings.maxLongitude = minMax[3];
				Logs.d("Map minX : " + mapSettings.minLatitude + "   maxX : " + mapSettings.maxLatitude);
				Logs.d("Map minY : " + mapSettings.minLongitude + "   maxY : " + mapSettings.maxLongitude);

				// Width and height are computed from the latitude and longitude spans, and the
				// ratio from those two, so the four bounds must be set first.
				mapSettings.mapWidth = MapDataHelper.calculateBound( mapSettings.minLatitude, mapSettings.maxLatitude);
				mapSettings.mapHeight = MapDataHelper.calculateBound( mapSettings.minLongitude, mapSettings.maxLongitude);
				mapSettings.mapRatio = MapDataHelper.calculateMapRatio( mapSettings.mapWidth,  mapSettings.mapHeight);

				// Without map_data_cache, only the bounds and sizes above are computed; no POI,
				// polygon or tile data is loaded.
				if(PropertyManager.getInstance().getBoolean("map_data_cache")) {
					// Cancellation is checked only here and before the polygon queries. If
					// mapServiceShouldStop is set, MapServiceCancelException skips the remaining
					// loading but still reaches the MSG_POST_INIT send below.
					checkMapService();
					VenueApp.poiDataMap = getPoiDataFromDatabase();
					Logs.d(TAG,"get poi from database");

					checkMapService();
					Logs.d(TAG,"check map service");

					ISQLiteDatabase mapDB = MapAdapter.getDB();					
		
					// Floors are loaded first because totalFloors is taken from their count, and
					// rendering later looks up this map by floor.
					VenueApp.mapByFloor = PolygonDataQueries.getDistinctLevels(mapDB );
					Logs.d(TAG,"Map by floor");
					MapController.totalFloors = VenueApp.mapByFloor.size();
					
					// The base polygon is held locally until createBaseTiles uses it, after the
					// per-floor polygon and POI queries.
					MapBaseData mapBaseData = PolygonDataQueries.getBasePolygon(mapDB );
					Logs.d(TAG,"mapBaseData");
					
					PolygonDataQueries.getPolygonDataByFloors(mapDB );
					Logs.d(TAG,"polygon");

					// POI data comes from the content database, while the level and polygon
					// queries above use the map database.
					PoiDataQueries.getPoiDataByFloors(ContentAdapter.getDB());
					Logs.d(TAG,"poidata");

					MapDataTilling.createBaseTiles(mapBaseData);
					MapDataTilling.initializeMapData();
				}
			} catch (MapServiceCancelException e) {
				Logs.d(TAG, "Map Service cancelled");
			} catch (Exception e) {
				// Any other failure is logged and swallowed, so postInit still runs and the
				// service still stops.
				Logs.d(TAG, "Map Service catch unknown error [" + e.getMessage() + "]");
				e.printStackTrace();
			} 
			mServiceHandler.sendEmptyMessage(MSG_POST_INIT);			
			

		}
	}

	private void postInit() {
		// Cleared first, so refreshTiles and a new onStartCommand see the run as finished even if
		// routing preparation fails.
		mapServiceRunning = false;
		Logs.i(TAG, "Map Service Destroyed");
		if (MapService.isMapRoutingAvailability()) {
			try {
				// Copy and Router.Init failures are caught inside prepareRoutingTable itself.
				prepareRoutingTable();
			} catch (ExceptionInInitializerError eiie) {
				Logs.e("Prepare Routing failed:" + eiie);
			}
		}
		// Stopping the service leads to onDestroy, which quits the background looper.
		this.stopSelf();
	}

	/**
	 * PolygonData info, this would help us to lookup poidata (especially by geoid)
	 */
	private Map<Long, PoiData> getPoiDataFromDatabase() {

		Logs.i(TAG, "Collection PoiData for Polygons from Database");

		// Keyed by geo id, so the POI belonging to a polygon can be looked up directly.
		Map<Long, PoiData> poiMap = PoiDataQueries.getGeoIdToPoiDataMap();

		log(poiMap);
		return poiMap;
	}

	private float[] getMapSize() {
		float[] minMax=new float[4];
		// Column positions are looked up by name through IDX, so the reads do not depend on the
		// query's column order.
		Cursor cursor = PoiDataQueries.getMinMaxCoordinatesFromPoiData(ContentAdapter.getDB());
		if(cursor != null && cursor.moveToFirst()){
			minMax[0] = cursor.getFloat(PoiDataTable.MinMaxCoordinatesCursor.IDX.get("minx"));
			minMax[1] = cursor.getFloat(PoiDataTable.MinMaxCoordinatesCursor.IDX.get("miny"));
			minMax[2] = cursor.getFloat(PoiDataTable.MinMaxCoordinatesCursor.IDX.get("maxx"));
			minMax[3] = cursor.getFloat(PoiDataTable.MinMaxCoordinatesCursor.IDX.get("maxy"));
		}
		// The cursor is closed whether or not a row was read; with no row, the array stays all
		// zeros.
		if (cursor != null) {
			cursor.close();
		}
		return minMax;

	}

	public static void refreshTiles() {
		
		// Static so it can be called from outside the service; while mapServiceRunning is true,
		// the bookmark query is skipped and only a log line is written.
		if(mapServiceRunning == false){
			BookmarkStatements.getAllBookmarkListWithCoordinate();			
		}else{
			Logs.d(TAG, "Tilling Skipped since Map Service is still running..");
		}
	}


	private void log(Map<Long, PoiData> map) {
		// An empty result is only logged, not treated as an error.
		if (map.size() > 0) {
			Logs.i(TAG, "No of Polygon Details :  " + map.size());
		} else {
			Logs.i(TAG, "map_items Database is Empty");
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		/**
		 * Bound to the background looper, so handleMessage runs off the main thread.
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {

			// Codes other than the two listed are ignored.
			switch (msg.what) {
				case MSG_INIT:
					init();
					break;
				case MSG_POST_INIT:
					postInit();					
					break;
			}
		}
	}

	private void checkMapService() {
		// Called between init stages; throwing here unwinds init straight to its
		// MapServiceCancelException handler.
		if (mapServiceShouldStop) {
			throw new MapServiceCancelException();
		}       
	}
	public String getFloorString(int i) {
		return getFloorString(this,i);
	}
	/**
	 * Returns the floor name at index i from R.array.floor_names, or an empty string when context
	 * is null or i is outside the array. For a three-name array, i = 3 and i = -1 both yield an
	 * empty string.
	 */
	public static String getFloorString (Context context,int i) {
        String ret = "";
        if ( context != null) {
            String[] floorArray = context.getResources().getStringArray(R.array.floor_names);
            if (i >= 0 && i < floorArray.length) {
                ret = floorArray[i];
            }
        }

        return ret;
    }

    /**
     * Ensures a routing database file exists in the content database folder, copying it from the
     * map database folder when absent. It then initializes Router with that file and the cache
     * directory.
     */
    protected void prepareRoutingTable() throws ExceptionInInitializerError
    {
        // Starts non-zero so that a Router.Init that throws is still reported as an error below.
        int error = 1;
        Logs.i(TAG,"Prepare Routing...");

        File cacheDir = getCacheDir();

        // The copy that Router opens; both paths share the subfolder and file name and differ only
        // in base location.
        File file = new File(FileService.getInstance().getPath(PropertyManager.getInstance().getString("database_location_content"),
        		PropertyManager.getInstance().getString("database_subfolder")),
        PropertyManager.getInstance().getString("database_update_map_file") + ".sqlite3");

        // The map database, which the routing file beside the content database is copied from.
        File mapFile = new File(FileService.getInstance().getPath(PropertyManager.getInstance().getString("database_location_map"),
        		PropertyManager.getInstance().getString("database_subfolder")),
        PropertyManager.getInstance().getString("database_update_map_file") + ".sqlite3");

        Logs.i(TAG,"Map File : " + file.getPath());
        Logs.i(TAG,"Map Filesomething : " + mapFile.getPath());

        // An existing file is reused as is; this method never refreshes it from the map database.
        if (!file.exists())
        {
            InputStream in = null;
            OutputStream out=null;

            try{
                in = new FileInputStream(mapFile);

                out = new BufferedOutputStream(new FileOutputStream(file));

                // Copies in 16 KiB chunks; read returns -1 at the end of the stream, and each
                // write passes only the n bytes actually read.
                int size=16*1024;
                byte[] buffer = new byte[size];

                while(true) {
                    int n = in.read(buffer, 0, size);
                    if(n<0) break;
                    out.write(buffer, 0, n);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally{
                try{
                    // The output is closed first so its buffer is flushed to the file; each stream
                    // is closed only if it was opened.
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        try {
            error = Router.Init(file.getAbsolutePath(), cacheDir.getAbsolutePath());
        }
        catch (Throwable e) {
            Logs.e(TAG,"Router init failed: " + e);
        }

        // Any non-zero result, including the initial 1 left after an exception, is logged; the
        // service continues either way.
        if (error != 0)
        {
            Logs.e(TAG,"Router init error: " + error);
        }
    }


}
