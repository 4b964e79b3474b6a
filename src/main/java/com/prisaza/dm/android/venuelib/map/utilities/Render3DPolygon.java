/*
 * Draws venue floor polygons through OpenGL ES 1.1 and tests touch points against them.
 * renderPolygon draws the first base grid's main polygons, then the current floor's grid cells
 * whose bounds overlap the screen, choosing hall and booth polygons in detail view or main
 * polygons in overview; each goes through drawPolygon, which filters by styling.
 * checkPolygonOfThePoint and getTouchedPolyName run an even-odd ray test over the current floor's
 * polygons, and a clickable hit stores its geo ID in the shared MapDataHolder. drawHighlight then
 * redraws that stored polygon in the highlight style, so a selection must be stored before it can
 * be highlighted.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES11;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.MapGrids;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Render3DPolygon {

    public static final String TAG = Render3DPolygon.class.getSimpleName();

    /**
     * Shared source of the current view, mode, floor, touched point, selected polygon ID and
     * styling lookup; all methods here read or write it.
     */
    private MapDataHolder mapDataHolder;

    public Render3DPolygon(MapDataHolder mapDataHolder, Context context) {
        this.mapDataHolder = mapDataHolder;
    }

    /**
     * Draws one polygon only if its styling exists, is visible, targets the current view (or
     * DRAW_MODE_ALWAYS) and the current mode (or MAP_MODE_ALL). Each entry of polygonTextureList
     * is drawn as a filled triangle set, then as a border.
     */
    public void drawPolygon(PolygonData polygonData) {

        try {
            PolygonStyling polygonStyle = mapDataHolder.getPolygonStyling(polygonData.polygonFeatureType, polygonData.polygonFeatureSubType);

            if (polygonStyle != null) {
                if ((polygonStyle.levelToDraw == mapDataHolder.getCurrentMapView() || polygonStyle.levelToDraw == MapConstants.DRAW_MODE_ALWAYS) && polygonStyle.visible) {
                    if (polygonStyle.modeToDraw == mapDataHolder.getCurrentMapMode() || polygonStyle.modeToDraw == MapConstants.MAP_MODE_ALL) {

                        GLES11.glDisable(GLES11.GL_LINE_SMOOTH);
                        GLES11.glDisable(GLES11.GL_TEXTURE_2D);
                        GLES11.glCullFace(GLES11.GL_BACK); // cull the back faces of the polygon
                        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);

                        for (int loopCount = 0; loopCount < polygonData.polygonTextureList.size(); loopCount++) {

                            // Route and both hall-extra feature types get no fill; HALL_EXTRA_ONE
                            // is also skipped by the border test below, so it draws nothing at
                            // all.
                            if (polygonData.polygonFeatureType != mapDataHolder.mapSettings.ROUTES_FEATURE_TYPE)
                                if (polygonData.polygonFeatureType != mapDataHolder.mapSettings.HALL_EXTRA_ONE_FEATURE_TYPE)
                                    if (polygonData.polygonFeatureType != mapDataHolder.mapSettings.HALL_EXTRA_TWO_FEATURE_TYPE) {
                                        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, polygonData.polygonTextureList.get(loopCount).polygonVertexBuffer);
                                        GLES11.glColor4f(polygonStyle.polygonColor[0], polygonStyle.polygonColor[1], polygonStyle.polygonColor[2], polygonStyle.polygonColor[3]);
                                        // Buffers hold three floats per vertex, so the vertex
                                        // count is the float length divided by 3: polyLength 18
                                        // gives 6 vertices, which is 2 triangles.
                                        GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, polygonData.polygonTextureList.get(loopCount).polyLength / 3);
                                    }

                            if (polygonData.polygonFeatureType != mapDataHolder.mapSettings.HALL_EXTRA_ONE_FEATURE_TYPE) {
                                GLES11.glLineWidth(polygonStyle.borderWidth);
                                GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, polygonData.polygonTextureList.get(loopCount).borderVertexBuffer);
                                GLES11.glColor4f(polygonStyle.borderColor[0], polygonStyle.borderColor[1], polygonStyle.borderColor[2], polygonStyle.borderColor[3]);
                                // A line strip does not join the last vertex back to the first, so
                                // the outline closes only where the border buffer repeats its
                                // start point.
                                GLES11.glDrawArrays(GLES11.GL_LINE_STRIP, 0, polygonData.polygonTextureList.get(loopCount).borderLength / 3);
                            }
                        }
                    }
                }
            }
            // Runs after the style checks whether or not anything was drawn, undoing the vertex
            // array enable above.
            GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
        } catch (NullPointerException e) {
            // A null style colour array or vertex buffer lands here; the feature type and subtype
            // are logged, and the polygon is skipped for this frame.
            Logs.e(TAG, e.toString() + "for " + polygonData.polygonFeatureType + " " + polygonData.polygonFeatureSubType);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached, for example, when a colour array has fewer than four entries.
            Logs.e(TAG, e.toString());
        }
    }

    /**
     * Calculate whether the coordinates captured by onTouchEvent are within the given polygon of a floor
     * <p>
     * Returns true if the coordinates are within a clickable polygon, else false
     */
    private boolean PointInPolygon(Point3F touchedPoint, PolygonData mMapData) {

        boolean pointFound = false;
        boolean touched = false;
        // Starting j at the last vertex makes the first edge tested run from the last vertex to
        // the first, which closes the polygon.
        int j = mMapData.polygonVerticeList.size() - 1;

        for (int i = 0; i < mMapData.polygonVerticeList.size(); i++) {
            // The edge counts only if it straddles the horizontal line through the touch (one end
            // strictly below, the other at or above). Horizontal edges therefore never pass, which
            // keeps the division below away from zero.
            if (mMapData.polygonVerticeList.get(i).y < touchedPoint.getY() && mMapData.polygonVerticeList.get(j).y >= touchedPoint.getY() || mMapData.polygonVerticeList.get(j).y < touchedPoint.getY() && mMapData.polygonVerticeList.get(i).y >= touchedPoint.getY()) {
                // Computes the x where the edge crosses that line; a crossing left of the touch
                // means a ray going left hits this edge. For the square
                // (0,0),(10,0),(10,10),(0,10), a touch at (5,5) is crossed only by the edge at
                // x=0, giving one crossing (inside). A touch at (15,5) is crossed by the edges at
                // x=0 and x=10, giving two crossings (outside).
                if (mMapData.polygonVerticeList.get(i).x + (touchedPoint.getY() - mMapData.polygonVerticeList.get(i).y) / (mMapData.polygonVerticeList.get(j).y - mMapData.polygonVerticeList.get(i).y) * (mMapData.polygonVerticeList.get(j).x - mMapData.polygonVerticeList.get(i).x) < touchedPoint.getX()) {

                    // Flips parity on each crossing; an odd count leaves pointFound true.
                    if (!pointFound)
                        pointFound = true;
                    else
                        pointFound = false;

                }
            }
            j = i;
        }

        // A geometric hit still counts only when its styling and the polygon's own clickable flag
        // allow it. A counted hit also stores the polygon's ID in the holder, even when called
        // from getTouchedPolyName.
        if (pointFound) {
            PolygonStyling polygonStyle = mapDataHolder.getPolygonStyling(mMapData.polygonFeatureType, mMapData.polygonFeatureSubType);

            if (polygonStyle != null) {
                // A styling clickable value of 3 accepts the touch in any view; any other value
                // must equal the current map view.
                if (polygonStyle.clickable == 3 || mapDataHolder.getCurrentMapView() == polygonStyle.clickable) {

                    if (mMapData.clickable) {
                        if (mapDataHolder.getPolygonID() != mMapData.polygonGeoID)
                            mapDataHolder.setPolygonID(mMapData.polygonGeoID);
                        touched = true;
                    }

                }
            }
        }

        return touched;
    }

    /**
     * check the polygon, of a floor in which the coordinates fall
     */
    public void checkPolygonOfThePoint() {

        // Tests the current floor's polygons in the map's key order, and the first accepted
        // polygon wins when polygons overlap. Each miss resets both flags, so after the loop they
        // are true only if the loop ended on a hit.
        try {
            MapFloorData mapFloorData = VenueApp.mapByFloor.get(mapDataHolder.getCurrentMapFloor());
            Set<Long> keySet = mapFloorData.getPolygonDataMap().keySet();

            Iterator<Long> itr = keySet.iterator();

            while (itr.hasNext()) {
                Long polygonId = itr.next();
                PolygonData mMapData = mapFloorData.getPolygonDataMap().get(polygonId); // get polygon object using key

                if (PointInPolygon(mapDataHolder.getTouchedPoint(), mMapData)) {
                    mapDataHolder.matchFound = true;
                    mapDataHolder.hightlightPolygon = true;
                    mapDataHolder.setPolygonID(mMapData.polygonGeoID);
                    // Issues GL calls, so this method must run where the GL context is current.
                    drawHighlight();
                    break;
                } else {
                    mapDataHolder.hightlightPolygon = false;
                    mapDataHolder.matchFound = false;
                }
            }
        } catch (NullPointerException e) {
            // If the floor lookup yields null before the loop starts, matchFound and
            // hightlightPolygon keep their previous values.
            Logs.e(TAG, "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the POI stored under the geo ID of the first accepted polygon containing the point.
     * It returns null if no polygon matches, the POI map has no entry, or a null is met along the
     * way. As a side effect it can change the holder's selected polygon ID.
     */
    public PoiData getTouchedPolyName(Point3F touchedPoint) {
        PoiData onTouchPoiData = null;

        try {
            MapFloorData mapFloorData = VenueApp.mapByFloor.get(mapDataHolder.getCurrentMapFloor());

            Set<Long> keySet = mapFloorData.getPolygonDataMap().keySet();

            Iterator<Long> itr = keySet.iterator();

            while (itr.hasNext()) {
                Long polygonId = itr.next();
                PolygonData mMapData = mapFloorData.getPolygonDataMap().get(polygonId); // get polygon object using key

                if (PointInPolygon(touchedPoint, mMapData)) {
                    onTouchPoiData = mapFloorData.getPoiDataMap().get(mMapData.polygonGeoID);
                    break;
                }
            }
        } catch (NullPointerException e) {
            onTouchPoiData = null;
            Logs.e(TAG, "" + e);
            e.printStackTrace();
        }
        return onTouchPoiData;
    }

    /**
     * Highlights the polygon whose ID the holder stores, using the custom-polygon highlight
     * styling; an ID of 0 draws nothing.
     */
    public void drawHighlight() {
        try {
            PolygonStyling polygonStyle = mapDataHolder.getPolygonStyling(mapDataHolder.mapSettings.CUSTOM_POLYGON_FEATURE_TYPE, mapDataHolder.mapSettings.HIGHTLIGHT_SUB_FEATURETYPE);

            if (mapDataHolder.getPolygonID() != 0 && polygonStyle != null) {
                MapFloorData mapFloorData = VenueApp.mapByFloor.get(mapDataHolder.getCurrentMapFloor());
                PolygonData mMapData = mapFloorData.getPolygonDataMap().get(mapDataHolder.getPolygonID()); // get polygon object using key

                if (mMapData != null) {
                    GLES11.glDisable(GLES11.GL_LINE_SMOOTH);
                    GLES11.glDisable(GLES11.GL_TEXTURE_2D);
                    // With blending off, the highlight colour replaces what is beneath it instead
                    // of mixing with it.
                    GLES11.glDisable(GLES11.GL_BLEND);
                    GLES11.glLineWidth(polygonStyle.borderWidth);

                    GLES11.glCullFace(GLES11.GL_BACK); // cull the back faces of the polygon
                    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);


                    for (int loopCount = 0; loopCount < mMapData.polygonTextureList.size(); loopCount++) {

                        // Booths are filled using the highlight's border colour. Every other type
                        // gets an outline drawn as a line loop, which, unlike the strip in
                        // drawPolygon, closes itself.
                        if (mMapData.polygonFeatureType == mapDataHolder.mapSettings.BOOTH_FEATURE_TYPE) {
                            GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, mMapData.polygonTextureList.get(loopCount).polygonVertexBuffer);
                            GLES11.glColor4f(polygonStyle.borderColor[0], polygonStyle.borderColor[1], polygonStyle.borderColor[2], polygonStyle.borderColor[3]);
                            GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, mMapData.polygonTextureList.get(loopCount).polyLength / 3);
                        } else {
                            GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, mMapData.polygonTextureList.get(loopCount).borderVertexBuffer);
                            GLES11.glColor4f(polygonStyle.borderColor[0], polygonStyle.borderColor[1], polygonStyle.borderColor[2], polygonStyle.borderColor[3]);
                            GLES11.glDrawArrays(GLES11.GL_LINE_LOOP, 0, mMapData.polygonTextureList.get(loopCount).borderLength / 3);
                        }
                    }

                    GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                }
            }
        } catch (NullPointerException e) {
            Logs.e(TAG, e.toString());
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            Logs.e(TAG, e.toString());
        }
    }

    /**
     * Draws the base map's first grid without screen culling, then the current floor's visible
     * grid cells on top of it.
     */
    public void renderPolygon() {
        try {
            List<MapGrids> temp = VenueApp.mapBase.getMapGrid();
            if (temp != null) {
                if (!temp.isEmpty()) {
                    for (int loopCount2 = 0; loopCount2 < temp.get(0).mainPolygons.size(); loopCount2++) {
                        drawPolygon(temp.get(0).mainPolygons.get(loopCount2));
                    }
                }
            }
            // If the current floor has no entry, the exception is caught below after the base
            // layer has already been drawn.
            List<MapGrids> myMapGrid = VenueApp.mapByFloor.get(mapDataHolder.getCurrentMapFloor()).getMapGrid();

            PointF screenMinBound = mapDataHolder.getScreenMinBound();
            PointF screenMaxBound = mapDataHolder.getScreenMaxBound();

            // These two points are reused for every grid cell to avoid allocating new ones each
            // frame.
            PointF minBoundry = new PointF();
            PointF maxBoundry = new PointF();

            for (int loopCount1 = 0; loopCount1 < myMapGrid.size(); loopCount1++) {
                minBoundry.x = myMapGrid.get(loopCount1).getMinBoundX();
                minBoundry.y = myMapGrid.get(loopCount1).getMinBoundY();
                maxBoundry.x = myMapGrid.get(loopCount1).getMaxBoundX();
                maxBoundry.y = myMapGrid.get(loopCount1).getMaxBoundY();

                if (RectangleOperations.checkOverlap(screenMinBound, screenMaxBound, minBoundry, maxBoundry)) {
                    if (mapDataHolder.getCurrentMapView() == MapConstants.DRAW_MODE_DETAILVIEW) {
                        // Halls are drawn before booths so that booths paint over the halls they
                        // sit in.
                        List<PolygonData> hallPolygonData = myMapGrid.get(loopCount1).hallPolygons;

                        for (int loopCount2 = 0; loopCount2 < hallPolygonData.size(); loopCount2++) {
                            drawPolygon(hallPolygonData.get(loopCount2));
                        }

                        List<PolygonData> boothPolygonData = myMapGrid.get(loopCount1).boothPolygons;

                        for (int loopCount2 = 0; loopCount2 < boothPolygonData.size(); loopCount2++) {
                            drawPolygon(boothPolygonData.get(loopCount2));
                        }
                    } else if (mapDataHolder.getCurrentMapView() == MapConstants.DRAW_MODE_OVERVIEW) {
                        List<PolygonData> mainPolygonData = myMapGrid.get(loopCount1).mainPolygons;

                        for (int loopCount2 = 0; loopCount2 < mainPolygonData.size(); loopCount2++) {
                            drawPolygon(mainPolygonData.get(loopCount2));
                        }

                    }
                }
            }
        } catch (NullPointerException e) {
            Logs.e(TAG, "" + e);
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            Logs.e(TAG, "" + e);
        }
    }
}
