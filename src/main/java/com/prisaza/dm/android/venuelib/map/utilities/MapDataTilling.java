/*
 * Splits each floor's map area into a square grid of tiles in pixel space and builds a four-corner
 * vertex buffer for each tile. Each polygon and POI that touches a tile is assigned to that tile's
 * draw lists. initializeMapData walks every floor in VenueApp.mapByFloor and stores the result of
 * createMapTiles on it, while createBaseTiles builds a single tile for the base map and publishes
 * it as VenueApp.mapBase. generateTextures and generateBaseTextures then turn POIs into label and
 * icon textures, split into overview (main) and detail lists by their styling. Polygon-to-tile
 * tests go through polygonIntersectsViewport, and MapTillingTask runs MapService.refreshTiles off
 * the UI thread while flagging the service as running.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.Config;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.MapBaseData;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.MapGrids;
import com.prisaza.dm.android.venuelib.map.model.MapIconTexture;
import com.prisaza.dm.android.venuelib.map.model.MapLabelTexture;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;
import com.prisaza.dm.android.venuelib.map.styling.GenericStyling;
import com.prisaza.dm.android.venuelib.map.styling.MapPolygonStyling;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods, so all state it reads or writes lives in VenueApp, MapService and the
 * data objects passed in.
 */
public class MapDataTilling {

    private static final String TAG = "MapDataTilling";




    /**
     * Calls maptilling method for every loaded floor.
     * Restarts the map service if the floor data is not available.
     */
    public static void initializeMapData(){
        // Only the assignment sits outside the try, so a null map or a null floor entry turns into
        // a NullPointerException that is caught below.
        Map<Integer, MapFloorData> mapData = VenueApp.mapByFloor;
        try {
            Set<Integer> keys = mapData.keySet();
            for (Integer i : keys) {
                MapFloorData mapDataHolder = mapData.get( i );
                // Each floor's previous grid is replaced wholesale by a freshly built one.
                mapDataHolder.setMapGrid( createMapTiles( mapDataHolder ) );
            }
        } catch (NullPointerException e) {
            // Stopping before starting means the start reaches a newly created service instead of
            // being delivered to a running one.
            Intent i = new Intent(CommonApp.getAppContext(), MapService.class);
            CommonApp.getAppContext().stopService(i);
            CommonApp.getAppContext().startService(i);
        }

    }

