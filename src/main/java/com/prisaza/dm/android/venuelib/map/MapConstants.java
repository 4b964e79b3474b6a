/*
 * Collects the shared constants of the map package: integer codes for map modes, 2D and 3D
 * dimension, polygon geometry types, dialog types and draw modes, plus string keys naming
 * settings, feature and sub-feature types, styling properties, coordinates and intent actions.
 * Nothing here holds logic; other classes compare ints against these codes and look values up by
 * these keys. Each key's text must therefore match exactly wherever it is written or parsed.
 * Changing a string value breaks data stored under the old text, while renaming the Java constant
 * does not.
 */
package com.prisaza.dm.android.venuelib.map;

public class MapConstants {
	/**
	 * Key under which one of the MAP_MODE_ codes is passed; the codes run from 1110 to 1119 with
	 * no gaps, so each mode has its own value.
	 */
	public static final String MAP_MODE = "MAP_MODE";
	public static final int MAP_MODE_ALL = 1110;
	public static final int MAP_MODE_NORMAL = 1111;
	public static final int MAP_MODE_BUSTRACKING = 1112;
	public static final int MAP_MODE_TRANSLATION = 1113;
	public static final int MAP_MODE_MARKER = 1114;
	public static final int MAP_MODE_SETPOSITION_CURRENT = 1115;
	public static final int MAP_MODE_SETPOSITION_DESTINATION = 1116;
	public static final int MAP_MODE_NAVIGATION = 1117;
	public static final int MAP_MODE_VICINITY_SEARCH = 1118;
	public static final int MAP_MODE_TOUR = 1119;

	/**
	 * Dimension codes 110 and 111 differ from every MAP_MODE_ code, so a mode and a dimension
	 * cannot be confused by value alone.
	 */
	public static final int TWO_D_MODE = 110;
	public static final int THREE_D_MODE = 111;
	/**
	 * Lower-case keys for the default scale and translation; MAP_TRANSLATION_X, MAP_TRANSLATION_Y
	 * and MAP_SCALE below are separate keys with different text, so a value stored under one set
	 * is not found under the other.
	 */
	public static final String DEFAULT_SCALE = "default_scale";
	public static final String DEFAULT_TRANSLATION_X = "default_translation_x";
	public static final String DEFAULT_TRANSLATION_Y = "default_translation_y";
	public static final String MAP_TRANSLATION_X = "MAP_TRANSLATION_X";
	public static final String MAP_TRANSLATION_Y = "MAP_TRANSLATION_Y";
	public static final String MAP_SCALE = "MAP_SCALE";
	public static final String MAX_SCALE = "max_scale";
	public static final String MIN_SCALE = "min_scale"; 
	public static final String MAX_TEXT_SIZE = "max_text_size";  
	/**
	 * Sub-feature type keys end in _sft while feature type keys end in _ft; the suffix is part of
	 * the key text, so a new type must keep it to be found.
	 */
	public static final String MARKER_START_SUB_FEATURE_TYPE = "start_marker_sft";
	public static final String MARKER_DOWN_SUB_FEATURE_TYPE = "down_marker_sft";
	public static final String MARKER_UP_SUB_FEATURE_TYPE = "up_marker_sft";
	public static final String MARKER_END_SUB_FEATURE_TYPE = "end_marker_sft";
	public static final String MARKER_TOUR_SUB_FEATURE_TYPE = "tour_marker_sft";
	public static final String CAREER_SUBFEATURE_TYPE = "career_sft";
	public static final String BOOKMARK_SUBFEATURE_TYPE = "bookmark_sft";
	public static final String BUS_STOP_SUBFEATURE_TYPE = "bus_station_sft";
	/**
	 * Icon size keys and label offset keys are each their own string, so the top, detail, overview
	 * and detail-view sizes are read independently.
	 */
	public static final String TOP_ICON_SIZE = "icon_size_top";
	public static final String DEATIL_ICON_SIZE = "icon_size_detail";
	public static final String OVERVIEW_ICON_SIZE = "overview_icon_size";
	public static final String DETAILVIEW_ICON_SIZE = "detail_icon_size";
	public static final String OVERVIEW_LABEL_SIZE_OFFSET ="overview_offset_label_size";
	public static final String DEATILVIEW_LABEL_SIZE_OFFSET_ONE ="detailview_offset_one_label_size";
	public static final String DEATILVIEW_LABEL_SIZE_OFFSET_TWO ="detailview_offset_two_label_size";  
	public static final String HIGHTLIGHT_SUB_FEATURETYPE = "highligh_sft";
	public static final String NAVIGATION_SUB_FEATURETYPE = "navigation_sft";
	public static final String BOOTH_ID = "BOOTH_ID";

