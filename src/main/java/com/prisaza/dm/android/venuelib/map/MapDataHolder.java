/*
 * Holds the live state of one map view: current floor, mode, view and dimension, scale and
 * translation, GL matrices, screen bounds, touched point, selection flags, renderer objects,
 * marker textures, styling tables and routing or tour data. Most members are plain accessors, and
 * getters return the stored object itself, so callers share the arrays and Point3F objects handed
 * out. Style lookups go from getGenericStyling to the overlay table first and fall back to the
 * polygon table, each keyed by feature type and then sub-feature type. The two static flags are
 * shared by every instance, even when set through an instance setter.
 */
package com.prisaza.dm.android.venuelib.map;

import android.graphics.PointF;
import android.util.SparseArray;

import com.prisaza.dm.android.venuelib.map.model.BookmarkPointData;
import com.prisaza.dm.android.venuelib.map.model.CareerPointData;
import com.prisaza.dm.android.venuelib.map.model.MapMarkerTexture;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.RoutingData;
import com.prisaza.dm.android.venuelib.map.model.TourData;
import com.prisaza.dm.android.venuelib.map.styling.GenericStyling;
import com.prisaza.dm.android.venuelib.map.styling.MapOverlayStyling;
import com.prisaza.dm.android.venuelib.map.styling.MapPolygonStyling;
import com.prisaza.dm.android.venuelib.map.styling.OverlayStyling;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;
import com.prisaza.dm.android.venuelib.map.utilities.Render3DOverlays;
import com.prisaza.dm.android.venuelib.map.utilities.Render3DPolygon;
import com.prisaza.dm.android.venuelib.map.utilities.RenderBus;
import com.prisaza.dm.android.venuelib.map.views.OpenGLSurface3DView;

public class MapDataHolder {

	/**
	 * Static, so one value covers all holders; setBusTrackingRunning writes this static field
	 * through an instance method.
	 */
	public static boolean updateRunning= false;
	public static boolean busTrackingRunning = false;
	public float screenDensity;
	public MapSettings mapSettings;
	private int currentMapFloor;
	/**
	 * Starts at 0, which matches none of the MAP_MODE_ codes (1110 to 1119) until
	 * setCurrentMapMode is called.
	 */
	private int currentMapMode;
	private int currentMapView;
	/**
	 * The only state int with a non-zero start: TWO_D_MODE (110), while floor, mode and view start
	 * at 0.
	 */
	private int currentMapDemension=MapConstants.TWO_D_MODE;
	private Point3F userSourcePosition=new Point3F();
	private Point3F userDestinationPoint=new Point3F();

	/**
	 * 1.0 means no zoom; resetMap returns to this value together with zero translation.
	 */
	public float scaleFactor=1.0f;
	private float translationX;
	private float translationY;
	private Render3DOverlays draw3DLabels;
	public OpenGLSurface3DView mGLSurfaceView;
	private Render3DPolygon render3DPolygon;
	private PointF screenMinBound=new PointF();
	private PointF screenMaxBound=new PointF();
	private float worldX;
	private float worldY;
	/**
	 * 16 floats form a 4x4 matrix in a flat array; the getter hands out this very array, so a
	 * caller writing into it changes the holder's matrix without calling the setter.
	 */
	private float[] modelViewMatrix =new float[16];
	private float[] projectMatrix=new float[16];
	/**
	 * Four ints, shared by reference with whoever calls the getter, like the matrices.
	 */
	private int[] viewVectorParams=new int[4];
	private Point3F touchedPoint= new Point3F();
	private RenderBus drawBus;
	private long polygonID;
	/**
	 * Public selection flags that other code can write directly; resetMap clears all three
	 * together.
	 */
	public boolean touchedOnPolygon=false;
	public boolean hightlightPolygon=false;
	public boolean matchFound=false;
	private MapMarkerTexture mapMarkerTexture;
	private BookmarkPointData bookMarkTexture;
	private CareerPointData careerTexture;
	private SparseArray<MapOverlayStyling> overlayStyling;
	private SparseArray<MapPolygonStyling> polystyling;
	/**
	 * True until setMapFirstStart(false) is called, so the first start can be told apart from
	 * later ones.
	 */
	private boolean mapFirstStart  =true;
	private boolean setPosition = false;
	public boolean showPosition = false;
	private RoutingData routingData;
	private TourData tourData;
	private boolean drawBoorkmark=true;
	private boolean drawWP=true;
	private boolean drawCP=true;

