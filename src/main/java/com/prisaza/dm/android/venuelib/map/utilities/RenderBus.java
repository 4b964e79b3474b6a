/*
 * Draws bus positions as coloured icons on the map. The constructor fills a static map with one
 * icon per colour name, so every instance shares it, and each new instance replaces the entries.
 * renderBusIcons reads a JSON array of objects with color, x and y fields and converts x and y to
 * pixel coordinates through MapDataHelper. It draws the matching icon for each bus, remembering
 * the last non-null array for redraws.
 */
package com.prisaza.dm.android.venuelib.map.utilities;

import android.content.Context;
import android.graphics.PointF;

import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.model.BusIconData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RenderBus {
    /**
     * Keys must equal the JSON "color" strings exactly, so a lookup for "Red" finds no icon.
     */
    public static Map<String, BusIconData> busIconMap = new HashMap<String, BusIconData>();
    /**
     * Static, so the last received positions are shared by every instance; it stays null until the
     * first non-null response.
     */
    static JSONArray busLocationCache;

    public RenderBus(Context context, MapDataHolder mapDataHolder) {
        BusIconData tempBusIconData = new BusIconData(mapDataHolder, context, mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE, mapDataHolder.mapSettings.RED_BUS_SUB_FEATURE_TYPE);
        busIconMap.put("red", tempBusIconData);

        tempBusIconData = new BusIconData(mapDataHolder, context, mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE, mapDataHolder.mapSettings.BLUE_BUS_SUB_FEATURE_TYPE);
        busIconMap.put("blue", tempBusIconData);

        tempBusIconData = new BusIconData(mapDataHolder, context, mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE, mapDataHolder.mapSettings.GREEN_BUS_SUB_FEATURE_TYPE);
        busIconMap.put("green", tempBusIconData);

    }

    /**
     * A null response redraws the last cached array, so the icons stay in place between updates. A
     * bus with a colour other than red, blue or green has no icon and is not drawn.
     */
    public void renderBusIcons(JSONArray response, MapDataHolder mapDataHolder) throws JSONException, NullPointerException {

        BusIconData tempBusIcon = null;

        if (response != null) {
            // Cached before drawing so that a later null call repeats exactly this array.
            busLocationCache = response;

            for (int i = 0; i < response.length(); i++) {

                PointF pointer = new PointF();
                tempBusIcon = busIconMap.get(busLocationCache.getJSONObject(i).getString("color"));
                // A missing "x" or "y" field throws JSONException out to the caller, which stops
                // drawing the remaining buses.
                pointer.set(MapDataHelper.createPixelCoordinate(busLocationCache.getJSONObject(i).getDouble("x"), busLocationCache.getJSONObject(i).getDouble("y")));
                pointer.set(pointer.x, pointer.y);

                if (tempBusIcon != null)
                    tempBusIcon.drawBus(pointer, mapDataHolder);

            }

        } else if (busLocationCache != null)
            for (int i = 0; i < busLocationCache.length(); i++) {

                PointF pointer = new PointF();
                tempBusIcon = busIconMap.get(busLocationCache.getJSONObject(i).getString("color"));
                pointer.set(MapDataHelper.createPixelCoordinate(busLocationCache.getJSONObject(i).getDouble("x"), busLocationCache.getJSONObject(i).getDouble("y")));
                pointer.set(pointer.x, pointer.y);

                if (tempBusIcon != null)
                    tempBusIcon.drawBus(pointer, mapDataHolder);

            }
    }
}
