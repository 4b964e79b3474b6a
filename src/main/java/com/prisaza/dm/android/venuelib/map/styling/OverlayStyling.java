/*
 * Holds one feature's icon styling and offers static helpers that shift a POI or 3D point by a
 * styling's position offsets. Three shared Paint objects hold fixed label and booth text settings.
 * Icons are opened from "mapicons/" in the assets through FileService.
 */
package com.prisaza.dm.android.venuelib.map.styling;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.Point3F;

import java.io.InputStream;

/**
 * Styling information for each feature defined in the project
 * 
 */
public class OverlayStyling extends GenericStyling
{

    /**
     * filename and other information of the icon which will be drawn for this
     * feature - like stage,booth etc
     */
    public String filename;

    public float detailIconSize;
    public float topIconSize;

    /**
     * visible is set to true because a boolean field in the parent otherwise starts out false.
     */
    public OverlayStyling()
    {
        super();
        visible = true;
    }

    public static PointF getStylingOffset( PoiData poi, GenericStyling styling )
    {
        // A new PointF starts at (0,0), so offsetting it by the coordinate copies the POI position
        // without touching the POI's own point.
        PointF point = new PointF();
        point.offset( poi.getCoordinate().x, poi.getCoordinate().y );
        if ( null != styling )
        {
            // Example: coordinate (10,20) with offsets (2,-3) gives (12,17); with a null styling
            // the plain coordinate (10,20) is returned.
            point.set( point.x + styling.positionOffsetX, point.y + styling.positionOffsetY );
        }
        return point;
    }

    public static Point3F getStylingOffset( Point3F initialPoint, GenericStyling styling )
    {
        // Unlike the PoiData overload, this changes the passed point in place and returns that
        // same instance; Z is kept and only X and Y are shifted.
        if ( null != styling )
        {
            initialPoint.set( initialPoint.getX() + styling.positionOffsetX, initialPoint.getY() + styling.positionOffsetY, initialPoint.getZ() );
        }
        return initialPoint;
    }

    /**
     * Returns null and logs the error when the file cannot be opened; the caller must close a
     * returned stream.
     */
    public InputStream getIconInputStream()
    {
        InputStream is = null;
        String iconFileName = filename;
        try
        {
            is = FileService.getInstance().getInputStream( FileService.ASSETS, "mapicons/" + iconFileName );
        }
        catch ( FileException fe )
        {
            is = null;
            Logs.e( this, "Mapicon could not be loaded from file: " + fe );
        }
        return is;
    }

    /**
     * Each of these static Paints is one instance shared by every user of the class, so changing
     * its color or size changes all later drawing with it; settings are applied in an anonymous
     * subclass's initializer block.
     */
    public static final Paint labelPaint        = new Paint() {
                                                    {
                                                        setStrokeWidth( 10f );
                                                        setAntiAlias( true );
                                                        setTextAlign( Paint.Align.CENTER );
                                                        setColor( Color.BLACK );
                                                        setTextSize( 30f );
                                                        setStyle( Style.FILL );
                                                    }
                                                };

    /**
     * Same settings as labelPaint except white and a smaller text size of 25.
     */
    public static final Paint labelPaintWhite   = new Paint() {
                                                    {
                                                        setStrokeWidth( 10f );
                                                        setAntiAlias( true );
                                                        setTextAlign( Paint.Align.CENTER );
                                                        setColor( Color.WHITE );
                                                        setTextSize( 25f );
                                                        setStyle( Style.FILL );
                                                    }
                                                };

    /**
     * Stroke width here is 4, not 10, and anti-aliasing is not turned on, unlike the two label
     * paints.
     */
    public static final Paint textPaintofBooths = new Paint() {
                                                    {
                                                        setStyle( Style.FILL );
                                                        setStrokeWidth( 4 );
                                                        setTextAlign( Align.CENTER );
                                                        setColor( Color.BLACK );
                                                        setTextSize( 25f );
                                                    }
                                                };

    /**
     * Fields are joined as "name:value / " pairs; labelSize must be set first, because its width
     * and height are read directly.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "featureType:" ).append( featureType ).append( " / " );
        sb.append( "subFeatureType:" ).append( subFeatureType ).append( " / " );
        sb.append( "filename:" ).append( filename ).append( " / " );
        sb.append( "levelToDraw:" ).append( levelToDraw ).append( " / " );
        sb.append( "visible:" ).append( visible ).append( " / " );
        sb.append( "positionOffsetX:" ).append( positionOffsetX ).append( " / " );
        sb.append( "positionOffsetY:" ).append( positionOffsetY ).append( " / " );
        sb.append( "detailIconSize:" ).append( detailIconSize ).append( " / " );
        sb.append( "topIconSize:" ).append( topIconSize ).append( " / " );
        sb.append( "labelSize.width:" ).append( labelSize.width ).append( " / " );
        sb.append( "labelSize.height:" ).append( labelSize.height ).append( " / " );
        sb.append( "levelToDraw:" ).append( levelToDraw ).append( " / " );
        sb.append( "iconRotation:" ).append( iconRotation ).append( " / " );
        sb.append( "labelRotation:" ).append( labelRotation ).append( " / " );
        sb.append( "hasLabel:" ).append( hasLabel ).append( " / " );
        return sb.toString();
    }
}
