package com.prisaza.dm.android.venuelib.application;

import android.content.Context;
import android.util.SparseArray;

import com.prisaza.dm.android.venuelib.map.styling.MapOverlayStyling;
import com.prisaza.dm.android.venuelib.map.styling.MapPolygonStyling;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;

/**
 * The Class Config.
 */
public class Config {
	
	/**  mapConfig. */
	private MapConfig mapConfig;
	
	/**  sponsor config. */
	private SponsorConfig sponsorConfig;
	
	/**  menu Config. */
	private MenuConfig menuConfig;

	/**
	 * Constructor.
	 *
	 * @param context the context
	 */
	public Config(Context context) {
		mapConfig = new MapConfig();
		sponsorConfig = new SponsorConfig();
		// Each MenuConfig is built from the given context; the menu getters read its fields.
		menuConfig= new MenuConfig(context);
	}

	/**
	 * Gets the ovelay map styling.
	 *
	 * @return the ovelay map styling
	 */
	public SparseArray<MapOverlayStyling> getOvelayMapStyling() {
		return mapConfig.getMapStyling();
	}

	/**
	 * Gets the poly styling.
	 *
	 * @return the poly styling
	 */
	public SparseArray<MapPolygonStyling> getPolyStyling() {
		return mapConfig.getPolyStyling();
	}

	/**
	 * Gets the main menu.
	 *
	 * @return the main menu
	 */
	public Menu getMainMenu() {
		// Returns the current MenuConfig's menu; after resetMenuConfig, menus fetched earlier
		// still point to the old instance.
		return menuConfig.mainMenu;
	}
	
	/**
	 * Gets the start screen menu.
	 *
	 * @return the start screen menu
	 */
	public Menu getStartScreenMenu() {
		return menuConfig.startMenu;
	}
	
	/**
	 * Reset menu config
	 *
	 * @param context the context
	 */
	public void resetMenuConfig(Context context) {
		// Replaces the whole MenuConfig, so main, start screen and my-venue menus are rebuilt
		// together.
		menuConfig = new MenuConfig(context);
	}
	
	public Menu getMyVenueMenu() {
		return menuConfig.myVenueMenu;
	}
}
