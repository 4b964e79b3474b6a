/*
 * Holds everything kept for one floor of the map: its grid list, POIs and polygons keyed by a Long
 * id, and its bookmark and career point lists. Getters return the live collections, so callers
 * fill or change them in place, while setters replace the whole reference. Each collection starts
 * empty rather than null and stays so unless a setter passes null.
 */
package com.prisaza.dm.android.venuelib.map.model;

import com.prisaza.dm.android.venuelib.model.BookMarkPoint;
import com.prisaza.dm.android.venuelib.model.CareerPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data for each floor of map
 */
public class MapFloorData
{
    private int floorNumber;
    private List<MapGrids> mapGrid = new ArrayList<MapGrids>();
    /**
     * Keyed by a Long id; as with any HashMap, putting a second entry under an existing id
     * replaces the first.
     */
    private Map<Long, PoiData> poiDataMap = new HashMap<Long, PoiData>();
    private Map<Long, PolygonData> polygonDataMap = new HashMap<Long, PolygonData>();
    private List<BookMarkPoint> bookmarkPoints = new ArrayList<BookMarkPoint>();
    private List<CareerPoint> careerPoints = new ArrayList<CareerPoint>();

    public List<MapGrids> getMapGrid()
    {
        return mapGrid;
    }

    public void setMapGrid(List<MapGrids> mapGrid)
    {
        this.mapGrid = mapGrid;
    }

    public int getFloorNumber()
    {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber)
    {
        this.floorNumber = floorNumber;
    }

    public Map<Long, PoiData> getPoiDataMap()
    {
        return poiDataMap;
    }

    public void setPoiDataMap(Map<Long, PoiData> poiDataMap)
    {
        this.poiDataMap = poiDataMap;
    }

    public Map<Long, PolygonData> getPolygonDataMap()
    {
        return polygonDataMap;
    }

    public void setPolygonDataMap(Map<Long, PolygonData> polygonDataMap)
    {
        this.polygonDataMap = polygonDataMap;
    }

    public List<BookMarkPoint> getBookmarkPoints()
    {
        return bookmarkPoints;
    }

    public void setBookmarkPoints(List<BookMarkPoint> bookmarkPoints)
    {
        this.bookmarkPoints = bookmarkPoints;
    }

    public List<CareerPoint> getCareerPoints()
    {
        return careerPoints;
    }

    public void setCareerPoints(List<CareerPoint> careerPoints)
    {
        this.careerPoints = careerPoints;
    }
}
