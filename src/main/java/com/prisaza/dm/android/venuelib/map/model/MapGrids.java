/*
 * Holds one grid cell of a floor and the content that falls in it. That content is polygons split
 * into main, booth and hall lists, POIs, and label and icon textures kept as detail and main sets.
 * The lists are public fields that callers add to directly. The cell's bounds in map image
 * coordinates and a vertex buffer for the cell's plane go through getters and setters. Nothing
 * here checks that the bounds are ordered or that the buffer matches its stated size.
 */
package com.prisaza.dm.android.venuelib.map.model;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The responsible data for the grids
 */
public class MapGrids
{
    private String nodeID;
    public List<PolygonData> mainPolygons = new ArrayList<PolygonData>();
    public List<PolygonData> boothPolygons = new ArrayList<PolygonData>();
    public List<PolygonData> hallPolygons = new ArrayList<PolygonData>();
    public List<PoiData> pois = new ArrayList<PoiData>();

    /**
     * Detail and main sets are separate lists, so the same POI's label can appear in one, both or
     * neither without clashing.
     */
    public List<MapLabelTexture> detailLabels = new ArrayList<MapLabelTexture>();
    public List<MapIconTexture> detailIcons = new ArrayList<MapIconTexture>();

    public List<MapLabelTexture> mainLabels = new ArrayList<MapLabelTexture>();
    public List<MapIconTexture> mainIcons = new ArrayList<MapIconTexture>();

    /**
     * The grid nodeID
     *
     * @return the nodeID
     */
    public String getNodeID()
    {
        return nodeID;
    }

    public void setNodeID(String nodeID)
    {
        this.nodeID = nodeID;
    }

    /**
     * Bounds default to 0 until set, so a grid whose setters are never called spans a zero-size
     * area at the origin.
     */
    private float minBoundX;
    private float minBoundY;

    private float maxBoundX;
    private float maxBoundY;

    /**
     * The buffer and vertexSize are set independently; whoever sets one must keep the other
     * consistent, since this class never derives one from the other.
     */
    private FloatBuffer nodeVertexBuffer;
    private int vertexSize;


    /**
     * Get the left bound coordinate of grid in the map image.
     */
    public float getMinBoundX()
    {
        return minBoundX;
    }

    public void setMinBoundX(float minBoundX)
    {
        this.minBoundX = minBoundX;
    }

    public float getMinBoundY()
    {
        return minBoundY;
    }

    public void setMinBoundY(float minBoundY)
    {
        this.minBoundY = minBoundY;
    }

    public float getMaxBoundX()
    {
        return maxBoundX;
    }

    public void setMaxBoundX(float maxBoundX)
    {
        this.maxBoundX = maxBoundX;
    }

    public float getMaxBoundY()
    {
        return maxBoundY;
    }

    public void setMaxBoundY(float maxBoundY)
    {
        this.maxBoundY = maxBoundY;
    }

    /**
     * Get the vertex buffer for the grid, the grid is equivalent to a plane
     *
     * @return the vertex buffer
     */
    public FloatBuffer getNodeVertexBuffer()
    {
        return nodeVertexBuffer;
    }

    public void setNodeVertexBuffer(FloatBuffer nodeVertexBuffer)
    {
        this.nodeVertexBuffer = nodeVertexBuffer;
    }

    public int getVertexSize()
    {
        return vertexSize;
    }

    public void setVertexSize(int vertexSize)
    {
        this.vertexSize = vertexSize;
    }
}
