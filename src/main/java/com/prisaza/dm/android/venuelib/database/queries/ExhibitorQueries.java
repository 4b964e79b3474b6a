/*
 * Static, read-only SQL helpers that look up exhibitors, their booths and the distinct values used
 * for filter lists, mostly by delegating to CursorListQueries, ArrayQueries, DomainQueries and
 * VenueStatements. Methods returning a Cursor hand it over open, so the caller owns and closes it;
 * methods returning a boolean, an object or an array close their own cursor before returning.
 * Filtered list queries first build a column-to-value map, then pass it to the full-text table
 * helper. getAllCPForMap differs from the rest: it returns nothing and instead writes career
 * points per floor into VenueApp.mapByFloor.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;
import android.util.Log;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.schema.ExhibitorFTSTable;
import com.prisaza.dm.android.venuelib.database.schema.ExhibitorTable;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.CareerPoint;
import com.prisaza.dm.android.venuelib.model.Exhibitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExhibitorQueries
{
    public static Cursor getAllExhibitors( ISQLiteDatabase db, String sort )
    {
        return CursorListQueries.getAllOrderByNoCase( db, "exhibitors_ft", ExhibitorFTSTable.AllCursor.COL, sort, ExhibitorFTSTable.ALIASES );
    }

    public static Cursor getAllDistinctExhibitors( ISQLiteDatabase db, String sort, int limit )
    {
        // Delegates with offset 0, so the rows start at the first match.
        return getAllDistinctExhibitors( db, sort, limit, 0 );
    }

    public static Cursor getAllDistinctExhibitors( ISQLiteDatabase db, String sort, int limit, Integer offset )
    {
        return CursorListQueries.getAllDistinctOrderByNoCase( db, "exhibitors_ft", ExhibitorFTSTable.AllCursor.COL, sort, ExhibitorFTSTable.ALIASES, limit,
                offset );

    }

    public static boolean hasExhibitorMoreThanOneBooth( ISQLiteDatabase db, long exhibitorId )
    {
        // Counts linked booth rows rather than reading them; two or more rows mean more than one
        // booth.
        final String rawSql = "SELECT exhibitors_booths.geo_id FROM exhibitors_booths WHERE exhibitors_booths.exhibitor_id = ? ";
        final String[] selectionArgs = { String.valueOf( exhibitorId )
        };
        boolean hasExhibitorMoreBooths = false;
        // A null cursor leaves the answer false, the same as zero or one booth.
        Cursor curs = VenueStatements.rawQuery( db, rawSql, selectionArgs );
        if( curs != null )
        {
            if( curs.getCount() > 1 )
            {
                hasExhibitorMoreBooths = true;
            }
        }
        if( curs != null )
        {
            curs.close();
        }
        return hasExhibitorMoreBooths;
    }

    public static Cursor getBoothsByExhibitorID( ISQLiteDatabase db, long exhibitorId )
    {
        // Joins the link table to booths so that each returned row is one booth of the exhibitor,
        // with geo_id aliased to _id for cursor-backed lists.
        final String rawSql = "SELECT booths.geo_id AS _id , booths.poi_name , booths.area_name , booths.area_legacyid , booths.floor , booths.x , booths.y , booths.md5checksum"
                + " FROM booths, exhibitors_booths WHERE booths.geo_id = exhibitors_booths.geo_id AND exhibitors_booths.exhibitor_id = ? ";
        final String[] selectionArgs = { String.valueOf( exhibitorId )
        };
        return VenueStatements.rawQuery( db, rawSql, selectionArgs );
    }

    public static Cursor getAllExibitorsByFilter( ISQLiteDatabase db, String nameSearchword, Map<String, String> filter )
    {
        // Null values in the filter are dropped by addSelection, so a key mapped to null does not
        // restrict the result.
        Map<String, String> selections = new HashMap<String, String>();
        for( String key : filter.keySet() )
        {
            addSelection( key, filter.get( key ), selections );
        }
        // Added after the filter loop, so a non-empty search word overwrites any "searchtext"
        // entry the filter held; for example "bosch" is stored as "%bosch%", while null or "" adds
        // no text condition.
        addSelectionWithWildcard( "searchtext", nameSearchword, selections );
        return CursorListQueries.getAllFromFTSTableBySelections( db, "exhibitors_ft", ExhibitorFTSTable.AllCursor.COL, ExhibitorFTSTable.ALIASES, selections,
                "name  COLLATE  LOCALIZED" );
    }

    public static Cursor getAllCPExibitorsByFilter( ISQLiteDatabase db, String nameSearchword, Map<String, String> filter )
    {
        Map<String, String> selections = new HashMap<String, String>();
        for( String key : filter.keySet() )
        {
            addSelection( key, filter.get( key ), selections );
        }
        addSelectionWithWildcard( "searchtext", nameSearchword, selections );
        // Same as getAllExibitorsByFilter except for the AllCPCursor column set.
        return CursorListQueries.getAllFromFTSTableBySelections( db, "exhibitors_ft", ExhibitorFTSTable.AllCPCursor.COL, ExhibitorFTSTable.ALIASES, selections,
                "name  COLLATE  LOCALIZED" );
    }

    private static void addSelectionWithWildcard( String column, String value, Map<String, String> selections )
    {
        // Null and the empty string are both skipped, so an empty search box puts no condition on
        // the search text.
        if( value != null && !value.equals( "" ) )
        {
            selections.put( column, "%" + value + "%" );
        }
    }

    private static void addSelection( String column, String value, Map<String, String> selections )
    {
        if( value != null )
        {
            selections.put( column, value );
        }
    }

    // return cursor of Exibitors by search string
    public static Cursor getAllExibitorsBySearchText( ISQLiteDatabase db, String searchStr )
    {
        final Map<String, String> selections = new HashMap<String, String>();
        // Unlike the filter variants, the term is always added: the concatenation never yields
        // null, so addSelection never drops it, and "" becomes "%%".
        addSelection( "searchtext", "%" + searchStr + "%", selections );
        return CursorListQueries.getAllFromFTSTableBySelections( db, "exhibitors_ft", ExhibitorFTSTable.AllCursor.COL, ExhibitorFTSTable.ALIASES, selections,
                "name COLLATE LOCALIZED" );
    }

    /**
     * Return Exibitors Cursor which produce same Product category id
     */

    public static Cursor getAllExhibitorByProductCategoryID( ISQLiteDatabase db, long categoryId, String columnName, String columnValue )
    {
        String rawSql = "SELECT exhibitors._id _id,exhibitors.name,exhibitors.area_name,exhibitors.poi_name,exhibitors.legacyid,exhibitors.area_legacyid,"
                + "exhibitors.main_booth,exhibitors.micro_app,exhibitors.worldnew FROM exhibitors WHERE exhibitors._id IN ( SELECT exhibitor_id"
                + " FROM prodcat_exhi WHERE Product_category_id = ? )";
        final String[] selectionArgs;
        // The extra column test is added only when both columnName and columnValue are given. columnValue
        // is bound second, after the category id, in the same order as the placeholders.
        if( columnName != null && columnValue != null )
        {
            // columnName is pasted into the SQL text, not bound, so it must be a column name of
            // exhibitors; only its value travels as a parameter.
            rawSql = rawSql + " AND " + columnName + " = ?";
            selectionArgs = new String[] { String.valueOf( categoryId ), columnValue
            };
        }
        else
        {
            selectionArgs = new String[] { String.valueOf( categoryId )
            };
        }
        // Appended after the optional column test so that test stays inside the WHERE clause and
        // the ORDER BY ends the statement.
        rawSql = rawSql + " ORDER BY name COLLATE LOCALIZED";
        return VenueStatements.rawQuery( db, rawSql, selectionArgs );
    }

    /**
     * Return Exhibitor object which produce id
     */

    public static Exhibitor getExhibitorById( ISQLiteDatabase db, long id )
    {
        Exhibitor ex = new Exhibitor();
        // Both joins are LEFT OUTER, so an exhibitor without a contacts row or a matching area is
        // still returned, with those columns null.
        final String rawSql = "SELECT exhibitors._id _id,exhibitors.name,exhibitors.area_name,exhibitors.poi_name,exhibitors.address,exhibitors.profile,"
                + "exhibitors.legacyid,exhibitors.url,exhibitors.short_name,exhibitors.x,exhibitors.y,exhibitors.area_legacyid,exhibitors.booth_id,"
                + "exhibitors.booth_prio,contacts.fax,contacts.email,contacts.phone,exhibitors.micro_app,exhibitors.worldnew,exhibitors.logo,"
                + "exhibitors.floor,areas.recommended_entry FROM (exhibitors LEFT OUTER JOIN contacts ON exhibitor_contacts_id=exhibitors._id )"
                + " LEFT OUTER JOIN areas ON areas.legacyid=exhibitors.area_legacyid WHERE exhibitors._id = ?";

        // A new Exhibitor is handed to DomainQueries together with the query and the id bound to
        // the single placeholder.
        return DomainQueries.<Exhibitor> findDomainObjectById( db, rawSql, id, ex );
    }

    /**
     * Return Exhibitor object which produce booth.
     */

    public static Exhibitor getExhibitorObjectByBoothId( ISQLiteDatabase db, long id )
    {
        Exhibitor exhibitor = null;
        // The id is a long, so concatenating it into the SQL yields a plain number.
        final String rawSql = "SELECT exhibitors_booths.exhibitor_id FROM exhibitors_booths WHERE exhibitors_booths.geo_id = " + id;
        final Cursor curs = VenueStatements.rawQuery( db, rawSql );
        // Only the first linked exhibitor is used; when no row links the booth the method returns
        // null.
        if( curs != null && curs.moveToFirst() )
	    {
            long exhibitorID = curs.getLong( 0 );
            Log.w( "test", "exhibitorID gefunden:" + exhibitorID + " boothid war:" + id );
            // A second query loads the full record, so the result carries the same columns as
            // getExhibitorById.
            exhibitor = getExhibitorById( db, exhibitorID );

	    }
        if( curs != null )
        {
            curs.close();
        }
        return exhibitor;
    }

    // get Exhibitor by legacy id
    public static Exhibitor getExhibitorByLegacyId( ISQLiteDatabase db, String legacyId )
    {
        Exhibitor e = new Exhibitor();
        final String rawSql = "SELECT exhibitors._id _id,exhibitors.name,exhibitors.area_name,exhibitors.poi_name,exhibitors.address,exhibitors.profile,"
                + "exhibitors.legacyid,exhibitors.url,exhibitors.short_name,exhibitors.x,exhibitors.y,exhibitors.area_legacyid,exhibitors.booth_id,"
                + "exhibitors.booth_prio,contacts.fax,contacts.email,contacts.phone,exhibitors.micro_app,exhibitors.worldnew,exhibitors.logo,"
                + "exhibitors.floor,areas.recommended_entry FROM (exhibitors LEFT OUTER JOIN contacts ON exhibitor_contacts_id=exhibitors._id )"
                + " LEFT OUTER JOIN areas ON areas.legacyid=exhibitors.area_legacyid WHERE exhibitors.legacyid = ?";

        return DomainQueries.<Exhibitor> findDomainObjectByName( db, rawSql, legacyId, e );
    }

    // get main Exhibitor by legacy id
    public static Exhibitor getMainExhibitorByLegacyId( ISQLiteDatabase db, String legacyId )
    {
        Exhibitor e = new Exhibitor();
        // The SQL is the same as in getExhibitorByLegacyId, so both methods return the same
        // exhibitor for a given legacy id.
        final String rawSql = "SELECT exhibitors._id _id,exhibitors.name,exhibitors.area_name,exhibitors.poi_name,exhibitors.address,exhibitors.profile,"
                + "exhibitors.legacyid,exhibitors.url,exhibitors.short_name,exhibitors.x,exhibitors.y,exhibitors.area_legacyid,exhibitors.booth_id,"
                + "exhibitors.booth_prio,contacts.fax,contacts.email,contacts.phone,exhibitors.micro_app,exhibitors.worldnew,exhibitors.logo,"
                + "exhibitors.floor,areas.recommended_entry FROM (exhibitors LEFT OUTER JOIN contacts ON exhibitor_contacts_id=exhibitors._id )"
                + " LEFT OUTER JOIN areas ON areas.legacyid=exhibitors.area_legacyid WHERE exhibitors.legacyid = ?";

        return DomainQueries.<Exhibitor> findDomainObjectByName( db, rawSql, legacyId, e );
    }

    public static Cursor getExhibitorByDirectLink( ISQLiteDatabase db, String whereClause )
    {
        final String[] col = new String[] { "_id", "name", "area_name",
                "poi_name", "area_legacyid", "short_name", "x",
                "y", "floor"
        };
        // The value passed as whereClause is matched against the directlink column, and rows are
        // sorted by name.
        return CursorListQueries.getAllBySelection( db, "exhibitors", col, "directlink", whereClause, "name" );

    }

    /**
     * Return Exhibitor Cursor which produce boothId
     */
    public static Cursor getExhibitorByBoothId( ISQLiteDatabase db, long boothId )
    {
        final String[] col = new String[] { "_id", "name", "area_name",
                "poi_name", "area_legacyid", "booth_prio",
                "legacyid", "main_booth", "short_name",
                "micro_app", "worldnew"
        };
        // Matches the booth_id column of exhibitors itself, not the exhibitors_booths link table,
        // and sorts rows by main_booth.
        return CursorListQueries
                .getAllBySelection( db, "exhibitors", col, "booth_id", String.valueOf( boothId ), "main_booth" );
    }

    public static String[] getDistinctHallsFromExhibitors( ISQLiteDatabase db )
    {
        // Distinct hall names taken from area_name via the cached ArrayQueries helper.
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "exhibitors", "area_name" );
    }

    public static String[] getAllDistinctCountriesFromExhibitors( ISQLiteDatabase db )
    {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "exhibitors", "country" );
    }

    public static String[] getAllDistinctCountriesFromExhibitors( ISQLiteDatabase db, String firstInListOrderValue )
    {
        // Built without the cache, because the order depends on the argument.
        final List<String> curCountries = new ArrayList<String>();
        // the given value comes first, the rest is sorted by collation
        final String rawSql = " SELECT distinct(country) FROM exhibitors ORDER BY CASE WHEN country = '"
                + String.valueOf( firstInListOrderValue ).replace( "'", "''" ) + "' THEN country END DESC, country COLLATE  LOCALIZED ASC  ";
        final Cursor curCurs = CursorListQueries.rawQuery( db, rawSql );
        while( curCurs.moveToNext() )
        {
            // Null and empty country values are skipped, so the array holds only names that can be
            // shown.
            if( curCurs.getString( 0 ) != null && !"".equals( curCurs.getString( 0 ) ) )
            {
                curCountries.add( curCurs.getString( 0 ) );
            }
        }
        curCurs.close();
        return curCountries.toArray( new String[0] );
    }

    public static String[] getAllDistinctStatesFromExhibitors( ISQLiteDatabase db )
    {
        // Reads from the full-text table exhibitors_ft, while the other distinct lists read from
        // exhibitors.
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "exhibitors_ft", "state" );
    }

    public static String[] getAllDistinctIHKFromExhibitors( ISQLiteDatabase db )
    {
        return ArrayQueries.getCachedDistinctOrderedColumnValuesFromTable( db, "exhibitors", "ihkname" );
    }

    public static Cursor getExhibitorsNearBy( ISQLiteDatabase db, float x, float y, float floor, float range, String orderBy )
    {
        // The area test around x, y, floor and range is carried out by CursorListQueries, with
        // rows sorted by orderBy.
        return CursorListQueries.getAllFromTableNearBy( db, "exhibitors", ExhibitorTable.NearByListCursor.COL, x, y, floor, range, orderBy );
    }

    /**
     * Loads every exhibitor whose micro_app column holds the text 'true', turns each into a
     * CareerPoint, groups them by floor and stores each group on that floor's map object.
     */
    public static void getAllCPForMap( ISQLiteDatabase db )
    {
        Cursor openHoursCursor = null;
        List<CareerPoint> allExhibitors = new ArrayList<CareerPoint>();
        HashMap<Float, List<CareerPoint>> exhibitorMap = new HashMap<Float, List<CareerPoint>>();

        openHoursCursor = CursorListQueries.getAllWithWhereClause( db, "exhibitors", ExhibitorTable.AllCPExhibitorsPositions.COL, " micro_app='true'", null, "x", null );
        Logs.e("ExhibitorQueries", "Career Cursor :"+openHoursCursor.getCount());
        if( openHoursCursor != null )
        {
            while( openHoursCursor.moveToNext() )
            {
                CareerPoint cp = new CareerPoint();
                cp.setId( openHoursCursor.getLong( ExhibitorTable.AllCPExhibitorsPositions.IDX.get( "_id" ) ) );
                // x and y go through MapDataHelper into pixel coordinates, and the integer floor
                // becomes the point's z value, so floor 2 gives z 2.0.
                Point3F coord = new Point3F( MapDataHelper.createPixelCoordinate( openHoursCursor.getDouble( ExhibitorTable.AllCPExhibitorsPositions.IDX.get( "x" ) ), openHoursCursor
                        .getDouble( ExhibitorTable.AllCPExhibitorsPositions.IDX.get( "y" ) ) ),
                        openHoursCursor.getInt( ExhibitorTable.AllCPExhibitorsPositions.IDX.get( "floor" ) ) );
                cp.setCoordinate( coord );
                allExhibitors.add( cp );
            }
            openHoursCursor.close();
        }

            for( CareerPoint cpt : allExhibitors )
            {
                // Groups points by their z value; all points on the same floor land in one list,
                // in the x order of the query.
                if( exhibitorMap.containsKey( cpt.getCoordinate().getZ() ) )
                {
                    exhibitorMap.get( cpt.getCoordinate().getZ() ).add( cpt );
                }
                else
                {
                    List<CareerPoint> tempBookmarkPointsList = new ArrayList<CareerPoint>();
                    tempBookmarkPointsList.add( cpt );
                    exhibitorMap.put( cpt.getCoordinate().getZ(), tempBookmarkPointsList );
                }
            }

            Set<Float> keys = exhibitorMap.keySet();

            for( Float key : keys )
            {
                // The float floor key is rounded back to an int to pick the map entry, e.g. 2.0
                // gives 2; VenueApp.mapByFloor must already hold an entry for each such floor, and
                // floors with no career points keep their previous list.
                VenueApp.mapByFloor.get( Math.round( key ) ).setCareerPoints( exhibitorMap.get( key ) );
                Logs.e( "ExhibitorQueries", "Floor :" + key.toString() + "  Career Size : " + exhibitorMap.get( key ).size() );
            }
        }
    }
