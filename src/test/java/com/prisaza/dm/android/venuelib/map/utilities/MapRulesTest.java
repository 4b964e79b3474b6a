/*
 * Checks MapDataHelper's conversions between world coordinates and screen pixels, MapDataTilling's
 * split of a floor into tiles, and MapDataHolder's styling lookup by feature and sub-feature type.
 * Before every test, setUp writes a 100 by 60 world box and a map ratio of 2 into the MapSettings
 * object that VenueApp hands out. Every expected pixel, tile bound and tile list below follows
 * from those values and the device screen width.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.MapGrids;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map's coordinate conversions, its tiling and the polygon styling by feature type. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * The object VenueApp returns, so the values written in setUp are the ones MapDataHelper and
     * MapDataTilling read.
     */
    private MapSettings settings;
    /**
     * Pixel x values are shifted left by this much, and y values are not shifted.
     */
    private float halfScreen;

    @Before
    public void setUp() {
        settings = VenueApp.getMapSettings();
        settings.minLatitude = 554500f;
        settings.minLongitude = 5796700f;
        settings.maxLatitude = 554600f;
        settings.maxLongitude = 5796760f;
        settings.mapRatio = 2f;
        halfScreen = MapController.deviceScreenWidth / 2f;
    }

    @Test
    public void worldAndPixelCoordinatesConvertBothWays() {
        // x: (554520 - 554500) * 2 = 40, minus half the screen. y: (5796717.5 - 5796700) * 2 = 35.
        PointF pixel = MapDataHelper.createPixelCoordinate(554520.0, 5796717.5);
        assertEquals(40f - halfScreen, pixel.x, 0.001f);
        assertEquals(35f, pixel.y, 0.001f);
        // Converting back must undo both the scale and the shift, within float tolerance.
        PointF world = MapDataHelper.createWorldCoordinate(pixel.x, pixel.y);
        assertEquals(554520f, world.x, 0.01f);
        assertEquals(5796717.5f, world.y, 0.01f);

        Point3F onFloor = MapDataHelper.createPixelCoordinate(new Point3F(554520f, 5796717.5f, 1f));
        // The floor value z passes through both conversions unchanged.
        assertEquals(1f, MapDataHelper.createWorldCoordinate(onFloor).getZ(), 0f);
        // no position: the sentinel 99999 for points, the origin for 3D points
        assertEquals(new PointF(99999, 99999), MapDataHelper.createPixelCoordinate(0, 0));
        assertTrue(MapDataHelper.createPixelCoordinate(new Point3F()).equals(0f, 0f, 0f));

        // the map fits the screen by its narrower side; higher floors lie lower in depth
        float fit = Math.min(MapController.deviceScreenWidth / 100f, MapController.deviceScreenHeight / 60f);
        // A zero width gives a ratio of 0 rather than the result of a division.
        assertEquals(fit, MapDataHelper.calculateMapRatio(100f, 60f), 0.0001f);
        assertEquals(0f, MapDataHelper.calculateMapRatio(0f, 60f), 0f);
        // Floor 0 sits at -1100 and floor 3 at -1130, so these two cases differ by 30 across three
        // floors.
        assertEquals(-1100f, MapDataHelper.calculateMultiFloorZIndex(0f, 0), 0f);
        assertEquals(-1130f, MapDataHelper.calculateMultiFloorZIndex(0f, 3), 0f);
    }

    @Test
    public void tilesSplitTheMapAndSortPolygonsByStyling() {
        // A 2 by 2 grid splits the 200 by 120 pixel map (100 by 60 world units times ratio 2) into
        // four tiles of 100 by 60.
        settings.gridSize = 2;
        PolygonData hall = polygon(10, 0, 554500, 5796700, 554600, 5796760);
        PolygonData booth = polygon(101, 6, 554510, 5796710, 554530, 5796725);
        // Same box as the booth, but its feature type has no styling, so no tile list may contain
        // it.
        PolygonData unstyled = polygon(300, 42, 554510, 5796710, 554530, 5796725);
        Map<Long, PolygonData> polygons = new HashMap<>();
        for (PolygonData p : Arrays.asList(hall, booth, unstyled)) {
            polygons.put(p.polygonGeoID, p);
        }
        MapFloorData floor = new MapFloorData();
        floor.setPolygonDataMap(polygons);

        List<MapGrids> tiles = MapDataTilling.createMapTiles(floor);

        assertEquals(4, tiles.size());
        MapGrids first = tiles.get(0);
        assertEquals("Node0", first.getNodeID());
        assertEquals(-halfScreen, first.getMinBoundX(), 0.01f);
        assertEquals(100f - halfScreen, first.getMaxBoundX(), 0.01f);
        assertEquals(60f, first.getMaxBoundY(), 0.01f);
        // The second tile starts at y 60, where the first tile's lower edge ends.
        assertEquals(60f, tiles.get(1).getMinBoundY(), 0.01f);
        // The booth spans pixel x 20..60 before the shift and y 20..50, inside the first tile
        // only.
        assertEquals(Arrays.asList(booth), first.boothPolygons);
        for (MapGrids tile : tiles) {
            // The hall covers the whole map, so it is in every tile, both as a main polygon and as
            // a hall polygon.
            assertEquals(Arrays.asList(hall), tile.mainPolygons);
            assertEquals(Arrays.asList(hall), tile.hallPolygons);
        }
        assertTrue(tiles.get(3).boothPolygons.isEmpty());
    }

    @Test
    public void polygonStylingByFeatureType() {
        MapDataHolder holder = new MapDataHolder();
        holder.setPolystyling(VenueApp.getConfig().getPolyStyling());

        // Feature type 6 with sub-feature type 0 is looked up in the styling from the app config.
        PolygonStyling booth = holder.getPolygonStyling(6, 0);
        // Colour channels are floats from 0 to 1, each byte divided by 255.
        assertArrayEquals(new float[] {1f, 0xd2 / 255f, 0x7f / 255f, 1f}, booth.polygonColor, 0.0001f);
        // taps in every view (3) as drawn, not only in the overview (1) where booths are not drawn
        assertEquals(3, booth.clickable);
        assertEquals(1f, booth.borderWidth, 0f);
        assertEquals(3, booth.levelToDraw);
        assertEquals(1110, booth.modeToDraw);
        // Feature type 0 has a styling, but it cannot be tapped.
        assertEquals(0, holder.getPolygonStyling(0, 0).clickable);
        assertEquals(3f, holder.getPolygonStyling(settings.CUSTOM_POLYGON_FEATURE_TYPE, settings.NAVIGATION_SUB_FEATURETYPE).borderWidth, 0f);
        // A known feature type with an unknown sub-feature type gets no styling, and so does an
        // unknown feature type.
        assertNull(holder.getPolygonStyling(6, 5));
        assertNull(holder.getPolygonStyling(42, 0));
    }

    /**
     * Builds a rectangle from a world box; Envelope takes x min, x max, y min, y max, so the
     * arguments are reordered.
     */
    private static PolygonData polygon(long geoId, int featureType, double minX, double minY, double maxX, double maxY) {
        PolygonData p = new PolygonData();
        p.polygonGeoID = geoId;
        p.polygonFeatureType = featureType;
        p.polygonGeometry = new GeometryFactory().toGeometry(new Envelope(minX, maxX, minY, maxY));
        return p;
    }
}
