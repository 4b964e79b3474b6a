/*
 * Loads map styling from the bundled mapicons/mapStyle.json asset, but only when the
 * map_availability property is true. The constructor parses the file once into jsonObject. It then
 * copies the "settings" section onto the MapSettings object from VenueApp, builds overlay styles,
 * and finally builds polygon styles, each grouped first by feature type and then by sub-feature
 * type. Settings must load first because the overlay and polygon parsers read icon sizes and the
 * label colour from mapSettings as fallbacks. Callers read the results through the two getters,
 * which return the arrays filled in place.
 */
package com.prisaza.dm.android.venuelib.application;

import android.util.SparseArray;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.SizeFloat;
import com.prisaza.dm.android.venuelib.map.styling.MapOverlayStyling;
import com.prisaza.dm.android.venuelib.map.styling.MapPolygonStyling;
import com.prisaza.dm.android.venuelib.map.styling.OverlayStyling;
import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;
import com.prisaza.dm.android.venuelib.utilities.JSONUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapConfig {
	
	/**
	 * Polygon styles keyed by feature type, where each entry holds its own per-sub-feature-type
	 * map reached through getStyle(). It stays empty when the map is unavailable or the asset
	 * cannot be read.
	 */
	private SparseArray<MapPolygonStyling> polyStyling = new SparseArray<MapPolygonStyling>();
	private SparseArray<MapOverlayStyling> overStyling = new SparseArray<MapOverlayStyling>();
	/**
	 * Each settings field read in InitializeMapSettings is assigned straight into the object
	 * returned by this call.
	 */
	private MapSettings mapSettings = VenueApp.getMapSettings();
	/**
	 * The parsed asset is set only in the constructor and read by the three init methods. It stays
	 * null when map_availability is false or when opening or parsing the asset throws.
	 */
	private JSONObject jsonObject;
	
	public MapConfig() {
		// When the property is false, no file is read and both styling arrays stay empty.
		if (PropertyManager.getInstance().getBoolean("map_availability")) {
			try {
				InputStream is = CommonApp.getAppContext().getAssets().open("mapicons/mapStyle.json");
				if (is != null) {
					String jsonFile = StringUtil.convertStreamToString(is);
					jsonObject = new JSONObject(jsonFile);
					// Order matters here: overlay icon sizes and both parsers' label colour fall
					// back to values in mapSettings, so settings must be applied before the
					// styling parsers run.
					InitializeMapSettings();
					initMapOverlayStylingFromFile();
					initMapPolygonStylingFromFile();
				}
			} catch (JSONException e) {
				Logs.e("Error Parsing MapStyle.json! " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Logs.e("Error Can't open MapStyle.json! " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when there is no settings object. Most reads pass the field's current value as
	 * the fallback argument; default_floor passes 0 and map_bg_color passes a literal white hex
	 * string instead.
	 */
	private void InitializeMapSettings() throws JSONException {
		if (jsonObject.has("settings")) {
			JSONObject jObject = jsonObject.getJSONObject("settings");
			Logs.d("MapConfig", "Loading Map Settings");
			mapSettings.gridSize = JSONUtil.getInt(jObject, "grid_size", mapSettings.gridSize);
			mapSettings.defaultfloor = JSONUtil.getInt(jObject, "default_floor", 0);
			mapSettings.minScale = JSONUtil.getFloat(jObject, "min_scale", mapSettings.minScale);
			mapSettings.maxScale = JSONUtil.getFloat(jObject, "max_scale", mapSettings.maxScale);
			mapSettings.defaultScale = JSONUtil.getFloat(jObject, "default_scale", mapSettings.defaultScale);
			// The default translation is always replaced by a fresh Point3F, with x and y starting
			// at 0 before the file values are read.
			float x,y;
			x = y = 0.0f;
			x = JSONUtil.getFloat(jObject, "default_translation_x", x);
			y = JSONUtil.getFloat(jObject, "default_translation_y", y);
			// The third coordinate reuses the default_floor key read as a float, so default_floor
			// 2 gives defaultfloor 2 and a translation z of 2.0.
			float z = JSONUtil.getFloat(jObject, "default_floor", 0);
			mapSettings.defaultTranslation = new Point3F();
			mapSettings.defaultTranslation.set(x, y, z);
			mapSettings.zoomLevelOne = JSONUtil.getFloat(jObject, "zoom_level_one", mapSettings.zoomLevelOne);
			mapSettings.zoomLevelTwo = JSONUtil.getFloat(jObject, "zoom_level_two", mapSettings.zoomLevelTwo);
			mapSettings.zoomLevelThree = JSONUtil.getFloat(jObject, "zoom_level_three", mapSettings.zoomLevelThree);
			mapSettings.zoomLevelFour = JSONUtil.getFloat(jObject, "zoom_level_four", mapSettings.zoomLevelFour);
			mapSettings.zoomLevelHall = JSONUtil.getFloat(jObject, "zoom_level_hall", mapSettings.zoomLevelHall);
			mapSettings.zoomLevelBooth = JSONUtil.getFloat(jObject, "zoom_level_booth", mapSettings.zoomLevelBooth);
			mapSettings.zoomLevelFacility = JSONUtil.getFloat(jObject, "zoom_level_facility", mapSettings.zoomLevelFacility);
			mapSettings.overviewIconSize = JSONUtil.getFloat(jObject, "overview_icon_size", mapSettings.overviewIconSize);
			mapSettings.detailIconSize = JSONUtil.getFloat(jObject, "detail_icon_size", mapSettings.detailIconSize);
			mapSettings.overViewOffsetOneLabelSize = JSONUtil.getFloat(jObject, "overview_offset_label_size", mapSettings.overViewOffsetOneLabelSize);
			mapSettings.detailViewOffsetOneLabelSize = JSONUtil.getFloat(jObject, "detailview_offset_one_label_size", mapSettings.detailViewOffsetOneLabelSize);
			mapSettings.detailViewOffsetTwoLabelSize = JSONUtil.getFloat(jObject, "detailview_offset_two_label_size", mapSettings.detailViewOffsetTwoLabelSize);
			mapSettings.hasDualHallLevels = JSONUtil.getBoolean(jObject, "has_dual_hall_layers", mapSettings.hasDualHallLevels);
			// The *_ft keys fill the feature-type fields and the *_sft keys fill the
			// sub-feature-type fields, each passing its current value as the fallback argument.
			mapSettings.BOOTH_FEATURE_TYPE = JSONUtil.getInt(jObject, "booth_ft", mapSettings.BOOTH_FEATURE_TYPE);
			mapSettings.HALL_EXTRA_ONE_FEATURE_TYPE = JSONUtil.getInt(jObject, "hall_extra_one_ft", mapSettings.HALL_EXTRA_ONE_FEATURE_TYPE);
			mapSettings.HALL_EXTRA_TWO_FEATURE_TYPE = JSONUtil.getInt(jObject, "hall_extra_two_ft", mapSettings.HALL_EXTRA_TWO_FEATURE_TYPE);
			mapSettings.HALL_BOTTOM_FEATURE_TYPE = JSONUtil.getInt(jObject, "hall_bottom_ft", mapSettings.HALL_BOTTOM_FEATURE_TYPE);
			mapSettings.HALL_TOP_FEATURE_TYPE = JSONUtil.getInt(jObject, "hall_top_ft", mapSettings.HALL_TOP_FEATURE_TYPE);
			mapSettings.PARKING_FEATURE_TYPE = JSONUtil.getInt(jObject, "parking_ft", mapSettings.PARKING_FEATURE_TYPE);
			mapSettings.FACILITY_HALL_FEATURE_TYPE = JSONUtil.getInt(jObject, "facility_hall_ft", mapSettings.FACILITY_HALL_FEATURE_TYPE);
			mapSettings.FACILITY_TOP_FEATURE_TYPE = JSONUtil.getInt(jObject, "facility_top_ft", mapSettings.FACILITY_TOP_FEATURE_TYPE);
			mapSettings.FACILITY_EXTRA_FEATURE_TYPE = JSONUtil.getInt(jObject, "facility_extra_ft", mapSettings.FACILITY_EXTRA_FEATURE_TYPE);
			mapSettings.EVENT_FEATURE_TYPE = JSONUtil.getInt(jObject, "event_ft", mapSettings.EVENT_FEATURE_TYPE);
			mapSettings.ROUTES_FEATURE_TYPE = JSONUtil.getInt(jObject, "route_ft", mapSettings.ROUTES_FEATURE_TYPE);
			mapSettings.SPONSOR_FEATURE_TYPE = JSONUtil.getInt(jObject, "sponsor_ft", mapSettings.SPONSOR_FEATURE_TYPE);
			mapSettings.MILK_GLASS_FEATURE_TYPE = JSONUtil.getInt(jObject, "milk_glass_ft", mapSettings.MILK_GLASS_FEATURE_TYPE);
			mapSettings.CUSTOM_ICON_FEATURE_TYPE = JSONUtil.getInt(jObject, "custom_icon_ft", mapSettings.CUSTOM_ICON_FEATURE_TYPE);
			mapSettings.MARKER_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "marker_sft", mapSettings.MARKER_SUB_FEATURE_TYPE);
			mapSettings.BUS_STOP_SUBFEATURE_TYPE = JSONUtil.getInt(jObject, "bus_station_sft", mapSettings.BUS_STOP_SUBFEATURE_TYPE);
			mapSettings.RED_BUS_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "red_bus_sft", mapSettings.RED_BUS_SUB_FEATURE_TYPE);
			mapSettings.GREEN_BUS_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "green_bus_sft", mapSettings.GREEN_BUS_SUB_FEATURE_TYPE);
			mapSettings.BLUE_BUS_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "blue_bus_sft", mapSettings.BLUE_BUS_SUB_FEATURE_TYPE);	
			mapSettings.BOOKMARK_SUBFEATURE_TYPE = JSONUtil.getInt(jObject, "bookmark_sft", mapSettings.BOOKMARK_SUBFEATURE_TYPE);
			mapSettings.CAREER_SUBFEATURE_TYPE = JSONUtil.getInt(jObject, "career_sft", mapSettings.CAREER_SUBFEATURE_TYPE);
			mapSettings.DEFAULT_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "default_sft", mapSettings.DEFAULT_SUB_FEATURE_TYPE);		
			mapSettings.MARKER_UP_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "up_marker_sft", mapSettings.MARKER_UP_SUB_FEATURE_TYPE);
			mapSettings.MARKER_DOWN_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "down_marker_sft", mapSettings.MARKER_DOWN_SUB_FEATURE_TYPE);
			mapSettings.MARKER_START_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "start_marker_sft", mapSettings.MARKER_START_SUB_FEATURE_TYPE);
			mapSettings.MARKER_END_SUB_FEATURE_TYPE = JSONUtil.getInt(jObject, "end_marker_sft", mapSettings.MARKER_END_SUB_FEATURE_TYPE);
			mapSettings.CUSTOM_POLYGON_FEATURE_TYPE = JSONUtil.getInt(jObject, "custom_poly_ft", mapSettings.CUSTOM_POLYGON_FEATURE_TYPE);
			mapSettings.HIGHTLIGHT_SUB_FEATURETYPE = JSONUtil.getInt(jObject, "highligh_sft", mapSettings.HIGHTLIGHT_SUB_FEATURETYPE);
			mapSettings.MILK_GLASS_SUB_FEATURETYPE = JSONUtil.getInt(jObject, "milkglass_sft", mapSettings.MILK_GLASS_SUB_FEATURETYPE);
			mapSettings.TOUR_SUB_FEATURETYPE = JSONUtil.getInt(jObject, "tour_sft", mapSettings.TOUR_SUB_FEATURETYPE);
			mapSettings.NAVIGATION_SUB_FEATURETYPE = JSONUtil.getInt(jObject, "navigation_sft", mapSettings.NAVIGATION_SUB_FEATURETYPE);
			// The colour is read as a hex string and converted with hex2Rgb. Without the key, the
			// literal white string is converted rather than the earlier colour being kept.
			mapSettings.mapBackgroundColor = MapPolygonStyling.hex2Rgb(JSONUtil.getString(jObject, "map_bg_color", "#ffffff"));
			mapSettings.maxTextSize = JSONUtil.getInt(jObject, "max_text_size", mapSettings.maxTextSize);
			mapSettings.IS_ENABLE_INVISIBLE_AREA = JSONUtil.getBoolean(jObject, "enable_invisible_area", mapSettings.IS_ENABLE_INVISIBLE_AREA);	
		}
	}	
	/**
	 * Returns the field itself rather than a copy, so changes made by callers alter this config's
	 * styling.
	 */
	public SparseArray<MapPolygonStyling> getPolyStyling() {
		return polyStyling;
	}
	/**
	 * Returns the overlay styling array filled by initMapOverlayStylingFromFile.
	 */
	public SparseArray<MapOverlayStyling> getMapStyling() {
		return overStyling;
	}	
	/**
	 * featuretype and featuresubtype are read with org.json getInt, which throws JSONException
	 * when either is absent. That ends this loop and skips every later polygon entry.
	 */
	private void initMapPolygonStylingFromFile()	throws JSONException {
		if (jsonObject.has("polygons")) {
			Logs.d("MapConfig", "Loading Polygon Styles");
			JSONArray styleArray = jsonObject.getJSONArray("polygons");
			for(int i=0; i < styleArray.length(); i++){
				JSONObject styleObject = styleArray.getJSONObject(i);
				int featureType = styleObject.getInt("featuretype");
				int subFeatureType = styleObject.getInt("featuresubtype");
				
				// The container for a feature type is created on the first entry that uses it.
				MapPolygonStyling mapPolygonStyling = polyStyling.get(featureType);
				if(mapPolygonStyling == null) {
					mapPolygonStyling = new MapPolygonStyling(featureType);
					polyStyling.put(featureType, mapPolygonStyling);
				}
				// Only the first entry for a given type pair is stored. A later duplicate, such as
				// a second entry with featuretype 3 and featuresubtype 1, is logged and skipped,
				// so file order decides which style wins.
				PolygonStyling style = (PolygonStyling) mapPolygonStyling.getStyle().get(subFeatureType);
				if(style == null){				
					style = new PolygonStyling();
					// These repeat the keys already read above, so the stored types match the
					// slots the style is put into.
					style.featureType = JSONUtil.getInt(styleObject, "featuretype", 0);
					style.subFeatureType = JSONUtil.getInt(styleObject, "featuresubtype", 0);
					// Draw level and mode pass MapConstants.DRAW_MODE_ALWAYS and MAP_MODE_ALL as
					// their fallback arguments.
					style.levelToDraw = JSONUtil.getInt(styleObject, "drawLevel", MapConstants.DRAW_MODE_ALWAYS);
					style.modeToDraw = JSONUtil.getInt(styleObject, "drawMode", MapConstants.MAP_MODE_ALL);
					style.positionOffsetX = JSONUtil.getFloat(styleObject, "offSetX",0);
					style.positionOffsetY = JSONUtil.getFloat(styleObject, "offSetY",0);
					style.iconRotation = JSONUtil.getFloat(styleObject, "icon_rotation",0);
					style.labelRotation = JSONUtil.getFloat(styleObject, "label_rotation",0);
					// SizeFloat receives labelHeight first and labelWidth second.
					style.labelSize = new SizeFloat(JSONUtil.getFloat(styleObject,"labelHeight", 0),JSONUtil.getFloat(styleObject,"labelWidth", 0));
					// border_color and fill_color are read with org.json getString, so an entry
					// lacking either throws and stops polygon loading.
					style.borderColor = MapPolygonStyling.hex2Rgb(styleObject.getString("border_color"));
					style.polygonColor = MapPolygonStyling.hex2Rgb(styleObject.getString("fill_color"));
					// The label colour falls back to mapSettings.LABEL_COLOR and is kept as a
					// string, not converted with hex2Rgb.
					style.labelColor = JSONUtil.getString(styleObject, "label_color",mapSettings.LABEL_COLOR);
					style.borderWidth = JSONUtil.getFloat(styleObject,"stroke_width", 1);
					style.visible = JSONUtil.getBoolean(styleObject, "isVisible", true);
					// isClickable and has_label are read as ints, while isVisible and has_icon are
					// read as booleans.
					style.clickable = JSONUtil.getInt(styleObject,"isClickable", 0);
					style.hasIcon = JSONUtil.getBoolean(styleObject, "has_icon", false);
					style.hasLabel = JSONUtil.getInt(styleObject, "has_label",0);
					Logs.v(this, "Got PolygonStyling:" + style.toString());
					mapPolygonStyling.getStyle().put(subFeatureType, style);
				}
				else
					Logs.v(this, "Got Dublicate " + featureType + " " + subFeatureType +  " PolygonStyling:" );
			
			}
		} 
	}
	
	/**
	 * Uses the same grouping and first-wins duplicate rule as the polygon parser, but each entry
	 * also needs an icon file name read with getString. This parser runs before the polygon
	 * parser, so a throw here leaves polygon styling empty.
	 */
	private void initMapOverlayStylingFromFile() throws JSONException {
		if (jsonObject.has("overlays")) {
			Logs.d("MapConfig", "Loading Overlay Styles");
			JSONArray styleArray = jsonObject.getJSONArray("overlays");
			for(int i=0;i<styleArray.length();i++){
				JSONObject styleObject = styleArray.getJSONObject(i);
				
				int featureType = styleObject.getInt("featuretype");
				int subFeatureType = styleObject.getInt("featuresubtype");
				
				MapOverlayStyling mapOverlayStyling = overStyling
						.get(featureType);
				
				if (mapOverlayStyling == null) {
					mapOverlayStyling = new MapOverlayStyling(featureType);
					overStyling.put(featureType, mapOverlayStyling);
				}
				OverlayStyling style = mapOverlayStyling.getStyle().get(
						subFeatureType);
				
				if (style == null) {	
					style = new OverlayStyling();
					style.featureType = JSONUtil.getInt(styleObject, "featuretype", 0);
					style.subFeatureType = JSONUtil.getInt(styleObject, "featuresubtype", 0);
					style.levelToDraw = JSONUtil.getInt(styleObject, "drawLevel", MapConstants.DRAW_MODE_ALWAYS);
					style.filename = styleObject.getString("icon");
					style.iconRotation = JSONUtil.getFloat(styleObject, "icon_rotation",0);
					style.labelRotation = JSONUtil.getFloat(styleObject, "label_rotation",0);
					style.positionOffsetX = JSONUtil.getFloat(styleObject, "offSetX",0);
					style.positionOffsetY = JSONUtil.getFloat(styleObject, "offSetY",0);
					// Icon sizes fall back to the overview and detail sizes from mapSettings,
					// which is why settings are loaded before this method runs.
					style.topIconSize = JSONUtil.getFloat(styleObject, "icon_size_top",mapSettings.overviewIconSize);	
					style.detailIconSize = JSONUtil.getFloat(styleObject, "icon_size_detail",mapSettings.detailIconSize);
					style.modeToDraw = JSONUtil.getInt(styleObject, "drawMode", MapConstants.MAP_MODE_ALL);
					style.labelSize = new SizeFloat(JSONUtil.getFloat(styleObject,"labelHeight", 0),JSONUtil.getFloat(styleObject,"labelWidth", 0));
					style.hasLabel = JSONUtil.getInt(styleObject, "has_label",0);
					style.hasIcon = JSONUtil.getBoolean(styleObject, "has_icon", false);
					style.labelColor = JSONUtil.getString(styleObject, "label_color",mapSettings.LABEL_COLOR);
					Logs.v(this, "Got OverlayStyling:" + style.toString());
					mapOverlayStyling.getStyle().put(subFeatureType, style);
				} else
					Logs.v(this, "Got Dublicate " + featureType + " " + subFeatureType +  " OverlayStyling:" );
			}
		}
	
	}
}
