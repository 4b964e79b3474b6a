/*
 * Holds an interstitial configuration in public fields that are filled by direct assignment,
 * because setValuesFromCursor reads nothing from the cursor. The class also declares three ACTION_
 * string constants.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import java.util.List;

/**
 * Interstitial configuration
 */
public class Interstitial extends DomainObject {

    public static final String ACTION_SHOW_STATIC_PAGE = "static_page";
    public static final String ACTION_SHOW_EXTERNAL_HTML_IN_BROWSER = "showexternalhtmlpageinbrowser";
    public static final String ACTION_REPLACE_DETAIL_FRAGMENT = "replace_fragment_detail";

    public int count;
    public String name;
    public String drawable;
    public String language;
    public String action;
    public int timeLine;
    public String pageTitle;
    public List<Long> additionalDetailIds;
    public String actionResource;

    /**
     * The body is empty, so a cursor passed here leaves every field unchanged.
     */
    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // not loaded from a cursor
    }

}
