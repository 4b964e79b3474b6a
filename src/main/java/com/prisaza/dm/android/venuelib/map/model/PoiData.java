/*
 * Holds one point of interest as read from a database row. setValuesFromCursor fills every field
 * from the cursor's current row, looking up each column's index by name in
 * PoiDataTable.DomainObjectCursor.IDX. The center, minimum and maximum positions are turned into
 * pixel points by MapDataHelper.createPixelCoordinate and stored as PointF values. The rest of the
 * class is plain getters and setters, plus a toString that prints every field for logging.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.database.Cursor;
import android.graphics.PointF;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.database.schema.PoiDataTable;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.DomainObject;

/**
 * holds all information available for a poi.
 * 
 */
public class PoiData extends DomainObject {

	/**
	 * the id of the poi
	 */
	private long   poIID;

	/**
	 * the id of the geometry
	 */
	private long   geoID;

	/**
	 * feature type used to identify the feature with the styling
	 */
	private int    featureType;

	/**
	 * feature sub type used to identify the feature with the styling
	 */
	private int    featureSubType;

	/**
	 * the label of the poi
	 */
	private String poiLable;

	/**
	 * the label detail text of the poi
	 */
	private String poiLableDetail;

	/**
	 * the renderer coordinate point of the poi
	 */
	private PointF coordinate;

	/**
	 * the minimal coordinate point of the poi
	 */
	private PointF minCoordinate;

	/**
	 * the maximal coordinate point of the poi
	 */
	private PointF maxCoordinate;

	/**
	 * the floor number of the poi
	 */
	private int            poiFloor;

	/**
	 * This needs coordinate, minCoordinate and maxCoordinate to be set, for example by
	 * setValuesFromCursor, because it calls toString on each of them.
	 */
	@Override
	public String toString() {
		return "poIID:" + poIID + "  / geoID:" + geoID + "  / featureType:" + featureType
		    + "  / featureSubType:" + featureSubType + "  / coordinate:" + coordinate.toString()
		    + "  / minCoordinate:" + minCoordinate.toString() + "  / maxCoordinate:"
		    + maxCoordinate.toString() + "  / poiLable:" + poiLable + "  / poiLableDetail:"
		    + poiLableDetail + "  / poiFloor:" + poiFloor + " ";
	}

	public long getGeoID()
	{
		return geoID;
	}

	public void setGeoID( long geoID )
	{
		this.geoID = geoID;
	}

	/**
	 * The field is spelled poIID, but the getter and setter expose it as poiID.
	 */
	public long getPoiID()
	{
		return poIID;
	}

	public void setPoiID( long poiID )
	{
		this.poIID = poiID;
	}

	public int getFeatureType()
	{
		return featureType;
	}

	public void setFeatureType( int featureType )
	{
		this.featureType = featureType;
	}

	public int getFeatureSubType()
	{
		return featureSubType;
	}

	public void setFeatureSubType( int featureSubType )
	{
		this.featureSubType = featureSubType;
	}

	public String getPoiLable()
	{
		return poiLable;
	}

	public void setPoiLable( String poiLable )
	{
		this.poiLable = poiLable;
	}

	public String getPoiLableDetail()
	{
		return poiLableDetail;
	}

	public void setPoiLableDetail( String poiLableDetail )
	{
		this.poiLableDetail = poiLableDetail;
	}

	public PointF getCoordinate()
	{
		return coordinate;
	}

	public void setCoordinate( PointF coordinate )
	{
		this.coordinate = coordinate;
	}

	public PointF getMinCoordinate()
	{
		return minCoordinate;
	}

	public void setMinCoordinate( PointF minCoordinate )
	{
		this.minCoordinate = minCoordinate;
	}

	public PointF getMaxCoordinate()
	{
		return maxCoordinate;
	}

	public void setMaxCoordinate( PointF maxCoordinate )
	{
		this.maxCoordinate = maxCoordinate;
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must first move the cursor to a
	 * valid row. Each column index is found by its name in IDX rather than by a fixed position.
	 */
	@Override
	public void setValuesFromCursor( Cursor c )
	{
		poIID =
		    c.getLong( PoiDataTable.DomainObjectCursor.IDX.get( "id" ).intValue() );
		geoID =
		    c.getLong( PoiDataTable.DomainObjectCursor.IDX.get( "geo_id" ).intValue() );
		featureType =
		    c.getInt( PoiDataTable.DomainObjectCursor.IDX.get( "featuretype" ).intValue() );
		featureSubType =
		    c.getInt( PoiDataTable.DomainObjectCursor.IDX.get( "featuresubtype" ).intValue() );
		// Both label texts go through FormatHelper.handleLineBreakAndNull before they are stored,
		// so the fields keep the helper's output and not the raw column value.
		poiLable =
		    FormatHelper.handleLineBreakAndNull( c.getString( PoiDataTable.DomainObjectCursor.IDX.get( "label" ).intValue() ) );
		poiLableDetail =
		    FormatHelper.handleLineBreakAndNull( c.getString( PoiDataTable.DomainObjectCursor.IDX.get( "label_detail" ).intValue() ) );
		// set coordinate
		coordinate = new PointF();
		// A new PointF is made on each load and filled with set, so a PointF that getCoordinate
		// returned earlier is left unchanged when the object is reloaded.
		coordinate.set( MapDataHelper.createPixelCoordinate( c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "x" ).intValue() ),
		    c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "y" ).intValue() ) ) );
		// set minCoordinate
		minCoordinate = new PointF();
		// The min and max columns give the corners of the poi's bounding box, converted the same
		// way as the center point.
		minCoordinate.set( MapDataHelper.createPixelCoordinate( c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "minx" ).intValue() ),
		    c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "miny" ).intValue() ) ) );
		// set maxCoordinate
		maxCoordinate = new PointF();
		maxCoordinate.set( MapDataHelper.createPixelCoordinate( c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "maxx" ).intValue() ),
		    c.getDouble( PoiDataTable.DomainObjectCursor.IDX.get( "maxy" ).intValue() ) ) );

		// The floor is read as an int. It is not part of the pixel conversion.
		poiFloor =
		    c.getInt( PoiDataTable.DomainObjectCursor.IDX.get( "floor" ).intValue() );

	}

	public int getPoiFloor()
	{
		return poiFloor;
	}

	public void setPoiFloor( int poiFloor )
	{
		this.poiFloor = poiFloor;
	}

}
