/*
 * Static, read-only queries over the facilities table that return open cursors, distinct label
 * arrays or a single Facility. Label and area queries take plain strings and bind them as
 * parameters. Nearby queries turn a centre point and a range into a square box. Each "Visible"
 * variant adds invisible = 0 to the same SQL.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.model.Facility;

public class FacilityQueries
{

    public static String[] getAllDistinctLabelsFromFacilities( ISQLiteDatabase db )
    {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "facilities", "label" );
    }

    public static String[] getAllDistinctLabelsFromFacilitiesVisible( ISQLiteDatabase db )
    {
        // Passes the invisible column along with label, leaving the ArrayQueries helper to decide
        // how both columns shape the list.
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "facilities", new String[] { "label", "invisible"
        } );
    }

    public static Cursor getAllFacilitiesByLabel( ISQLiteDatabase db, String whereClause )
    {
        final String rawQuery = "SELECT facilities._id,facilities.name,facilities.area_name,facilities.x,facilities.y FROM facilities WHERE facilities.label"
                + " = ? ORDER BY  CAST (area_legacyid AS INTEGER),facilities.name";
        // The argument is the label value bound to the placeholder; String.valueOf turns null into
        // the text "null".
        final String[] selectionArgs = { String.valueOf( whereClause )
        };
        return VenueStatements.rawQuery( db, rawQuery, selectionArgs );

    }

    public static Cursor getAllFacilitiesVisibleByLabel( ISQLiteDatabase db, String whereClause )
    {
        final String rawQuery = "SELECT facilities._id,facilities.name,facilities.area_name,facilities.x,facilities.y FROM facilities WHERE facilities.label"
                + " = ? AND invisible = 0 ORDER BY  CAST (area_legacyid AS INTEGER),facilities.name";
        final String[] selectionArgs = { String.valueOf( whereClause )
        };
        return VenueStatements.rawQuery( db, rawQuery, selectionArgs );

    }

    public static Facility getFacilityById( ISQLiteDatabase db, long id )
    {

        Facility fac = new Facility();

        final String rawSql = "SELECT facilities._id,facilities.name,facilities.area_name,facilities.legacyid,facilities.poi_legacyid,"
                + "facilities.area_description,facilities.area_legacyid,facilities.type,facilities.hierarchy,facilities.x,facilities.y,facilities.label,"
                + " map_items.floor FROM facilities, map_items  WHERE map_items.id = facilities._id AND facilities._id = ?";

        return DomainQueries.<Facility> findDomainObjectById( db, rawSql, id, fac );

    }

    public static Cursor getFacilitiesNearBy( ISQLiteDatabase db, float x, float y, float range, float floor )
    {

        // range is the full side length of the search square, so half of it goes on each side: x =
        // 100 with range 20 gives x between 90 and 110.
        float tmp = range / ( 2 );

        final String rawQuery = "SELECT facilities._id,facilities.name,facilities.area_name,facilities.x,facilities.y, map_items.floor FROM facilities,"
                + " map_items  WHERE map_items.id = facilities._id AND facilities.x BETWEEN ? AND ? AND facilities.y BETWEEN ? AND ?  AND map_items.floor= ?"
                + " ORDER BY  CAST (area_legacyid AS INTEGER),facilities.name";
        final String[] selectionArgs = { String.valueOf( x - tmp ), String.valueOf( x + tmp ), String.valueOf( y - tmp ), String.valueOf( y + tmp ), String.valueOf( floor )
        };

        return VenueStatements.rawQuery( db, rawQuery, selectionArgs );

    }

    public static Cursor getFacilitiesVisibleNearBy( ISQLiteDatabase db, float x, float y, float range, float floor )
    {

        float tmp = range / ( 2 );

        // Also aliases the id as _id and keeps only rows with invisible = 0, otherwise matching
        // getFacilitiesNearBy.
        final String rawQuery = "SELECT facilities._id _id,facilities.name,facilities.area_name,facilities.x,facilities.y, map_items.floor FROM facilities,"
                + " map_items  WHERE map_items.id = facilities._id AND facilities.x BETWEEN ? AND ? AND facilities.y BETWEEN ? AND ? AND invisible = 0"
                + " AND map_items.floor= ? ORDER BY  CAST (area_legacyid AS INTEGER),facilities.name";
        final String[] selectionArgs = { String.valueOf( x - tmp ), String.valueOf( x + tmp ), String.valueOf( y - tmp ), String.valueOf( y + tmp ), String.valueOf( floor )
        };

        return VenueStatements.rawQuery( db, rawQuery, selectionArgs );
    }

}
