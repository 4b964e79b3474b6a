/*
 * Keeps one feature type's styling entries keyed by sub type, and turns a sub type into its icon
 * by opening the entry's filename under "mapicons/" in the assets through FileService.
 * getIconInputStream hands back the raw stream or null, while getIconDrawable decodes the icon,
 * closes the stream itself, and falls back to the bundled unknown drawable.
 */
package com.prisaza.dm.android.venuelib.map.styling;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mapping to keep the styling information of all different sub types of the
 * feature ( POI )
 * 
 */
public class MapOverlayStyling
{

    /** feature for which this styling information defined */
    private int                           featureType;

    /** styling information for each sub types of the feature */
    private SparseArray<OverlayStyling> style;

    public MapOverlayStyling( int featureType )
    {
        this.featureType = featureType;
        // Starts with no entries, so until setStyle is called or entries are added through
        // getStyle, both icon lookups take their missing-entry path.
        this.style = new SparseArray<OverlayStyling>();
    }

    /**
     * @return the featureType
     */
    public int getFeatureType()
    {
        return featureType;
    }

    /**
     * @param featureType
     *            the featureType to set
     */
    public void setFeatureType( int featureType )
    {
        this.featureType = featureType;
    }

    /**
     * @return the style
     */
    public SparseArray<OverlayStyling> getStyle()
    {
        // Returns the live array rather than a copy, so entries put through it are seen by the
        // icon lookups.
        return this.style;
    }

    /**
     * @param style
     *            the style to set
     */
    public void setStyle( SparseArray<OverlayStyling> style )
    {
        this.style = style;
    }

    public InputStream getIconInputStream( int subFeatureType )
    {
        // Stays null when the sub type has no entry or the asset cannot be opened; the caller must
        // check for null and close a returned stream.
        InputStream is = null;
        if ( style.get( subFeatureType ) != null )
        {
            String iconFileName = style.get( subFeatureType ).filename;
            try
            {
                is = FileService.getInstance().getInputStream( FileService.ASSETS, "mapicons/" + iconFileName );
            }
            catch ( FileException fe )
            {
                is = null;
            }
        }
        return is;
    }

    public Drawable getIconDrawable( int subFeatureType )
    {
        // Unlike getIconInputStream, this never uses null for a missing entry or an unopenable
        // file; both cases get the unknown drawable.
        Drawable d = null;
        if ( style.get( subFeatureType ) != null )
        {
            String iconFileName = style.get( subFeatureType ).filename;
            InputStream is = null;
            try
            {
                is = FileService.getInstance().getInputStream( FileService.ASSETS, "mapicons/" + iconFileName );
                d = Drawable.createFromStream( is, null );
            }
            catch ( FileException fe )
            {
                // unknown icon
                d = CommonApp.getAppContext().getResources().getDrawable( R.drawable.unknown );
            }
            finally
            {
                // The stream is null here when opening failed, so only a stream that was actually
                // opened is closed.
                if ( is != null )
                {
                    try
                    {
                        is.close();
                    }
                    catch ( IOException ioe )
                    {
                        // ignore
                    }
                }
            }
        }
        else
        {
            // The log names both the feature type and the sub type, for example "7  3", so a
            // missing entry can be traced to its key.
            Logs.d( "MapOverlayStyling", "No Icon Found : " + featureType + "  " + subFeatureType );
            // unknown icon if there is no icon
            d = CommonApp.getAppContext().getResources().getDrawable( R.drawable.unknown );
        }
        return d;
    }
}