	public static final String STATUS_MESSAGE = "STATUS_MESSAGE";
	//Polygon Types Constants
	public static final int POLYGON_TYPE_MULTI_POLYGON = 201;
	public static final int POLYGON_TYPE_POLYGON = 202;
	public static final int POLYGON_TYPE_MULTI_LINE_STRING = 203;
	public static final int POLYGON_TYPE_LINE_STRING = 204;


	//Map Dialog Types Constants
	public static final int DIALOG_TYPE_HALL = 0;
	public static final int DIALOG_TYPE_SINGLE_BOOTH = 1;
	public static final int DIALOG_TYPE_MULTI_BOOTH = 2;
	public static final int DIALOG_TYPE_SINGLE_EVENT = 3;
	public static final int DIALOG_TYPE_MULTI_EVENT = 4;

	//Polygon Properties Constants
	public static final String FEATURE_TYPE = "featuretype";
	public static final String SUBFEATURE_TYPE = "featuresubtype";
	public static final String OVERLAYS = "overlays";
	public static final String POLYGONS = "polygons";
	public static final String SETTINGS = "settings";

	/**
	 * overview map settings
	 */
	public static final String GRID_SIZE = "grid_size";
	public static final String MAP_BACKGROUND_COLOR = "map_bg_color";
	public static final String DEFAULT_FLOOR = "default_floor";
	/**
	 * The key text reads enable_invisible_area, without an is prefix, so lookups depend on this
	 * value and not on the constant name.
	 */
	public static final String IS_ENABLE_INVISIBLE_AREAS = "enable_invisible_area";
	public static final String DEFAULT_SUB_FEATURE_TYPE = "default_sft";
	public static final String CUSTOM_POLYGON_FEATURE_TYPE = "custom_poly_ft";
	public static final String CUSTOM_LABEL_FEATURE_TYPE = "custom_label_ft";
	public static final String CUSTOM_ICON_FEATURE_TYPE = "custom_icon_ft";
	public static final String HAS_DUAL_HALL_LAYERS="has_dual_hall_layers";
	//Hall FT
	public static final String HALL_BOTTOM_FEATURE_TYPE = "hall_bottom_ft";
	public static final String HALL_TOP_FEATURE_TYPE = "hall_top_ft";
	public static final String HALL_EXTRA_ONE_FEATURE_TYPE = "hall_extra_one_ft";
	public static final String HALL_EXTRA_TWO_FEATURE_TYPE = "hall_extra_two_ft";

	//Booth FT
	public static final String BOOTH_FEATURE_TYPE = "booth_ft";

	//Facility FT
	public static final String FACILITY_HALL_FEATURE_TYPE = "facility_hall_ft";
	public static final String FACILITY_TOP_FEATURE_TYPE = "facility_top_ft";
	public static final String FACILITY_EXTRA_FEATURE_TYPE = "facility_extra_ft";

	//Event FT
	public static final String EVENT_FEATURE_TYPE = "event_ft";
	public static final String SPONSOR_FEATURE_TYPE = "sponsor_ft";
	public static final String MILK_GLASS_FEATURE_TYPE = "milk_glass_ft";
	public static final String  MARKER_SUB_FEATURE_TYPE= "marker_sft";
	public static final String  TOUR_SUB_FEATURETYPE = "tour_sft";
	public static final String  MILK_GLASS_SUB_FEATURETYPE= "milkglass_sft";
	//Routes FT
	public static final String ROUTES_FEATURE_TYPE = "route_ft";

	// Zoom levels
	public static final String ZOMM_LEVEL_TWO = "zoom_level_two";
	public static final String ZOMM_LEVEL_HALL = "zoom_level_hall";
	public static final String ZOMM_LEVEL_BOOTH = "zoom_level_booth";
	public static final String ZOMM_LEVEL_FACILITY = "zoom_level_facility";
	public static final String ZOMM_LEVEL_THREE = "zoom_level_three";
	public static final String ZOMM_LEVEL_FOUR = "zoom_level_four";
	public static final String ZOOM_LEVEL_ONE = "zoom_level_one";
	/**
	 * The only field in this class that is not final, so any code can reassign it and every later
	 * reader then sees the new key text.
	 */
	public static String zoomLevel = "zoomLevel";
	public static final String  PARKING_FEATURE_TYPE = "parking_ft";

