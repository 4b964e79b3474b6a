/*
 * Draws the label and icon overlays of the current floor's grids that overlap the visible screen
 * area, then the base map's overlays. renderOverlays picks each visible grid's detail or main
 * lists depending on the current view mode and hands them to drawOverlays. Floor grids come from
 * VenueApp.mapByFloor and base overlays from VenueApp.mapBase, both filled outside this class.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.content.Context;
import android.graphics.PointF;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.model.MapGrids;
import com.prisaza.dm.android.venuelib.map.model.MapIconTexture;
import com.prisaza.dm.android.venuelib.map.model.MapLabelTexture;

import java.util.List;

/**
 * Rendering 3D Overlays Labels and Icons
 * 
 */
public class Render3DOverlays{

    public static final String TAG = Render3DOverlays.class.getSimpleName();

    /**
     * Supplies the current floor, view mode and screen bounds on every render.
     */
    private MapDataHolder mapDataHolder;

    public Render3DOverlays(Context context, MapDataHolder mapDataHolder) {
    	this.mapDataHolder = mapDataHolder;
    }
   

    /**
     * Draws all labels, then all icons, in list order; a null list throws NullPointerException,
     * which renderOverlays catches.
     */
    public void drawOverlays(List<MapLabelTexture> mapLabels, List<MapIconTexture> mapIconTextures) {  	
    	
    	for(int i=0; i<mapLabels.size();++i){
    		mapLabels.get(i).drawLabel();   
    		}
    	for(int j=0;j<mapIconTextures.size();++j){
    		mapIconTextures.get(j).drawIcons();
    		}
    }

    public void renderOverlays() {
    	try{
    		// A missing floor entry or null grid list throws NullPointerException here; the outer
    		// catch logs it, and the base overlays are then not drawn either.
    		List<MapGrids> mapGrids=VenueApp.mapByFloor.get(mapDataHolder.getCurrentMapFloor()).getMapGrid();
    	 
    		PointF screenMinBound = mapDataHolder.getScreenMinBound();
    		PointF screenMaxBound = mapDataHolder.getScreenMaxBound();
    	
    		// Reused for every grid; checkOverlap copies the values at once, so overwriting them
    		// on the next iteration does not affect earlier results.
    		PointF minBoundry=new PointF();
    		PointF maxBoundry=new PointF();
    		
    		List<MapLabelTexture> gridLabels = null;
    		List<MapIconTexture> gridIcons = null;
    		
    		for(int i =0;i<mapGrids.size();++i){		
    			minBoundry.x=mapGrids.get(i).getMinBoundX();
    			minBoundry.y=mapGrids.get(i).getMinBoundY();
    			maxBoundry.x=mapGrids.get(i).getMaxBoundX();
    			maxBoundry.y=mapGrids.get(i).getMaxBoundY();
    		
    			// Grids outside the screen rectangle are skipped, so only visible grids draw
    			// overlays.
    			if(RectangleOperations.checkOverlap(screenMinBound, screenMaxBound,minBoundry,maxBoundry)){
    				
    				// view 2 shows the detail overlays
    				if( mapDataHolder.getCurrentMapView()==MapConstants.DRAW_MODE_DETAILVIEW){
    		    	// Detail mode uses the detail lists; any other view mode falls back to the
    		    	// main lists.
    		    	gridLabels=mapGrids.get(i).detailLabels;
    				gridIcons=mapGrids.get(i).detailIcons;
    				}
    				else{
    		    	gridLabels=mapGrids.get(i).mainLabels;
    				gridIcons=mapGrids.get(i).mainIcons;
    				}
    				drawOverlays(gridLabels,gridIcons);
    			}		
    		}
    		// A separate catch means a missing base map is logged without undoing the grid
    		// overlays already drawn.
    		try{
    		//Base map overlays
    		List<MapLabelTexture> mapTextures=VenueApp.mapBase.getLabels();
    		List<MapIconTexture> mapIcon=VenueApp.mapBase.getIcons();
    		drawOverlays(mapTextures,mapIcon);
    		}catch(NullPointerException e)
    		{
    			Logs.e(TAG,"Base "+e);
    			e.printStackTrace();
    		}
    	}catch(NullPointerException e)
    	{
    		Logs.e(TAG,"Non Base"+e);
    		e.printStackTrace();
    	}
    }

}
