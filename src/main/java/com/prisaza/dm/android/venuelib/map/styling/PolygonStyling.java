/*
 * Adds a polygon's border and fill colors, border width and clickable flag to the shared styling
 * fields, with a one-line debug dump of them.
 */
package com.prisaza.dm.android.venuelib.map.styling;

import java.util.Arrays;

/**
 * Styling information for polygon in the map
 * 
 */
public class PolygonStyling extends GenericStyling
{
    /** Border color information for this polygon */
    public float[] borderColor;
    /** filling color of the polygon */
    public float[] polygonColor;
    /** border width of the polygon */
    public float   borderWidth;

    /** Clicable (1) /not clicable (0) */
    public int     clickable;

    public PolygonStyling()
    {
        super();
        // Both color arrays hold four floats and start at all zeros, so a polygon whose colors are
        // never filled in keeps those zero values.
        borderColor = new float[ 4 ];
        polygonColor = new float[ 4 ];
        // Set to true because the inherited boolean otherwise starts out false.
        visible = true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "featureType:" ).append( featureType ).append( " / " );
        sb.append( "subFeatureType:" ).append( subFeatureType ).append( " / " );
        sb.append( "borderWidth:" ).append( borderWidth ).append( " / " );
        // Arrays.toString prints the values in order, for example "[0.0, 0.0, 0.0, 0.0]" for a new
        // object.
        sb.append( "borderColor:" ).append( Arrays.toString( borderColor ) ).append( " / " );
        sb.append( "polygonColor:" ).append( Arrays.toString( polygonColor ) ).append( " / " );
        sb.append( "levelToDraw:" ).append( levelToDraw ).append( " / " );
        sb.append( "modeToDraw:" ).append( modeToDraw ).append( " / " );
        sb.append( "visible:" ).append( visible ).append( " / " );
        sb.append( "clickable:" ).append( clickable ).append( " / " );
        return sb.toString();
    }
}