    /**
     * Devides map by gridsize and creates floor grids
     * Adds every polygon/poi inside a grid to its lists
     *
     * @param mapDataHolder - map data which is used to define grids
     * @return a list of maptiles for rendering
     */
    public static List<MapGrids> createMapTiles(MapFloorData mapDataHolder) {
        List<MapGrids> tiles = new LinkedList<>();
        MapSettings defaultSettings = VenueApp.getMapSettings();
        Config skinConfig = VenueApp.getConfig();
        SparseArray<MapPolygonStyling> polygonStyling = skinConfig.getPolyStyling();
        PointF minBoundaryCoordinate;
        PointF maxBoundaryCoordinate;

        // Running tile counter used to build unique node IDs such as Node0, Node1 and so on.
        int squareCountID = 0;
        minBoundaryCoordinate = new PointF();
        // The settings bounds are projected to pixels. maxBoundaryCoordinate is only read once for
        // the size and is then reused as the moving max corner of each tile.
        minBoundaryCoordinate.set(MapDataHelper.createPixelCoordinate(defaultSettings.minLatitude, defaultSettings.minLongitude));
        maxBoundaryCoordinate = new PointF();
        maxBoundaryCoordinate.set(MapDataHelper.createPixelCoordinate(defaultSettings.maxLatitude, defaultSettings.maxLongitude));

        // minBoundaryCoordinate.y advances row by row in the inner loop, so the bottom edge is
        // saved here to restart every column from it.
        float definedMin = minBoundaryCoordinate.y;  // for loops to reset
        // Absolute values keep the tile size positive; tiles are then laid out from the min corner
        // towards increasing x and y.
        float mapWidth = Math.abs(maxBoundaryCoordinate.x - minBoundaryCoordinate.x);
        float mapHeight = Math.abs(maxBoundaryCoordinate.y - minBoundaryCoordinate.y);
        // Example: a width of 1000 px with gridSize 4 gives tiles 250 px wide, and 4 x 4 = 16
        // tiles overall.
        float segmentedMapWidth = mapWidth / defaultSettings.gridSize;
        float segmentedMapHeight = mapHeight / defaultSettings.gridSize;

        // Columns are the outer loop and rows the inner one, so tile number = x * gridSize + y;
        // with gridSize 4, column 1 and row 2 becomes Node6.
        for (int x = 0; x < defaultSettings.gridSize; x++) {
            // The right edge of every tile in this column is fixed once per column.
            maxBoundaryCoordinate.x = minBoundaryCoordinate.x + segmentedMapWidth;

            for (int y = 0; y < defaultSettings.gridSize; y++) {
                MapGrids nodeSquare = new MapGrids();

                // The top edge of this tile is one segment above the current bottom edge.
                maxBoundaryCoordinate.y = minBoundaryCoordinate.y + segmentedMapHeight;

                // A polygon may end up in both the main and hall lists, so these lists can share
                // entries.
                List<PolygonData> mainPolygons = new ArrayList<>();
                List<PolygonData> boothPolygons = new ArrayList<>();
                List<PolygonData> hallPolygons = new ArrayList<>();
                List<PoiData> pois = new ArrayList<>();

                // Every polygon of the floor is tested against every tile, so the work grows with
                // tiles times polygons, and a polygon spanning several tiles is added to each of
                // them.
                Set<Long> polykeys = mapDataHolder.getPolygonDataMap().keySet();
                Iterator<Long> itPoly = polykeys.iterator();
                while (itPoly.hasNext()) {
                    Long currentKey = itPoly.next();
                    PolygonData currentPolygon = mapDataHolder.getPolygonDataMap().get( currentKey );
                    if (polygonIntersectsViewport( currentPolygon, minBoundaryCoordinate, maxBoundaryCoordinate )) {
                        try{
                            // Styling is looked up by feature type and then by subtype; if either
                            // level is missing, the polygon is logged and left out of all lists
                            // for this tile.
                            if(polygonStyling.get( currentPolygon.polygonFeatureType ) != null &&
                                    polygonStyling.get( currentPolygon.polygonFeatureType ).getStyle().get( currentPolygon.polygonFeatureSubType ) != null){
                                PolygonStyling styling = (PolygonStyling) polygonStyling.get( currentPolygon.polygonFeatureType ).getStyle().get( currentPolygon.polygonFeatureSubType );
                                // With ALWAYS, ordinary polygons go to both hall and main, while
                                // booth and event polygons go only to booth. With DETAILVIEW,
                                // ordinary polygons go to hall only. With OVERVIEW, any type goes
                                // to main only. Any other level adds nothing.
                                if (styling.levelToDraw==MapConstants.DRAW_MODE_ALWAYS) {
                                    if(currentPolygon.polygonFeatureType != defaultSettings.BOOTH_FEATURE_TYPE && currentPolygon.polygonFeatureType != defaultSettings.EVENT_FEATURE_TYPE) {
                                        hallPolygons.add( currentPolygon );
                                        mainPolygons.add( currentPolygon );
                                    } else
                                        boothPolygons.add( currentPolygon );
                                } else if (styling.levelToDraw==MapConstants.DRAW_MODE_DETAILVIEW) {
                                    if(currentPolygon.polygonFeatureType != defaultSettings.BOOTH_FEATURE_TYPE && currentPolygon.polygonFeatureType != defaultSettings.EVENT_FEATURE_TYPE)
                                        hallPolygons.add( currentPolygon );
                                    else
                                        boothPolygons.add( currentPolygon );
                                } else if (styling.levelToDraw==MapConstants.DRAW_MODE_OVERVIEW) {
                                    mainPolygons.add( currentPolygon );
                                }
                            } else {
                                Logs.e("No polyStyling for : "+currentPolygon.polygonFeatureType+" "+currentPolygon.polygonFeatureSubType);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            Logs.e("No polyStyling for : "+currentPolygon.polygonFeatureType+" "+currentPolygon.polygonFeatureSubType);
                        }
                    }
                }

                // The polygon iterator variable is reused for the POI keys.
                Set<Long> poikeys = mapDataHolder.getPoiDataMap().keySet();
                itPoly = poikeys.iterator();
                while (itPoly.hasNext()) {
                    Long currentKey = itPoly.next();
                    PoiData currentPoi = mapDataHolder.getPoiDataMap().get( currentKey );
                    PointF tileMinBoudnryCoordinate = new PointF();
                    PointF tileMaxBoudnryCoordinate = new PointF();
                    // The tile is widened by 10 px on every side, so a POI near an edge lands in
                    // both neighbouring tiles. Example: for a tile spanning 0–250, a POI at x =
                    // 255 falls inside -10–260 here and also inside 240–510 for the next tile.
                    tileMinBoudnryCoordinate.x = minBoundaryCoordinate.x - 10;
                    tileMinBoudnryCoordinate.y = minBoundaryCoordinate.y - 10;
                    tileMaxBoudnryCoordinate.x = maxBoundaryCoordinate.x + 10;
                    tileMaxBoudnryCoordinate.y = maxBoundaryCoordinate.y + 10;
                    if(RectangleOperations.checkPointInRectangle( tileMinBoudnryCoordinate, tileMaxBoudnryCoordinate, currentPoi.getCoordinate()))
                        pois.add( currentPoi );
                }

                // 4 corners x 3 floats x 4 bytes = 48 bytes; direct allocation in native byte
                // order lets the floats be handed to native code as they are.
                ByteBuffer vbb = ByteBuffer.allocateDirect( 12 * 4 );
                vbb.order( ByteOrder.nativeOrder() );
                FloatBuffer vertexBuffer = vbb.asFloatBuffer();
                // Corner order is (minX, maxY), (minX, minY), (maxX, minY), (maxX, maxY), all with
                // z = 0.
                vertexBuffer.put( new float[]{

                        // four corners of the tile
                        minBoundaryCoordinate.x, maxBoundaryCoordinate.y, 0.0f,
                        minBoundaryCoordinate.x, minBoundaryCoordinate.y, 0.0f,
                        maxBoundaryCoordinate.x, minBoundaryCoordinate.y, 0.0f,
                        maxBoundaryCoordinate.x, maxBoundaryCoordinate.y, 0.0f
                } );
                // put leaves the position at 12, so it is rewound for readers to start at the
                // first vertex.
                vertexBuffer.position( 0 );

                nodeSquare.setNodeID( "Node" + squareCountID );
                nodeSquare.setMinBoundX( minBoundaryCoordinate.x );

                nodeSquare.setMinBoundY( minBoundaryCoordinate.y );
                nodeSquare.setMaxBoundX( maxBoundaryCoordinate.x );
                nodeSquare.setMaxBoundY( maxBoundaryCoordinate.y );

                // The lists are assigned as they are, so the tile owns these exact list objects.
                nodeSquare.mainPolygons = mainPolygons;
                nodeSquare.boothPolygons = boothPolygons;
                nodeSquare.hallPolygons = hallPolygons;

                nodeSquare.pois = pois;
                nodeSquare.setNodeVertexBuffer( vertexBuffer );

                // The next row starts at this tile's top edge.
                minBoundaryCoordinate.y = maxBoundaryCoordinate.y;

                squareCountID++;

                tiles.add( nodeSquare );

            }
            // For the next column, y returns to the bottom edge and x moves to this column's right
            // edge.
            minBoundaryCoordinate.y = definedMin;     // reset y boundaries to min
            minBoundaryCoordinate.x = maxBoundaryCoordinate.x;
        }


        return tiles;
    }

    /**
     * Uses the same layout as createMapTiles but with a single tile covering the whole bounds.
     * Every base polygon intersecting those bounds goes to the main list, and the result is
     * published as VenueApp.mapBase, which generateBaseTextures reads afterwards.
     */
    public static void createBaseTiles(MapBaseData mapbase) {
        List<MapGrids> tiles = new LinkedList<>();
        MapSettings defaultSettings = VenueApp.getMapSettings();
        PointF minBoundaryCoordinate;
        PointF maxBoundaryCoordinate;

        int squareCountID = 0;
        minBoundaryCoordinate = new PointF();
        minBoundaryCoordinate.set(MapDataHelper.createPixelCoordinate(defaultSettings.minLatitude, defaultSettings.minLongitude));
        maxBoundaryCoordinate = new PointF();
        maxBoundaryCoordinate.set(MapDataHelper.createPixelCoordinate(defaultSettings.maxLatitude, defaultSettings.maxLongitude));

        float definedMin = minBoundaryCoordinate.y;  // for loops to reset
        float mapWidth = Math.abs(maxBoundaryCoordinate.x - minBoundaryCoordinate.x);
        float mapHeight = Math.abs(maxBoundaryCoordinate.y - minBoundaryCoordinate.y);

        // Dividing by 1, and looping once in each direction below, yields exactly one tile, Node0,
        // spanning the full map.
        float segmentedMapWidth = mapWidth / 1;
        float segmentedMapHeight = mapHeight / 1;

        for (int x = 0; x < 1; x++) {
            maxBoundaryCoordinate.x = minBoundaryCoordinate.x + segmentedMapWidth;

            for (int y = 0; y < 1; y++) {
                MapGrids nodeSquare = new MapGrids();

                maxBoundaryCoordinate.y = minBoundaryCoordinate.y + segmentedMapHeight;

                List<PolygonData> mainPolygons = new ArrayList<>();
                Set<Long> polykeys = mapbase.getPolygonDataMap().keySet();
                Logs.e("MapDataTilling", "Base Size : " + mapbase.getPolygonDataMap().size());
                for (Long currentKey : polykeys) {

                    PolygonData currentPolygon = mapbase.getPolygonDataMap().get( currentKey );

                    // A failing intersection test only skips that polygon after its stack trace is
                    // printed.
                    try {
                        if (polygonIntersectsViewport( currentPolygon, minBoundaryCoordinate, maxBoundaryCoordinate )) {
                            mainPolygons.add( currentPolygon );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                ByteBuffer vbb = ByteBuffer.allocateDirect( 12 * 4 );
                vbb.order( ByteOrder.nativeOrder() );
                FloatBuffer vertexBuffer = vbb.asFloatBuffer();
                vertexBuffer.put( new float[]{

                        // four corners of the tile
                        minBoundaryCoordinate.x, maxBoundaryCoordinate.y, 0.0f,
                        minBoundaryCoordinate.x, minBoundaryCoordinate.y, 0.0f,
                        maxBoundaryCoordinate.x, minBoundaryCoordinate.y, 0.0f,
                        maxBoundaryCoordinate.x, maxBoundaryCoordinate.y, 0.0f
                } );
                vertexBuffer.position( 0 );

                nodeSquare.setNodeID( "Node" + squareCountID );
                nodeSquare.setMinBoundX( minBoundaryCoordinate.x );

                nodeSquare.setMinBoundY( minBoundaryCoordinate.y );
                nodeSquare.setMaxBoundX( maxBoundaryCoordinate.x );
                nodeSquare.setMaxBoundY( maxBoundaryCoordinate.y );

                nodeSquare.mainPolygons = mainPolygons;

                nodeSquare.setNodeVertexBuffer( vertexBuffer );

                minBoundaryCoordinate.y = maxBoundaryCoordinate.y;

                squareCountID++;

                tiles.add( nodeSquare );

            }
        }

        minBoundaryCoordinate.y = definedMin;     // reset y boundaries to min
        minBoundaryCoordinate.x = maxBoundaryCoordinate.x;

        mapbase.setMapGrid( tiles );

        // Publishing the base data here makes it visible to everything that reads
        // VenueApp.mapBase.
        VenueApp.mapBase = mapbase;
    }

    /**
     * Builds label and icon textures for one tile's POIs. hasLabel 3 adds the label to both lists,
     * 2 to detail only, 1 to main only and 0 adds no label. Icons are sorted by levelToDraw the
     * same way polygons are.
     */
    public static void generateTextures(MapGrids grid, MapDataHolder mapDataHolder) {
        List<PoiData> linkedPois = new ArrayList<>( grid.pois );
        List<MapLabelTexture> mainLabels = new ArrayList<>();
        List<MapIconTexture> mainIcons = new ArrayList<>();
        List<MapLabelTexture> detailLabels = new ArrayList<>();
        List<MapIconTexture> detailIcons = new ArrayList<>();

            // Iterates a copy of grid.pois by index, so reassigning the tile's own POI list does
            // not affect this loop.
            for (int x=0;x< linkedPois.size(); x++) {

                PoiData pl = linkedPois.get(x);
                try {
                    // A null styling is logged and the POI gets no textures.
                    GenericStyling styling = mapDataHolder.getGenericStyling(pl.getFeatureType(),pl.getFeatureSubType());
                    if(styling!=null){
                        if (styling.hasLabel!=0){
                            // When hasLabel is 3, one texture object is shared by both lists
                            // rather than created twice.
                            MapLabelTexture ml = new MapLabelTexture( pl, mapDataHolder);
                        if (styling.hasLabel==3) {
                            detailLabels.add( ml );
                            mainLabels.add( ml );
                        }else if (styling.hasLabel==2) {
                            detailLabels.add( ml );
                        } else if (styling.hasLabel==1) {
                            mainLabels.add( ml );
                        }
                        }
                        if(styling.hasIcon) {
                            MapIconTexture mi = new MapIconTexture( pl, mapDataHolder );
                            if (styling.levelToDraw==MapConstants.DRAW_MODE_ALWAYS) {
                                detailIcons.add(mi);
                                mainIcons.add(mi);
                            } else if (styling.levelToDraw==MapConstants.DRAW_MODE_DETAILVIEW) {
                                detailIcons.add(mi);
                            } else if (styling.levelToDraw==MapConstants.DRAW_MODE_OVERVIEW) {
                                mainIcons.add(mi);
                            }
                        }


                    }else{
                        Logs.e("MapDataTilling","No styling found for : "+pl.getFeatureType()+" "+pl.getFeatureSubType());
                    }

                }catch (Exception e){
                    Logs.e( e.getMessage() );
                } catch (OutOfMemoryError oomE){
                    Logs.e( oomE.getMessage() );
                    break;
                }
            }

        // The tile's previous texture lists are replaced wholesale.
        grid.mainIcons = mainIcons;
        grid.mainLabels = mainLabels;
        grid.detailIcons = detailIcons;
        grid.detailLabels = detailLabels;

    }

    /**
     * Does the same label and icon split for the base map's POIs. Here a missing styling surfaces
     * as an exception, which is logged and skips that POI, and createBaseTiles must already have
     * set VenueApp.mapBase.
     */
    public static void generateBaseTextures(MapDataHolder mapDataHolder){
        List<PoiData> linkedPois = new ArrayList<>(VenueApp.mapBase.getPoiDataMap());
        List<MapLabelTexture> mainLabels = new ArrayList<>();
        List<MapIconTexture> mainIcons = new ArrayList<>();
        List<MapLabelTexture> detailLabels = new ArrayList<>();
        List<MapIconTexture> detailIcons = new ArrayList<>();

        for (int x=0;x< linkedPois.size(); x++) {
            try{
                PoiData pl = linkedPois.get(x);

                GenericStyling styling = mapDataHolder.getGenericStyling(pl.getFeatureType(),pl.getFeatureSubType());
                if (styling.hasLabel!=0){
                    MapLabelTexture ml = new MapLabelTexture( pl, mapDataHolder);
                    if (styling.hasLabel==3) {
                        detailLabels.add( ml );
                        mainLabels.add( ml );
                    }else if (styling.hasLabel==2) {
                        detailLabels.add( ml );
                    } else if (styling.hasLabel==1) {
                        mainLabels.add( ml );
                    }
                }
                if(styling.hasIcon) {
                    MapIconTexture mi = new MapIconTexture( pl, mapDataHolder );
                    if (styling.levelToDraw==MapConstants.DRAW_MODE_ALWAYS) {
                        detailIcons.add(mi);
                        mainIcons.add(mi);
                    } else if (styling.levelToDraw==MapConstants.DRAW_MODE_DETAILVIEW) {
                        detailIcons.add(mi);
                    } else if (styling.levelToDraw==MapConstants.DRAW_MODE_OVERVIEW) {
                        mainIcons.add(mi);
                    }
                }
            }catch (Exception e){
                Logs.e( e.getMessage() );
            }catch (OutOfMemoryError oomE){
                Logs.e( oomE.getMessage() );
                // Returning here keeps whatever lists were stored on the base map after the last
                // completed POI.
                return;
            }

            // The main lists are stored after each POI, so the base map always holds everything
            // processed up to that point.
            VenueApp.mapBase.setIcons( mainIcons);
            VenueApp.mapBase.setLabels( mainLabels );
        }

    }




    /**
     * @param geometryWrapper  a geometry wrapper which stores the polygon entity from the database
     * @param tileBoundryMinPx the minimum corner of the square in pixels
     * @param tileBoundryMaxPx the maximum corner of the square in pixels
     * @return true if the geometry is anywhere inside the defined tilling square
     */

    public static boolean polygonIntersectsViewport(PolygonData geometryWrapper, PointF tileBoundryMinPx, PointF tileBoundryMaxPx) {
        Coordinate squareMinCoordinate;
        Coordinate squareMaxMinCoordinate;
        Coordinate squareMaxCoordinate;
        Coordinate squreMinMaxCoordinate;

        /** Corners of the square in world coordinates **/
        squareMinCoordinate = MapDataHelper.pointFToCoordinate( MapDataHelper.createWorldCoordinate( tileBoundryMinPx.x, tileBoundryMinPx.y ) );
        // The four corners go min/min, min/max, max/max, max/min, which traces the square's
        // outline in order.
        squareMaxMinCoordinate = MapDataHelper.pointFToCoordinate( MapDataHelper.createWorldCoordinate( tileBoundryMinPx.x, tileBoundryMaxPx.y ) );
        squareMaxCoordinate = MapDataHelper.pointFToCoordinate( MapDataHelper.createWorldCoordinate( tileBoundryMaxPx.x, tileBoundryMaxPx.y ) );
        squreMinMaxCoordinate = MapDataHelper.pointFToCoordinate( MapDataHelper.createWorldCoordinate( tileBoundryMaxPx.x, tileBoundryMinPx.y ) );

        /** Put the coordinates into an array, closing the ring **/
        Coordinate[] c = new Coordinate[5];
        c[0] = squareMinCoordinate;
        c[1] = squareMaxMinCoordinate;
        c[2] = squareMaxCoordinate;
        c[3] = squreMinMaxCoordinate;
        c[4] = squareMinCoordinate;

        /** Create a linear ring from the coordinate array **/
        LinearRing ring = new GeometryFactory().createLinearRing( c );

        // Passing null for the holes gives a plain square with no holes.
        Polygon poly = new Polygon( ring, null, new GeometryFactory() );
        /**
         * Check if the geometry intersects or is contained within
         */
        return geometryWrapper.polygonGeometry.intersects( poly );
    }

    /**
     * Refreshes the tiles on a background thread and keeps MapService.mapServiceRunning true while
     * the work is in progress.
     */
    public static class MapTillingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread after doInBackground returns, clearing the running flag.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            MapService.mapServiceRunning = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The flag is set on the worker thread before the refresh starts and is cleared only
            // in onPostExecute.
            MapService.mapServiceRunning = true;
            MapService.refreshTiles();
            return null;
        }
    }
}
