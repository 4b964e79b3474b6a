package com.prisaza.dm.android.venuelib.map.styling;

import android.util.SparseArray;

/**
 * Polygon styles of one feature type, keyed by sub feature type.
 */
public class MapPolygonStyling
{

    /** feature for which this styling information is defined */
    private int featureType;

    /** styling information for each sub type of the feature */
    private SparseArray<GenericStyling> style;

    public MapPolygonStyling( int featureType )
    {
        this.featureType = featureType;
        this.style = new SparseArray<GenericStyling>();
    }

    public SparseArray<GenericStyling> getStyle()
    {
        return this.style;
    }

    /**
     * Converts "#rrggbb" to RGBA values between 0 and 1 (alpha 1).
     */
    public static float[] hex2Rgb( String colorStr )
    {
        int rgb = Integer.parseInt( colorStr.substring( 1, 7 ), 16 );
        return new float[] { ( ( rgb >> 16 ) & 0xff ) / 255f, ( ( rgb >> 8 ) & 0xff ) / 255f, ( rgb & 0xff ) / 255f, 1f };
    }
}
