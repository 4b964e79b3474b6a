/*
 * Lists facilities together with the floor of their map item and hides invisible facilities.
 * getListWithMapData ignores the uri and projection it is passed and uses its own column list. It
 * ANDs the caller's selection with ADDITIONAL_SELECTION and sorts by name when no sort is given.
 */
package com.prisaza.dm.venue.android.emo.contentproviders;

import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;

public class FacilityContentProvider extends com.prisaza.dm.android.venuelib.contentproviders.FacilityContentProvider {
    // hides invisible facilities and joins them with their map items
    private final static String ADDITIONAL_SELECTION = " ( facilities.invisible = '0' OR facilities.invisible = '' OR facilities.invisible is null ) AND (map_items.id = facilities.geo_id) ";

    @Override
    protected Cursor getListWithMapData(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {


        // This is a cross join of both tables; the map_items.id = facilities.geo_id condition in
        // ADDITIONAL_SELECTION narrows it to matching pairs, so facilities without a map item are
        // dropped.
        String tables = "facilities , map_items ";

        String selectionWithInvisible;

        // A null selection yields only the fixed filter; otherwise "area_name = ?" becomes
        // "area_name = ? AND  ( facilities.invisible ...".
        if (selection == null) {
            selectionWithInvisible = "";
        } else {
            selectionWithInvisible = selection + " AND ";
        }

        selectionWithInvisible += ADDITIONAL_SELECTION;

        String[] projectionn = new String[]{
                "facilities.id AS _id",
                "facilities.name AS name",
                "facilities.area_name AS area_name",
                "facilities.x AS x",
                "facilities.y AS y",
                "map_items.floor AS floor"
        };

        if (sort == null) {
            sort = "name COLLATE LOCALIZED ASC";
        }

        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an facility list!");

        return contentDB.query(tables, projectionn, selectionWithInvisible, selectionArgs, null, null, sort);
    }
}
