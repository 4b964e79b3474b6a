/*
 * Draws the venue map each frame with OpenGL ES 1.1, sharing all state through a MapDataHolder.
 * The constructor creates the overlay, polygon, bookmark, career, bus and marker helpers and
 * stores them in the holder. onDrawFrame sets an orthographic projection sized by the holder's
 * scale factor, applies the pan translation and the optional 3D tilt, and copies the matrices back
 * into the holder. It then asks those helpers to draw. Until generateTiles has marked tiles as
 * created, frames only clear, and onSurfaceChanged clears that mark again, so tiles must be
 * regenerated after each surface change.
 */
package com.prisaza.dm.android.venuelib.map.views;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.model.BookmarkPointData;
import com.prisaza.dm.android.venuelib.map.model.CareerPointData;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.MapMarkerTexture;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataTilling;
import com.prisaza.dm.android.venuelib.map.utilities.MapService;
import com.prisaza.dm.android.venuelib.map.utilities.Render3DOverlays;
import com.prisaza.dm.android.venuelib.map.utilities.Render3DPolygon;
import com.prisaza.dm.android.venuelib.map.utilities.RenderBus;

import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenGLSurface3DViewRenderer implements GLSurfaceView.Renderer {
	protected final String TAG = "OpenGLSurface3DViewRenderer";

	private MapDataHolder mapDataHolder;
	protected Context mContext;
	/**
	 * Screen size is read from MapController when the renderer is built, not from
	 * onSurfaceChanged.
	 */
	private float mHeight = MapController.deviceScreenHeight;
	private float mWidth = MapController.deviceScreenWidth;
	/**
	 * Gates every map draw call in onDrawFrame; it is set by generateTiles and reset by
	 * onSurfaceChanged.
	 */
	private boolean tilesAreCreated = false;
	/**
	 * Static, set from outside this class; it is read only in bus tracking mode and passed
	 * straight to renderBusIcons.
	 */
	public static JSONArray busLocationArray;
	
	public OpenGLSurface3DViewRenderer(Context context,
			MapDataHolder datacontainer) {

		Runtime.getRuntime().gc();
		mContext = context;
		this.mapDataHolder = datacontainer;
		// Each helper gets the same holder, and onDrawFrame reaches them only through the holder's
		// getters.
		this.mapDataHolder.setDraw3DLabels(new Render3DOverlays(mContext,this.mapDataHolder));
		this.mapDataHolder.setRender3DPolygon(new Render3DPolygon(this.mapDataHolder, mContext));
		this.mapDataHolder.setBookMarkTexture(new BookmarkPointData(mContext, this.mapDataHolder));
		this.mapDataHolder.setCareerTexture(new CareerPointData(mContext, this.mapDataHolder));
		this.mapDataHolder.setDrawBus(new RenderBus(mContext, this.mapDataHolder));

		this.mapDataHolder.setMapMarkerTexture(new MapMarkerTexture(
				this.mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE,
				this.mapDataHolder.mapSettings.MARKER_SUB_FEATURE_TYPE, this.mapDataHolder,true));

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		//Changes current map view based on current map scale
		checkView();
		
		
		// The visible world size shrinks as the scale grows: a width of 1080 at scale 2 gives a
		// world X of 540.
		final float scale = mapDataHolder.scaleFactor;
		mapDataHolder.setWorldX(mWidth / scale);
		mapDataHolder.setWorldY(mHeight / scale);

		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// The view volume is centred on the origin. The wide depth range keeps geometry with large
		// z, such as the tilted map, inside the clip volume.
		GLES11.glOrthof(-mapDataHolder.getWorldX()/2, mapDataHolder.getWorldX()/2, -mapDataHolder.getWorldY()/2,mapDataHolder.getWorldY()/2,-10000f,10000f); 
		// Viewport and projection are copied into the holder's arrays so code outside the GL
		// thread can read this frame's values.
		GLES11.glGetIntegerv(GLES11.GL_VIEWPORT, mapDataHolder.getViewVectorParams(), 0);
		GLES11.glGetFloatv(GLES11.GL_PROJECTION_MATRIX, mapDataHolder.getProjectMatrix(), 0);
		
		// The clear colour set just after this clear applies from the next frame's glClear.
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);
		GLES11.glClearColor(
				mapDataHolder.mapSettings.mapBackgroundColor[0],
				mapDataHolder.mapSettings.mapBackgroundColor[1],
				mapDataHolder.mapSettings.mapBackgroundColor[2],
				mapDataHolder.mapSettings.mapBackgroundColor[3]);
		GLES11.glClearDepthf(1.0f);

		// Reset the ModelView Matrix
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();

		// Drawing
		GLES11.glTranslatef(mapDataHolder.getTranslationX(), mapDataHolder.getTranslationY(), 1.0f);

		// Uses only the holder's world size and translation, not GL state, so its place among the
		// GL calls does not change the result.
		updateScreenBounds();
		// 3D dimension: tilt the map
		if(mapDataHolder.getCurrentMapDimension() == MapConstants.THREE_D_MODE) {
			// Rotation order matters: tilt 35 degrees about X, then turn 45 degrees about Z in the
			// tilted frame.
			GLES11.glRotatef(-35.0f, 1.0f, 0.0f, 0.0f);
			GLES11.glRotatef(-45.0f, 0, 0, 1);
		}

		// Saved after translation and tilt, so the stored modelview matches what the helpers below
		// draw with.
		GLES11.glGetFloatv(GLES11.GL_MODELVIEW_MATRIX, mapDataHolder.getModelViewMatrix(), 0);
		
		
		if(tilesAreCreated) {
			
			// render polygons only when tiling is done
			mapDataHolder.getRender3DPolygon().renderPolygon();
			
			
			//Drawing Route Markers, Routing path
			if(mapDataHolder.getCurrentMapMode()==MapConstants.MAP_MODE_NAVIGATION){
				mapDataHolder.getRoutingData().renderPolygon();
			}else if(mapDataHolder.getCurrentMapMode()==MapConstants.MAP_MODE_TOUR){
				mapDataHolder.getTourData().renderPolygon();
			}
					
			boolean touchedOnPolygon = mapDataHolder.touchedOnPolygon;
			
			//report a touched polygon, otherwise draw the highlighted polygon or the bus icons
			if (!mapDataHolder.isSetPosition() & touchedOnPolygon) {
				mapDataHolder.getRender3DPolygon().checkPolygonOfThePoint();
				if(mapDataHolder.matchFound){
					Intent intent = new Intent("android.intent.action.MAP_ACTION");
					intent.putExtra("POLYGON_CLICKED", mapDataHolder.getPolygonID());
					mContext.sendBroadcast(intent);
					// Both flags are cleared after the check, so each touch yields at most one
					// broadcast.
					mapDataHolder.matchFound = false;
				}
				
				mapDataHolder.touchedOnPolygon = false;
			}else if(mapDataHolder.hightlightPolygon){
				mapDataHolder.getRender3DPolygon().drawHighlight();
			}else if(mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_BUSTRACKING){
				
				try {
					mapDataHolder.getDrawBus().renderBusIcons(busLocationArray,mapDataHolder);
				} catch (JSONException e) {
					// A malformed bus array skips the bus icons but not the rest of the frame.
					e.printStackTrace();
				}
				
			}
			
			// Drawing overlays
			mapDataHolder.getDraw3DLabels().renderOverlays();
			
			//Drawing Route start Overlays,end overlays
			if(mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_NAVIGATION){
				mapDataHolder.getRoutingData().renderOvelay();
			}
			else if(mapDataHolder.getCurrentMapMode() == MapConstants.MAP_MODE_TOUR){
				mapDataHolder.getTourData().renderOverlay();
			}		
				
			//Draw User Location
			if(mapDataHolder.showPosition)
			{
				mapDataHolder.getMapMarkerTexture().drawMarker(
						mapDataHolder.getUserSourcePosition());
			}
		}
	}	

	/**
	 * Computes the visible rectangle in world coordinates, minus the pan translation. Example:
	 * device width 1000 and world X 500 give minX = 500/1000 - 250 = -249.5, while maxX is 500 -
	 * 250 = 250. The Y terms follow the same pattern with the sign flipped.
	 */
	private void updateScreenBounds() {
		// Convert corners to world coordinates
		
		float minX = (((1.0f/MapController.deviceScreenWidth)
				* mapDataHolder.getWorldX()) - (mapDataHolder.getWorldX()/2));
		float maxY = (((MapController.deviceScreenHeight/MapController.deviceScreenHeight) 
				* mapDataHolder.getWorldY()) - ((mapDataHolder.getWorldY()/2)));
		
		mapDataHolder.getScreenMinBound().set(minX - mapDataHolder.getTranslationX(),-maxY - mapDataHolder.getTranslationY());
				
		float maxX = (((MapController.deviceScreenWidth/MapController.deviceScreenWidth) 
				* mapDataHolder.getWorldX()) - (mapDataHolder.getWorldX()/2));
		
		float minY = (((1.0f/MapController.deviceScreenHeight)
						* mapDataHolder.getWorldY()) - ((mapDataHolder.getWorldY()/2)));
		
		mapDataHolder.getScreenMaxBound().set(maxX - mapDataHolder.getTranslationX(),-minY - mapDataHolder.getTranslationY());
		
	}	

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Width and height are ignored here. Clearing the flag makes onDrawFrame draw only the
		// background until generateTiles runs again.
		tilesAreCreated = false;
		Logs.d(TAG, "OpenGL View Changed");
		
	}

	
	  /**
	   * Refreshes tiles, builds base textures, then builds a texture for each grid cell of each
	   * floor. Any exception, including a null floor map, is logged and swallowed.
	   */
	  public void generateTiles()
	  {
		  try {
				Logs.d(this, "Started Tilling");
				MapService.refreshTiles();
				MapDataTilling.generateBaseTextures(mapDataHolder);
				Map<Integer, MapFloorData> mapByFloor = VenueApp.mapByFloor;
				Set<Integer> floor = mapByFloor.keySet();
				for(Integer key : floor){
			        for(int i=0; i<mapByFloor.get(key).getMapGrid().size(); i++){
			        	MapDataTilling.generateTextures(mapByFloor.get(key).getMapGrid().get(i), mapDataHolder);
			        }
			        // Set after each floor finishes, so it becomes true once the first floor is
			        // done even if a later floor fails. With no floors it stays false.
			        tilesAreCreated = true;
				}
			} catch( Exception e) {
				Logs.e(this, "Catched Error:" + e.getMessage());
				e.printStackTrace();
			}
			Logs.d(this, "Finished Tilling");
	}
	  

	 @Override
	 public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logs.d(TAG, "OpenGL View Created");
		
		GLES11.glEnable(GLES11.GL_DEPTH_TEST);
		// With LEQUAL, a fragment drawn later at equal depth overwrites the earlier one, so later
		// passes at the same depth still show.
		GLES11.glDepthFunc(GLES11.GL_LEQUAL);
		GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT,GLES11.GL_FASTEST);	
		GLES11.glDisable(GLES11.GL_LIGHTING);
		GLES11.glShadeModel(GLES11.GL_FLAT);
		GLES11.glDisable(GLES11.GL_DITHER);
	}
	
	
	
    /**
     * Chooses overview or detail view from the scale. With zoomLevelTwo 1.5, a scale of 1.2 gives
     * overview and 1.6 gives detail.
     */
    private void checkView(){
    	
    	int temp = mapDataHolder.getCurrentMapView();
       
    	if(mapDataHolder.scaleFactor <= mapDataHolder.mapSettings.zoomLevelTwo){
    		mapDataHolder.setCurrentMapView(MapConstants.DRAW_MODE_OVERVIEW);
    	}else{
    		mapDataHolder.setCurrentMapView(MapConstants.DRAW_MODE_DETAILVIEW);
    	}
    	
    	// A stored view of 0 is not treated as a change. On a real change, pending touch, match
    	// and highlight state is dropped so it does not carry into the new view.
    	if((temp!=0) && (temp != mapDataHolder.getCurrentMapView())){
        	//Map view is changed
    		Logs.d(TAG, "View Changed to " + mapDataHolder.getCurrentMapView());
    		mapDataHolder.matchFound = false;
    		mapDataHolder.hightlightPolygon = false;
    		mapDataHolder.touchedOnPolygon = false;
    	}
    }
	
}
