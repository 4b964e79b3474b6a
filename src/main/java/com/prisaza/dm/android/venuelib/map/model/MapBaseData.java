/*
 * Holds the collections that make up a map's base data: grids, polygons keyed by a long id, points
 * of interest, label textures and icon textures. Every collection starts empty rather than null.
 * Getters hand out the stored collection itself, so callers that add to it change this object.
 * Setters replace the reference without copying.
 */
package com.prisaza.dm.android.venuelib.map.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapBaseData {

    private List<MapGrids> mapGrid = new ArrayList<MapGrids>();
    /**
     * Keys are Long ids; putting an existing key replaces the earlier PolygonData.
     */
    private Map<Long, PolygonData> polygonDataMap = new HashMap<Long, PolygonData>();

    // texts
    private List<PoiData> poiDataMap = new ArrayList<PoiData>();
    private List<MapLabelTexture> labels = new ArrayList<MapLabelTexture>();
    private List<MapIconTexture> icons = new ArrayList<MapIconTexture>();




    public List<MapGrids> getMapGrid() {
        return mapGrid;
    }

    public void setMapGrid(List<MapGrids> mapGrid) {
        this.mapGrid = mapGrid;
    }

    public Map<Long, PolygonData> getPolygonDataMap() {
        return polygonDataMap;
    }

    public void setPolygonDataMap(Map<Long, PolygonData> polygonDataMap) {
        this.polygonDataMap = polygonDataMap;
    }

    public List<PoiData> getPoiDataMap() {
        return poiDataMap;
    }

    /**
     * Stores the given list as is; passing null makes getPoiDataMap return null.
     */
    public void setPoiDataMap(List<PoiData> poiDataMap) {
        this.poiDataMap = poiDataMap;
    }

    public List<MapLabelTexture> getLabels() {
        return labels;
    }

    public void setLabels(List<MapLabelTexture> labels) {
        this.labels = labels;
    }

    public List<MapIconTexture> getIcons() {
        return icons;
    }

    public void setIcons(List<MapIconTexture> icons) {
        this.icons = icons;
    }


}
