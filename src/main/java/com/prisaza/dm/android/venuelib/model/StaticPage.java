/*
 * Holds a static page's name, title, URL, type, route and UriEnum in public fields. It also keeps
 * string constants for page types and controller names.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class StaticPage extends DomainObject {

    /**
     * These are the page types meant for type. The field is a plain String, so nothing enforces
     * that it matches one of them.
     */
    public final static String TYPE_HTML = "html";
    public final static String TYPE_CONTROLLER = "controller";
    public final static String TYPE_URL = "url";
    public final static String TYPE_NESTED = "nested";
    public String name;
    public String title;
    public String url;
    public String type;
    public UriEnum uri;
    public String route;

    /**
     * Each controller constant's value equals its own name, so comparing against the constant is
     * the same as comparing against that literal.
     */
    public final static String FacilityTypeListController = "FacilityTypeListController";
    public final static String HDNewsTableViewController = "HDNewsTableViewController";
    public final static String RoutePlannerController = "RoutePlannerController";
    public final static String TourController = "TourController";
    public final static String EventCPDateSelectController = "EventCPDateSelectController";
    

    @Override
    public void setValuesFromCursor(Cursor c) {
    }
}
