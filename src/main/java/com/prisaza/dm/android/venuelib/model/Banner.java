/*
 * Carries a banner's display data, images and click action, plus the action strings it can hold.
 * setValuesFromCursor reads nothing, so an instance gets its values only by direct assignment to
 * its public fields.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

public class Banner extends DomainObject {
	
	public long id;
    public String name;
    public String language;
    public String splash;
    public String banner;
    public String bannerMenu;
    public String path;
    public String pageTitle;
    public String linkedResource;
    /**
     * Starts as null until assigned.
     */
    public String exklusive = null;
    public String action;
    public Integer width;
    public Integer height;
    public Drawable drawable;
    public Drawable drawableMenu;

    /**
     * Rotation is enabled by default; displayHeight starts at 0.
     */
    public boolean bannerRotation = true;
    public int displayHeight;
    
    public static final String ACTION_SHOW_INTERSTITIAL_BANNER = "showinterstitialbanner";
    public static final String ACTION_OPEN_APP_IN_APP = "app_in_app";
    public static final String ACTION_OPEN_FRAGMENT_APP_IN_APP = "app_in_app_fragment";
    public static final String ACTION_SHOW_EXTERNAL_HTML_IN_BROWSER = "showexternalhtmlpageinbrowser";
    public static final String ACTION_SHOW_EXHIBITOR_DETAIL = "showexhibitordetail";
    public static final String ACTION_SHOW_STATIC_PAGE = "static_page";
    
    
    @Deprecated
    public static final String ACTION_SHOW_EXTERNAL_HTML = "showexternalhtmlpageinapp";
    @Deprecated 
    public static final String ACTION_SHOW_INTERNAL_HTML = "showinternalhtmlpage";

	/**
	 * The cursor is ignored, and no field is changed.
	 */
	@Override
	public void setValuesFromCursor(Cursor cursor) {
	}
	
}