	public RoutingData getRoutingData() {
		return routingData;
	}

	public void setRoutingData(RoutingData routingData) {
		this.routingData = routingData;
	}

	public TourData getTourData() {
		return tourData;
	}

	public void setTourData(TourData tourData) {
		this.tourData = tourData;
	}

	public int getCurrentMapMode() {
		return currentMapMode;
	}
	public void setCurrentMapMode(int currentMapMode) {
		this.currentMapMode = currentMapMode;
	}
	public boolean isBusTrackingRunning() {
		return busTrackingRunning;
	}
	public void setBusTrackingRunning(boolean busTrackingRunning) {
		MapDataHolder.busTrackingRunning = busTrackingRunning;
	}

	public static boolean isUpdateRunning() {
		return updateRunning;
	}
	public static void setUpdateRunning(boolean updateRunning) {
		MapDataHolder.updateRunning = updateRunning;
	}
	public Point3F getUserSourcePosition() {
		return userSourcePosition;
	}
	public void setUserSourcePosition(Point3F positionSet) {
		this.userSourcePosition = positionSet;
	}
	public int getCurrentMapView() {
		return currentMapView;
	}
	public void setCurrentMapView(int currentMapView) {
		this.currentMapView = currentMapView;
	}
	public float[] getModelViewMatrix() {
		return modelViewMatrix;
	}
	
	public void setModelViewMatrix(float[] modelViewMatrix) {
		this.modelViewMatrix = modelViewMatrix;
	}
	public float[] getProjectMatrix() {
		return projectMatrix;
	}
	public void setProjectMatrix(float[] projectMatrix) {
		this.projectMatrix = projectMatrix;
	}
	public int[] getViewVectorParams() {
		return viewVectorParams;
	}
	public void setViewVectorParams(int[] viewVectorParams) {
		this.viewVectorParams = viewVectorParams;
	}
	public MapMarkerTexture getMapMarkerTexture() {
		return mapMarkerTexture;
	}
	public void setMapMarkerTexture(MapMarkerTexture mapMarkerTexture) {
		this.mapMarkerTexture = mapMarkerTexture;
	}
	public RenderBus getDrawBus() {
		return drawBus;
	}
	
	public void setDrawBus(RenderBus drawBus) {
		this.drawBus = drawBus;
	}
	public PointF getScreenMinBound() {
		return screenMinBound;
	}
	public void setScreenMinBound(PointF screenMinBound) {
		this.screenMinBound = screenMinBound;
	}
	public PointF getScreenMaxBound() {
		return screenMaxBound;
	}
	public void setScreenMaxBound(PointF screenMaxBound) {
		this.screenMaxBound = screenMaxBound;
	}
	public float getWorldX() {
		return worldX;
	}
	public void setWorldX(float worldX) {
		this.worldX = worldX;
	}
	public float getWorldY() {
		return worldY;
	}
	public void setWorldY(float worldY) {
		this.worldY = worldY;
	}
	public Point3F getTouchedPoint() {
		return touchedPoint;
	}
	public void setTouchedPoint(Point3F touchedPoint) {
		this.touchedPoint = touchedPoint;
	}
	public long getPolygonID() {
		return polygonID;
	}
	public void setPolygonID(long polygonID) {
		this.polygonID = polygonID;
	}
	public float getTranslationX() {
		return translationX;
	}
	public void setTranslationX(float translationX) {
		this.translationX = translationX;
	}
	public float getTranslationY() {
		return translationY;
	}
	public void setTranslationY(float translationY) {
		this.translationY = translationY;
	}
	/**
	 * Restores zoom and pan and clears the three selection flags, but leaves floor, mode,
	 * positions, routing and tour data as they are, so a reset view stays on the same floor.
	 */
	public void resetMap(){
	    scaleFactor=1.0f;
	    setTranslationX(0.0f);
	    setTranslationY(0.0f);
        matchFound=false;
        hightlightPolygon=false;
        touchedOnPolygon=false;
	}
	public int getCurrentMapFloor() {
		return currentMapFloor;
	}
	public void setCurrentMapFloor(int currentMapLevel) {
		this.currentMapFloor = currentMapLevel;
	}
	public Render3DPolygon getRender3DPolygon(){
		return render3DPolygon;
	}
	public void setRender3DPolygon(Render3DPolygon render3dPolyon){
		render3DPolygon=render3dPolyon;
	}
	public int getCurrentMapDimension() {
		return currentMapDemension;
	}
	public void setCurrentMapDimension(int currentMapDimension) {
		this.currentMapDemension = currentMapDimension;
	}
	public Render3DOverlays getDraw3DLabels() {
		return draw3DLabels;
	}
	public void setDraw3DLabels(Render3DOverlays draw3dLabels) {
		this.draw3DLabels = draw3dLabels;
	}
	public SparseArray<MapOverlayStyling> getOverlayStyling() {
		return overlayStyling;
	}
	public void setOverlayStyling(SparseArray<MapOverlayStyling> mapStyling) {
		this.overlayStyling = mapStyling;
	}
	public Point3F getUserDestinationPoint() {
		return userDestinationPoint;
	}
	public void setUserDestinationPoint(Point3F destinationPoint) {
		this.userDestinationPoint = destinationPoint;
	}
	public boolean isMapFirstStart() {
		return mapFirstStart;
	}
	public void setMapFirstStart(boolean mapFirstStart) {
		this.mapFirstStart = mapFirstStart;
	}
	public BookmarkPointData getBookMarkTexture() {
		return bookMarkTexture;
	}
	public void setBookMarkTexture(BookmarkPointData bookMarkTexture) {
		this.bookMarkTexture = bookMarkTexture;
	}
	public boolean isDrawWP() {
		return drawWP;
	}
	public void setDrawWP(boolean drawWP) {
		this.drawWP = drawWP;
	}
	public CareerPointData getCareerTexture() {
		return careerTexture;
	}
	public void setCareerTexture(CareerPointData careerTexture) {
		this.careerTexture = careerTexture;
	}

