package com.prisaza.dm.android.venuelib.map.styling;

import com.prisaza.dm.android.venuelib.map.model.SizeFloat;

/**
 * Generic styling definition class for polygon/overlays of the indoor map,
 * Contains the colors,images and label information for a particular feature of
 * the map,similar classes are extended by this class by adding the data
 * specific to that feature
 * 
 */
public class GenericStyling {
    /** Level to be drawn on map */
    public int   levelToDraw;
    /** Mode to be drawn on map */
    public int   modeToDraw;
    /** type of feature */
    public int   featureType;
    /** Sub type of the feature */
    public int   subFeatureType;
    /** x-Offset of the position of the feature */
    public float positionOffsetX;
    /** y-Offset of the position of the feature */
    public float positionOffsetY;

    /** flag to indicate if the feature is visible */
    public boolean visible;

    /** icon rotation ( in degrees ) */
    public float iconRotation;

    /** Label size */
    public SizeFloat labelSize;
    /** label rotation ( in degrees ) */
    public float     labelRotation;
    /** has label ( 0 = no ) */
    public int       hasLabel;

    public boolean hasIcon;
    /** The label color of this object */
    public String  labelColor;

}
