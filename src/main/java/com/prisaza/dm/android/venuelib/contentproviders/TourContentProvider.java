/*
 * Serves tours and their tour points from the content database. It adds a one-segment
 * forlistbyid/# form and two tourpoint routes to the base routes, each taking its id from the
 * path. query reopens contentDB when it is missing or closed, then dispatches by match code. Each
 * helper fills a VenueSQLiteQueryBuilder with tables, a fixed projection and an id filter, and
 * query sets the notification URI on the result. Tour lists and tour lookups by id replace the
 * caller's projection with getProjectionForList.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queries.VenueSQLiteQueryBuilder;

public class TourContentProvider extends VenueContentProvider
{

    public static final String URI_TOUR_BY_ID = "byid/^1";
    /**
     * Expanded with "#" at registration, so for these paths the id sits at path segment index 2.
     */
    public static final String URI_TOURPOINTS_FOR_LIST = "tourpoint/forlist/^1";
    public static final String URI_TOURPOINT_BY_ID = "tourpoint/byid/^1";
    /**
     * These reuse numbers that other providers also use. Matching stays distinct because each
     * provider registers under its own authority.
     */
    private static final int GET_TOURPOINTS_FOR_LIST = 100;
    private static final int GET_TOURPOINT_BY_ID = 101;

    protected static Uri CONTENT_URI = Uri.EMPTY;

	@Override
	public boolean onCreate()
	{
		super.onCreate();

        uriMatcher.addURI(AUTHORITY, "forlistbyid/#", GET_FOR_LIST_BY_ID);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_TOURPOINTS_FOR_LIST, "#"), GET_TOURPOINTS_FOR_LIST);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_TOURPOINT_BY_ID, "#"), GET_TOURPOINT_BY_ID);

        return contentDB != null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
		Cursor c;
	
		if ((contentDB == null) || (!contentDB.isOpen()))
		{
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			if (!setContentDBAgain(getContext()))
			{
				return null;
			}
		}
		logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);

		switch (uriMatcher.match(uri))
        {
		    case GET_ALL:
		    {
		        VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		        String tables= "tours";
		        qb.setTables(tables);
		        c = qb.query(contentDB,projection, selection, selectionArgs, null, null, sort);
			    break;
		    }
            case GET_TOURPOINTS_FOR_LIST:
                c = getTourPointsForList(uri, projection, selection, selectionArgs, sort);
                break;
		    case GET_FOR_LIST:
		    {
		        c = getTourForList(uri, projection, selection, selectionArgs, sort);
			    break;
		    }
		    // Both list-by-id and by-id URIs resolve to a single tour row chosen by the id in path
		    // segment index 1.
		    case GET_FOR_LIST_BY_ID:
		    case GET_BY_ID:
		    {
		        c= getTourByID(uri, projection, selection, selectionArgs, sort);
			    break;
		    }
            case GET_TOURPOINT_BY_ID:
            {
                c= getTourPointByID(uri, projection, selection, selectionArgs, sort);
                break;
            }
		    // Unmatched URIs query the whole tours table with the caller's selection and sort.
		    default:
			    VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
			    qb.setTables("tours");
			    c = qb.query(contentDB,projection, selection, selectionArgs, null, null, sort);
		}
		if (c != null) c.setNotificationUri(getContext().getContentResolver(), uri);	
		
		return c;
	}

	/**
	 * Same lazy build as in the other providers; it also rewrites the shared AUTHORITY.
	 */
	public static Uri getCONTENT_URI() {
		if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY)
		{
			try
			{
				AUTHORITY = getAuthority(VenueApp.getAppContext(), TourContentProvider.class.getSimpleName());
				CONTENT_URI = Uri.parse("content://" + AUTHORITY);
			}
			catch (Exception e)
			{
				CONTENT_URI = Uri.EMPTY;
			}
		}

		return CONTENT_URI;
	}

    protected Cursor getTourByID(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;
        VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
        String tables= "tours";
        qb.setTables(tables);
        // The caller's projection is discarded here.
        projection = getProjectionForList();
        // Segment index 1 is the id in both byid/5 and forlistbyid/5/x, so both select _id=5.
        String whereString = "_id=" + uri.getPathSegments().get(1);
        qb.appendWhere(whereString);
	    Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an exhibitor list!");
	    c = qb.query(contentDB,projection, selection, selectionArgs, null, null, sort);
        return c;
    }

    protected Cursor getTourForList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
		Cursor c;
		VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
        String tables = "tours";
        qb.setTables(tables);
        projection = getProjectionForList();
        if (sort == null)
                sort = "name COLLATE LOCALIZED ASC";
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an tour list!");
        c = qb.query(contentDB, projection, selection, selectionArgs, null, null, sort);
        return c;
    }


    protected Cursor getTourPointByID(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        Cursor c;
        VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
        String tables= "tourpoints";
        qb.setTables(tables);
        // Aliases tourpoints.id to _id and adds every column; the projection parameter is not
        // used.
        String[] projections = { "tourpoints.id AS _id", "*" };
        // Index 2 because the path has the form tourpoint/byid/<id>.
        String whereString = "_id=" + uri.getPathSegments().get(2);
        qb.appendWhere(whereString);
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an exhibitor list!");
        c = qb.query(contentDB, projections, selection, selectionArgs, null, null, sort);
        return c;
    }

    protected Cursor getTourPointsForList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort)
	{
        Cursor c;
        VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
        // The comma list forms an implicit join; the where clause below pairs each link row with
        // its tour point.
        String tables= "tours_tourpoints, tourpoints";
        qb.setTables(tables);
        String[] projections = { "tourpoints.id AS _id", "*" };
        String toudId = uri.getPathSegments().get(2);

        // For tourpoint/forlist/3 this gives tour_id=3 AND tourpoints.id ==
        // tours_tourpoints.tourpoint_id.
        String whereString  = "tour_id=" + toudId + " AND tourpoints.id == tours_tourpoints.tourpoint_id";

        qb.appendWhere(whereString);
        if (sort == null)
        {
            // Default order is by tourpoint_index; a caller-supplied sort replaces it.
            sort = "tourpoint_index COLLATE LOCALIZED ASC";
        }
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an tour list!");
        c = qb.query(contentDB, projections, selection, selectionArgs, null, null, sort);
        return c;
	}

    protected String[] getProjectionForList()
    {
        // The _id alias lets the cursor feed Android adapters that require that column.
        return new String[]{
                "tours.id AS _id",
                "tours.name AS name",
                "tours.description AS description",
                "tours.duration_text AS duration_text"
        };
    }

}