	public SparseArray<MapPolygonStyling> getPolystyling() {
		return polystyling;
	}
	public void setPolystyling(SparseArray<MapPolygonStyling> polystyling) {
		this.polystyling = polystyling;
	}
	
	/**
	 * Two-level lookup: the SparseArray entry for featureType, then its style entry for
	 * subfeatureType. Returns null if either level is missing; for example, feature 5 present but
	 * sub-feature 7 absent gives null. setPolystyling must have been called first, as the table
	 * itself is read directly.
	 */
	public PolygonStyling getPolygonStyling(int featureType,int subfeatureType)
	{
		PolygonStyling mapPolygonStyling=null;
		
		if(polystyling.get(featureType)!=null)
		{
			if(polystyling.get(featureType).getStyle().get(subfeatureType)!=null)
			{
				mapPolygonStyling=(PolygonStyling) polystyling.get(featureType).getStyle().get(subfeatureType);
			}
		}
		return mapPolygonStyling;
	}
	
	/**
	 * Same two-level lookup over overlayStyling, which setOverlayStyling must have set first; null
	 * when either level is missing.
	 */
	public OverlayStyling getOverlayStyling(int featureType,int subfeatureType)
	{
		OverlayStyling mapPolygonStyling=null;
		
		if(overlayStyling.get(featureType)!=null)
		{
			if(overlayStyling.get(featureType).getStyle().get(subfeatureType)!=null)
			{
				mapPolygonStyling=overlayStyling.get(featureType).getStyle().get(subfeatureType);
			}
		}
		return mapPolygonStyling;
	}
	/**
	 * Asks the GL surface to draw again; mGLSurfaceView is public and must be assigned before this
	 * call.
	 */
	public void invalidateLayer(){
		mGLSurfaceView.requestRender();
	}

	

	public  boolean isSetPosition() {
		return setPosition;
	}

	public  void setSetPosition(boolean setPosition) {
		this.setPosition = setPosition;
	}
	/**
	 * Overlay styling wins: if an overlay style exists for the pair, the polygon table is not
	 * consulted. Only a null from the overlay lookup falls through to getPolygonStyling, and a
	 * null from both comes back as null. Both tables must be set, since the overlay lookup always
	 * runs and the polygon one runs on a miss.
	 */
	public GenericStyling getGenericStyling(int featureType,int subfeatureType)
	{
		GenericStyling mapPolygonStyling=getOverlayStyling(featureType, subfeatureType);
		if(mapPolygonStyling==null)
			mapPolygonStyling=getPolygonStyling(featureType, subfeatureType);
		return mapPolygonStyling;
	}
}