	//Bus Tracking FT
	public static final String RED_BUS_SUB_FEATURE_TYPE = "red_bus_sft";
	public static final String BLUE_BUS_SUB_FEATURE_TYPE = "blue_bus_sft";
	public static final String GREEN_BUS_SUB_FEATURE_TYPE = "green_bus_sft";

	public static final String DRAW_MODE = "drawMode";	
	public static final String DRAW_LEVEL = "drawLevel";	
	//Polygons Colors Properties Constants
	public static final String BORDER_COLOR = "border_color";
	public static final String LABEL_COLOR = "label_color";
	public static final String POLYGON_COLOR = "fill_color";


	public static final String HAS_LABEL = "has_label";
	public static final String HAS_ICON = "has_icon";

	//Border Properties Constants
	public static final String BORDER_WIDTH = "stroke_width";

	//Label Properties Constants
	public static final String LABEL_WIDTH = "labelWidth";
	public static final String LABEL_HEIGHT = "labelHeight";
	public static final String LABEL_ROTATION = "label_rotation";

	public static final String IS_VISIBLE = "isVisible";
	public static final String IS_CLICKABLE = "isClickable";
	//Icon Properties Constants
	public static final String ICON_ROTATION = "icon_rotation";
	public static final String OFFSET_X = "offSetX";
	public static final String OFFSET_Y = "offSetY";

	public static final String VERSION = "version";

	/**
	 * Upper-case keys, one per axis, for source, destination and a single coordinate; a three-axis
	 * position needs all three keys of its group read together.
	 */
	public static final String SOURCE_POINT_X = "SOURCE_POINT_X";
	public static final String SOURCE_POINT_Y = "SOURCE_POINT_Y";
	public static final String SOURCE_POINT_Z = "SOURCE_POINT_Z";

	public static final String DESTINATION_POINT_X = "DESTINATION_POINT_X";
	public static final String DESTINATION_POINT_Y = "DESTINATION_POINT_Y";
	public static final String DESTINATION_POINT_Z = "DESTINATION_POINT_Z";

	public static final String COORDINATE_X = "COORDINATE_X";
	public static final String COORDINATE_Y = "COORDINATE_Y";
	public static final String COORDINATE_Z = "COORDINATE_Z";
	/**
	 * 99999.0 is a whole number well below 2^24, so a float holds it exactly and an equality test
	 * against a float copy of it is reliable.
	 */
	public static final float DEFAULT_INVALID_COORDINATE = 99999.0f;
	public static final int DEFAULT_MAX_Z_INDEX = 1100;
	public static final int DEFAULT_FLOOR_Z_INDEX_OFFSET = 10;
	public static final String DISTANCE = "DISTANCE";
	public static final String BUS_TRACKING_INTERVAL = "BUS_TRACKING_INTERVAL";
	/**
	 * Intent action strings; a receiver's filter must use the same full text, prefix included, or
	 * the intent is not matched.
	 */
	public static final String INTENT_ACTION_MAPFILTER = "android.intent.action.REQUEST_MAPFILTER";
	public static final String INTENT_ACTION_MAP_ACTION = "android.intent.action.MAP_ACTION";
	
	/**
	 * Draw mode codes 1 to 3; 0 matches none of them, so an int that was never set is not a valid
	 * draw mode.
	 */
	public final static int DRAW_MODE_OVERVIEW=1;
	public final static int DRAW_MODE_DETAILVIEW=2;
	public final static int DRAW_MODE_ALWAYS=3;
	public static final String MAP_CURRENT_LEVEL = "MAP_CURRENT_LEVEL";
	public static final String MAP_CURRENT_DIMESION = "MAP_CURRENT_DIMESION";
	public static final String MAP_CURRENT_MODE = "MAP_CURRENT_MODE";
	
	/**
	 * These keys equal their constant names character for character, so the name reads as the
	 * message text itself.
	 */
	public static final String REQUEST_INVALIDATE = "REQUEST_INVALIDATE";
	public static final String POLYGON_CLICKED = "POLYGON_CLICKED";
	public static final String CREATE_MAP_TEXTURES = "CREATE_MAP_TEXTURES";
	
	/**
	 * The value holds no dot or extension, only a base name.
	 */
	public static final String FILE_NAME="icon";
	
}
