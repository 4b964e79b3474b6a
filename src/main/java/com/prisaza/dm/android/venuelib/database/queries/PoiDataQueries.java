/*
 * Turns rows of the map_items table into PoiData objects, or returns raw cursors over that table
 * for callers to read and close. The loading methods create one PoiData per row, fill it with
 * setValuesFromCursor and close their cursor. They either return the objects as a map or list, or
 * store them in the MapFloorData entries of the shared VenueApp.mapByFloor. getPoiDataByFloors
 * fills only floors that are already keys in that map, so those entries must exist before it runs.
 * setPoiCoordinatesByGeoID reads polygon bounds from the map database, while the other loaders use
 * the content database.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.graphics.PointF;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.adapters.MapAdapter;
import com.prisaza.dm.android.venuelib.database.schema.PoiDataTable;
import com.prisaza.dm.android.venuelib.database.schema.PolygonDataTable;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PoiDataQueries {

    // TODO Refactore the method or delete -> return a list instead of an map
    public static Map<Long,PoiData> getGeoIdToPoiDataMap() {
        // Reads every map_items row from the content database and keys each PoiData by its geo id.
        // A later row with the same geo id replaces an earlier one, and a null cursor yields an
        // empty map.
        Cursor cursor = CursorListQueries.fetchAll(
                ContentAdapter.getDB(),
                "map_items",
                PoiDataTable.DomainObjectCursor.COL);
        Map<Long,PoiData> poiDataMap = new HashMap<Long, PoiData>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PoiData poiData = new PoiData();
                poiData.setValuesFromCursor(cursor);
                poiDataMap.put(poiData.getGeoID(),poiData);
            }
            cursor.close();
        }

        return poiDataMap;
    }

    /**
     * Select min and max coordinates from wherever a POIs exists.
     * @param db reference to database.
     * @return cursor to fetch rows
     */
    public static Cursor getMinMaxCoordinatesFromPoiData(ISQLiteDatabase db) {
       // This is an aggregate with no GROUP BY, so it always returns exactly one row. SQLite's min
       // and max skip NULLs, and on an empty table every column of that row is NULL.
       return VenueStatements.rawQuery(db,
               "SELECT min(minx) as minx, min(miny) as miny, max(maxx) as maxx, max(maxy) as maxy FROM map_items",
               null);
    }


    /****
     * A query to get the poi which are in surrounding of the current location
     * @param db reference to database.
     * @param posX a float value of the x position
     * @param posY  a float value of the y position
     * @param scaleRatio a float a ratio which should be used as a radius to search in
     * @return  a cursor of surrounded poi vicinity
     */
    public static Cursor getPoiNearBy(ISQLiteDatabase db,float posX, float posY, float scaleRatio) {
        // The search area is a square, not a circle, because scaleRatio is added to and subtracted
        // from each axis separately. BETWEEN includes both bounds, and only rows whose featuretype
        // is '7' qualify.
        String query = "SELECT map_items.geo_id,map_items.featuresubtype,map_items.featuretype,map_items.x,map_items.y FROM map_items WHERE y between ? AND ? AND x between ? AND ? AND map_items.featuretype = '7'";
        Logs.i("Query", query);

        // The order must match the placeholders: y low, y high, x low, x high. For example, posX
        // 100, posY 50 and scaleRatio 10 give "40.0", "60.0", "90.0", "110.0".
        String[] args = new String[]{
                String.valueOf(posY - scaleRatio),
                String.valueOf(posY + scaleRatio),
                String.valueOf(posX - scaleRatio),
                String.valueOf(posX + scaleRatio)
        };

        return VenueStatements.rawQuery(db, query, args);
    }


    /**
     * For each level that is already a key in VenueApp.mapByFloor, queries map_items by its floor
     * column. The floor's POI map is then replaced with the rows found, and its floor number is
     * set.
     */
    public static void getPoiDataByFloors(ISQLiteDatabase db) {
        Map<Integer, MapFloorData> floorsMap = VenueApp.mapByFloor;

        MapFloorData mapData;

        Set<Integer> set = floorsMap.keySet();
        for (Integer level : set) {
            mapData = floorsMap.get(level);
            // A fresh map is made for each floor, so a floor whose cursor is null still gets an
            // empty map and does not keep its earlier POIs.
            Map<Long, PoiData> poiDataMap = new HashMap<Long, PoiData>();

            Cursor cursor = CursorListQueries.getAllBySelection(
                    db,
                    "map_items",
                    PoiDataTable.DomainObjectCursor.COL,
                    "floor",
                    String.valueOf(level),
                    "featuretype");

            if (cursor == null) {
                Logs.e(PoiDataQueries.class.getName(), "Floor " + level + " poi cursor is empty");
            } else {
                while (cursor.moveToNext()) {
                    PoiData poiData = new PoiData();
                    poiData.setValuesFromCursor(cursor);
                    poiDataMap.put(poiData.getGeoID(), poiData);
                }
                cursor.close();
            }

            Logs.i(PoiDataQueries.class.getName(), "Floor " + level + " has " + poiDataMap.size() + " Pois");
            mapData.setPoiDataMap(poiDataMap);
            mapData.setFloorNumber(level);
        }
    }


    /**
     * Sets the coordinate of poiData from the polygons row with the same geo id in the map
     * database. The polygon's minimum x/y corner is converted to pixel coordinates. If several
     * rows match, the last one wins; if none match, the coordinate is left unchanged.
     */
    public static void setPoiCoordinatesByGeoID(PoiData poiData) {
        String[] args = new String[] {
                String.valueOf(poiData.getGeoID())
        };

        Cursor coordinateCursor = VenueStatements.rawQuery(
                MapAdapter.getDB(),
                "SELECT  polygons.a_minX,polygons.a_minY,polygons.a_maxX,polygons.a_maxY FROM polygons WHERE polygons.geo_id = ? ",
                args);

        if (coordinateCursor != null) {
            double minX, minY;

            while (coordinateCursor.moveToNext()) {

                // A new PointF is made for each row and filled with PointF.set, so the stored
                // coordinate is a separate object from the helper's result.
                PointF coord = new PointF();

                // The indexes come from PolygonDataTable.getPolyCoordinateByIDCursor.IDX and not
                // from this cursor, so they must match the column order of the SELECT above.
                minX = coordinateCursor.getDouble(PolygonDataTable.getPolyCoordinateByIDCursor.IDX.get("a_minX"));
                minY = coordinateCursor.getDouble(PolygonDataTable.getPolyCoordinateByIDCursor.IDX.get("a_minY"));

                PointF pixelCoord = MapDataHelper.createPixelCoordinate(minX, minY);
                coord.set(pixelCoord);
                poiData.setCoordinate(coord);
            }
            coordinateCursor.close();
        }
    }


    /**
     * Loads the base POIs, meaning map_items rows with no floor, from the content database into a
     * list in cursor order. A null cursor gives an empty list.
     */
    public static List<PoiData> getBasePoi() {
        List<PoiData> poiDatas = new ArrayList<PoiData>();
        VenueApp.getMapSettings();

        Cursor cursor = getAllBasePoisCursor(ContentAdapter.getDB());

        if (cursor == null) {
            Logs.e(PoiDataQueries.class.getName(), "Base Poi cursor list is empty");
        } else {
            Logs.d(PoiDataQueries.class.getName(), "Base Poi cursor size :" + cursor.getCount());
            while (cursor.moveToNext()) {
                PoiData poiData = new PoiData();
                poiData.setValuesFromCursor(cursor);
                poiDatas.add(poiData);
            }
            cursor.close();
        }
        return poiDatas;
    }

    /**
     * Selects the PoiDataTable columns for rows whose floor IS NULL. The caller owns the returned
     * cursor and must close it.
     */
    public static Cursor getAllBasePoisCursor(ISQLiteDatabase db) {
        return db.rawQuery(
                "SELECT " + StringUtil.arrayToString(PoiDataTable.DomainObjectCursor.COL, ",")
                        + " FROM map_items WHERE floor IS NULL " , null);
    }

    /**
     * Looks up the map item of the facility whose poi_legacyid matches the given direct link.
     * @param db a database reference.
     * @param poiLegacyId the poi_legacyid of the facility
     * @return a cursor with the location information about the current poi_legacyid.
     * */

    public static Cursor getPoiByDirectLink(ISQLiteDatabase db,String poiLegacyId) {
        String[] cols = {
                "id",
                "geo_id",
                "label_detail",
                "label",
                "floor",
                "x",
                "y"
        };

       String PoiTable = "map_items";

        String SELECT =
                "SELECT "
                        + StringUtil.arrayToString(cols,",")
                        + " FROM " +
                        PoiTable ;
        // The scalar subquery turns the legacy id into a facility ID. If no facility matches, it
        // yields NULL and no row comes back; if several match, SQLite uses the first row it finds.
        String WHERE =
                " WHERE id=(SELECT ID FROM facilities WHERE poi_legacyid=?)";

        String QUERY = SELECT + WHERE;

        // String.valueOf on a null poiLegacyId produces the text "null", and that text is what
        // gets bound.
        return db.rawQuery(QUERY, new String[]{String.valueOf(poiLegacyId)});
    }

}
