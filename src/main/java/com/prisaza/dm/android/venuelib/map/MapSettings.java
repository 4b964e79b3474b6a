/*
 * Holds map configuration as public mutable fields with fixed defaults: coordinate bounds, map
 * size and ratio, scale limits, zoom thresholds, icon and label sizes, colors, and the integer
 * codes that tag map features and sub-features. Nothing is loaded or computed here, so callers
 * read these defaults or overwrite the fields directly.
 */
package com.prisaza.dm.android.venuelib.map;

import android.content.Context;

import com.prisaza.dm.android.venuelib.map.model.Point3F;

/**
 * No field is final, so any holder of an instance can change a value at any time; the values below
 * apply only until then.
 */
public class MapSettings {

	public float minLatitude = 554466.0f;
	public float minLongitude = 5.796701E06f;
	public float maxLatitude = 5.555707E06f;
	public float maxLongitude = 5.797974E06f;
	/**
	 * Width and height start at zero and the ratio at 1.0; nothing in this class derives one from
	 * the others.
	 */
	public float mapWidth = 0.0f;
	public float mapHeight = 0.0f;
	public float mapRatio = 1.0f;

	public int gridSize = 10;

	/**
	 * Scale is bounded by 1 and 150, and the default scale of 1 sits at the lower bound.
	 */
	public float minScale = 1.0f;
	public float maxScale = 150.0f;
	public float defaultScale = 1f;
	public int defaultfloor = 0;
	public Point3F defaultTranslation = new Point3F();
	/**
	 * Each color is four floats from 0 to 1; the background starts as all ones and the booth label
	 * as all zeros.
	 */
	public float[] mapBackgroundColor = { 1.0f, 1.0f, 1.0f, 1.0f };
	public float[] boothLabelColor = { 0.0f, 0.0f, 0.0f, 0.0f };
	public int maxTextSize = -1;

	/**
	 * The four numbered zoom levels rise in order: 1.1, 9.5, 9.7 and 25.7.
	 */
	public float zoomLevelOne = 1.1f;
	public float zoomLevelTwo = 9.5f;
	public float zoomLevelThree = 9.7f;
	public float zoomLevelFour = 25.7f;
	
	public float zoomLevelHall = 9.8f;
	public float zoomLevelBooth = 40f;
	public float zoomLevelFacility = 20f;
	
	public float overviewIconSize = 8.0f;
	public float detailIconSize = 40.0f;
	
	public float overViewOffsetOneLabelSize = 4.0f;
	public float detailViewOffsetOneLabelSize = 4.0f;
	public float detailViewOffsetTwoLabelSize = 1.0f;
	
	public boolean hasDualHallLevels = false;

	/**
	 * The feature codes are plain ints and several repeat: 91, 92, 93, 94, 98, 99 and 100 each
	 * belong to two or more constants below, so a code alone does not show which constant it came
	 * from.
	 */
	public int BOOTH_FEATURE_TYPE = 6;
	public int HALL_EXTRA_ONE_FEATURE_TYPE = 3;
	public int HALL_EXTRA_TWO_FEATURE_TYPE = 2;
	public int HALL_BOTTOM_FEATURE_TYPE = 0;
	public int HALL_TOP_FEATURE_TYPE = 20;

	public int PARKING_FEATURE_TYPE = 5;

	public int FACILITY_HALL_FEATURE_TYPE = 7;
	public int FACILITY_TOP_FEATURE_TYPE = 21;
	public int FACILITY_EXTRA_FEATURE_TYPE = 22;
		
	public int EVENT_FEATURE_TYPE = 10;	
	public int ROUTES_FEATURE_TYPE = 8;
	public int MILK_GLASS_FEATURE_TYPE = 1;
	public int SPONSOR_FEATURE_TYPE = 24;
	
	public int BUS_STOP_SUBFEATURE_TYPE = 19;
	public int CUSTOM_LABEL_FEATURE_TYPE = 25;
	public int CUSTOM_ICON_FEATURE_TYPE = 98;
	public int MARKER_SUB_FEATURE_TYPE = 91;
	public int RED_BUS_SUB_FEATURE_TYPE = 92;
	public int GREEN_BUS_SUB_FEATURE_TYPE = 93;
	public int BLUE_BUS_SUB_FEATURE_TYPE = 94;
	public int BOOKMARK_SUBFEATURE_TYPE = 95;
	public int CAREER_SUBFEATURE_TYPE = 96;
	public int DEFAULT_SUB_FEATURE_TYPE = 99;
	public int DEFAULT_FLOOR_TYPE = 99;
	public int MARKER_UP_SUB_FEATURE_TYPE = 97;
	public int MARKER_DOWN_SUB_FEATURE_TYPE = 98;
	public int MARKER_START_SUB_FEATURE_TYPE = 99;
	public int MARKER_END_SUB_FEATURE_TYPE = 100;
	public int MARKER_TOUR_SUB_FEATURE_TYPE = 101;
	
	public int MAP_BACKGROUND_POLYGON = 100;
	public int CUSTOM_POLYGON_FEATURE_TYPE = 99;
	public int HIGHTLIGHT_SUB_FEATURETYPE = 91;
	public int MILK_GLASS_SUB_FEATURETYPE = 92;
	public int TOUR_SUB_FEATURETYPE = 94;	
	public int NAVIGATION_SUB_FEATURETYPE = 93;
	
	public boolean IS_ENABLE_INVISIBLE_AREA = false;
	
	public String LABEL_COLOR = "#000000";

	/**
	 * The context parameter is not read; construction only lets the field initializers run.
	 */
	public MapSettings(Context context) {
	}
}
