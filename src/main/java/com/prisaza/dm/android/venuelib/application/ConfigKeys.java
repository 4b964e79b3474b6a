package com.prisaza.dm.android.venuelib.application;

/**
 * The Class ConfigKeys.
 */
public class ConfigKeys {
		
	/** The layout id key. */
	public static final String LAYOUT_ID = "layout_id"; 

}
