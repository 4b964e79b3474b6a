/*
 * Builds polygon map models from the polygons table. Base polygons, whose level is NULL, go into a
 * new MapBaseData together with the base POIs. Per-floor polygons go into the MapFloorData entries
 * of VenueApp.mapByFloor. For each row, the geom_tess and geom blobs are parsed as WKB with a JTS
 * WKBReader and passed with the row to PolygonData.setValuesFromCursor; only rows it accepts are
 * kept, keyed by polygonGeoID. getDistinctLevels creates one empty MapFloorData per level. The
 * floor loader fills only keys that already exist in VenueApp.mapByFloor.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.schema.PolygonDataTable;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.MapBaseData;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PolygonDataQueries {
    public static final String TAG = PolygonDataQueries.class.getName();

    /**
     * Get BaseMapData of polygons
     * Precondition: no selection at level
     * @see PolygonDataQueries
     * @param db Reference to database.
     * @return  the baseMap includes polygons.
     * */
    public static MapBaseData getBasePolygon(ISQLiteDatabase db) {
        MapBaseData mapBase = new MapBaseData();
        Map<Long, PolygonData> polygonDataMap ;
        Cursor cursor;
        // One reader is reused for every row of the cursor.
        WKBReader reader = new WKBReader();

        polygonDataMap  = new HashMap<Long, PolygonData>();

        cursor = getAllBasePolygonsCursor(db);

        if (cursor == null) {
            Logs.e(TAG, "Base polygon list is empty");
        } else {
            Logs.i(TAG, "Base cursor has " + cursor.getCount() + " rows");
            byte[] mTessBytes;
            byte[] mBytes;

            // The finally block closes the cursor even when an exception other than ParseException
            // leaves the loop.
            try {
            while (cursor.moveToNext()) {
                PolygonData polygonData = new PolygonData();

                mTessBytes = cursor.getBlob(PolygonDataTable.DomainObjectCursor.IDX.
                        get("geom_tess"));
                mBytes = cursor.getBlob(PolygonDataTable.DomainObjectCursor.IDX.
                        get("geom"));
                try {
                    // A ParseException from either blob skips only this row, and the loop goes on
                    // with the next one.
                    Geometry geomTess = reader.read(mTessBytes);
                    Geometry geom = reader.read(mBytes);
                    // The level argument is -1 here, whereas the floor loader passes the real
                    // level of the row.
                    boolean isSuccessful = polygonData.setValuesFromCursor(cursor, geomTess, geom, -1);
                    if (isSuccessful) {
                        // A later polygon with the same geo id replaces an earlier one.
                        polygonDataMap.put(polygonData.polygonGeoID,polygonData);
                    }
                } catch (ParseException e) {
                    Logs.e(TAG, e.toString());
                }

            }

            } finally {
                cursor.close();
            }
        }

        Logs.i(TAG, "Base has " + polygonDataMap.size() + " Polygons");
        mapBase.setPolygonDataMap(polygonDataMap);
        // The base POIs come from the content database through PoiDataQueries.getBasePoi, not from
        // db.
        mapBase.setPoiDataMap(PoiDataQueries.getBasePoi());

        return mapBase;
    }


    /**
     * Selects polygons on the given level or on level 0 whose featuretype equals either type. The
     * three strings are pasted into the SQL unquoted, so they must be numeric literals. For
     * example, "2", "5" and "6" give (level = 2 OR level = 0) AND ( featuretype = 5 OR featuretype
     * = 6 ). An SQLiteException is logged and null is returned.
     */
    public static Cursor getAllPolygonsWith2FeaturetypesBasedOnLevelCursor(ISQLiteDatabase db,
                                                                           String level,
                                                                           String featureTypeA,
                                                                           String featureTypeB) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT " + StringUtil.arrayToString(
                            PolygonDataTable.DomainObjectCursor.COL, ",")
                            + " FROM polygons WHERE "
                            + "(level = " + level + " OR level = 0)"
                            + " AND ( featuretype = " + featureTypeA + " OR "
                            + "featuretype = " + featureTypeB
                            + " )"
                    , null);
        } catch (SQLiteException e) {
            Logs.e(e.toString());
        }

        return cursor;
    }

    /**
     * Returns null on an SQLiteException, which getBasePolygon treats the same way as an empty
     * result.
     */
    private static Cursor getAllBasePolygonsCursor(ISQLiteDatabase db) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT " + StringUtil.arrayToString(PolygonDataTable.DomainObjectCursor.COL, ",")
                    + " FROM polygons WHERE level is NULL", null);
        } catch (SQLiteException e) {
            Logs.e(e.toString());
        }

        return cursor;
    }


    /**
     * Creates the mapsData including polygons which needed to be shown on the screen.
     * @see PolygonDataQueries
     * @param db Reference to database.
     * */
    public static void getPolygonDataByFloors(ISQLiteDatabase db) {
        MapSettings mapSettings = VenueApp.getMapSettings();
        Map<Integer, MapFloorData> floorsMap = VenueApp.mapByFloor;

        WKBReader reader = new WKBReader();
        // This single try covers the loop over all floors. An SQLiteException on one floor
        // therefore stops the remaining floors, while floors already handled keep their data.
        try {

            Set<Integer> set = floorsMap.keySet();
            for (Integer level : set) {
                MapFloorData mapData = floorsMap.get(level);
                Map<Long, PolygonData> polygonDataMap = new HashMap<Long, PolygonData>();
                // The string resource is inserted verbatim between "level = N " and " AND
                // featuretype", so it must be empty or valid SQL at that spot. Five feature types
                // configured in MapSettings are then excluded through NOT IN. For level 2 the
                // query reads: WHERE level = 2 <extra> AND featuretype NOT IN (a,b,c,d,e).
                Cursor cursor = db.rawQuery("SELECT " + StringUtil.arrayToString(
                                PolygonDataTable.DomainObjectCursor.COL, ",")
                                + " FROM polygons WHERE level"
                                + " = " + level + " "
                                + VenueApp.getAppContext().getString(R.string.additional_condition_for_level_selection)
                                + " AND featuretype"
                                + " NOT IN ("
                                + mapSettings.FACILITY_EXTRA_FEATURE_TYPE
                                + "," + mapSettings.FACILITY_HALL_FEATURE_TYPE
                                + "," + mapSettings.CUSTOM_LABEL_FEATURE_TYPE
                                + "," + mapSettings.MAP_BACKGROUND_POLYGON
                                + "," + mapSettings.FACILITY_TOP_FEATURE_TYPE + ")"
                        , null);

                if (cursor == null) {
                    Logs.e(TAG, "Floor " + level + " polygon list is empty");
                } else {
                    byte[] mTessBytes;
                    byte[] mBytes;

                    try {
                    while (cursor.moveToNext()) {
                        PolygonData polygonData = new PolygonData();

                        // geom_tess holds the tessellated polygon, geom its border
                        mTessBytes = cursor.getBlob(PolygonDataTable.DomainObjectCursor.IDX.
                                get("geom_tess"));
                        mBytes = cursor.getBlob(PolygonDataTable.DomainObjectCursor.IDX.
                                get("geom"));
                        try {
                            Geometry geomTess = reader.read(mTessBytes);
                            Geometry geom = reader.read(mBytes);
                            // Unlike the base loader, the real floor level is passed here.
                            boolean isSuccessful = polygonData.setValuesFromCursor(cursor, geomTess, geom, level);

                            if (isSuccessful) {
                                polygonDataMap.put(polygonData.polygonGeoID, polygonData);
                            }

                        } catch (ParseException e) {
                            Logs.e(TAG, e.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                }

                Logs.i(TAG, "Floor " + level + " has " + polygonDataMap.size() + " Polygons");
                // The floor's polygon map is replaced, not merged.
                mapData.setPolygonDataMap(polygonDataMap);
                mapData.setFloorNumber(level);
            }
        } catch (SQLiteException e) {
            Logs.e(e.toString());
        }

    }

    /**
     * Get distinctive levels where to given by database.
     * @see PoiDataQueries
     * @param db Reference to database.
     * @return list contains the defined floors.
     * */
    public static Map<Integer, MapFloorData> getDistinctLevels(ISQLiteDatabase db) {
        // Returns one empty MapFloorData per distinct non-null level. The map is empty when db
        // is null or the query finds no levels.
        Map<Integer, MapFloorData> floorsMap = new HashMap<Integer, MapFloorData>();
        Cursor cursor;

        if (db == null) {
            Logs.e("PolygonDataQueries", "DB IS NULL...");
            return floorsMap;
        }

        // DISTINCT returns each non-null level once, under the alias level.
        cursor = db.rawQuery("SELECT DISTINCT level"
        + " as level "
                + "FROM polygons WHERE level"
                + " IS NOT NULL",
                null);

        if (cursor == null) {
            Logs.d(TAG, "getDistinctLevels is empty");
        } else {
            Logs.d(TAG, "Numbers of floors : " + cursor.getCount());

            while (cursor.moveToNext()) {
                // The column index comes from PolygonDataTable.getDistinctLevelsCursor.IDX, and
                // the value is read as an int.
                int level = cursor.getInt(PolygonDataTable.getDistinctLevelsCursor.IDX.get(
                        "level"));

                Logs.i(TAG, "Floor : " + level);

                // Each entry starts empty, and the floor loaders fill it later.
                floorsMap.put(level, new MapFloorData());
            }
            cursor.close();
        }

        return floorsMap;
    }
}
