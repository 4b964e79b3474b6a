/*
 * Serves a user's own tours and their stops from the myTourDB database through content URIs.
 * onCreate registers path templates with uriMatcher, and insert, update, delete and query each
 * reopen myTourDB first if it is closed, then switch on the matched code. Reads go through small
 * helper methods that fix the table, take ids from path segments and usually choose their own
 * columns. Inserting a stop calls back into this provider's own max-position query to number it.
 * Tour updates and deletions notify the forlist/ Uri so that list observers are told of the
 * change.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queries.VenueSQLiteQueryBuilder;

/**
 * ContentProvider to access my tours
 */
public class MyTourContentProvider extends VenueContentProvider {
    /**
     * Format:     "content://authorityString"
     */
    protected static Uri CONTENT_URI = Uri.EMPTY;

    /**
     * delete MyTour
     */
    public static final String URI_DELETE_SINGLE_TOUR = "delete_tour/^1";
    /**
     * Matcher code for deleting a whole tour; delete takes the tour id from whereArgs, not from
     * the path.
     */
    protected static final int DELETE_SINGLE_TOUR = 31;

    /**
     * insert MyTour
     */
    public static final String URI_MY_TOUR_INSERT = "insert_tour";
    private static final int MY_TOUR_INSERT = 33;

    /**
     * insert MyTourPoint
     */
    public static final String URI_MY_TOUR_POINT_INSERT = "insert_tour_point";
    private static final int MY_TOUR_POINT_INSERT = 34;

    /**
     * update MyTourPoint
     */
    public static final String URI_MY_TOUR_POINT_UPDATE = "update_tour_point";
    private static final int MY_TOUR_POINT_UPDATE = 40;

    /**
     * update Tour in MyTourList
     */

    public static final String URI_MY_TOUR_UPDATE = "my_tour_update";
    private static final int MY_TOUR_UPDATE = 39;

    /**
     * delete MyTourPoint
     */
    public static final String URI_MY_TOUR_POINT_DELETE = "delete_my_tour_point";
    private static final int MY_TOUR_POINT_DELETE = 36;

    /**
     * get MyTourPoints by ID
     */
    public static final String URI_GET_MY_TOUR_POINT_BY_ID =
            "getMyTourById/^1";
    /**
     * Registered with a numeric tour id followed by any single point-type segment; query sends it
     * to getMyTourPointById.
     */
    protected static final int GET_MY_TOUR_POINT_BY_ID = 32;

    /**
     * get MyTourPoints by ID for MyTourList
     */
    public static final String URI_MY_TOURPOINTS_FOR_LIST =
            "tourpoint/forlist/^1";
    private static final int MY_TOURPOINTS_FOR_LIST = 37;

    /**
     * get MyTourPoints maximal position
     */
    public static final String URI_MY_TOURPOINTS_MAX_POSITION =
            "my_tour_max_position/^1";
    /**
     * Besides outside callers, insert queries this path itself to find the next free position for
     * a new tour point.
     */
    private static final int MY_TOURPOINTS_MAX_POSITION = 38;

    /**
     * get MyTour by ID for the title.
     */
    public static final String URI_MY_TOUR_BY_ID =
            "myTourById/^1";
    private static final int MY_TOUR_BY_ID = 40;

    /**
     * Getter Method for the CONTENT_URI attribute.
     *
     * @return CONTENT_URI.
     */
    public static Uri getCONTENT_URI() {
        /** Avoid NPE */
        if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
            // The authority is resolved on first use. A failure leaves CONTENT_URI as Uri.EMPTY,
            // so the next call tries again instead of keeping the failure.
            try {
                // This also assigns the shared AUTHORITY field as a side effect of building the
                // Uri.
                AUTHORITY = getAuthority(
                        VenueApp.getAppContext(),
                        MyTourContentProvider.class.getSimpleName()
                );
                CONTENT_URI =
                        Uri.parse("content://" + AUTHORITY);
            } catch (Exception e) {
                CONTENT_URI = Uri.EMPTY;
            }
            return CONTENT_URI;
        } else {
            return CONTENT_URI;
        }
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        // Aktuelle Uri zum Query.
        uriMatcher.addURI(AUTHORITY, URI_DELETE_SINGLE_TOUR,
                DELETE_SINGLE_TOUR);
        uriMatcher.addURI(AUTHORITY, URI_MY_TOUR_INSERT,
                MY_TOUR_INSERT);
        uriMatcher.addURI(AUTHORITY, URI_MY_TOUR_POINT_INSERT,
                MY_TOUR_POINT_INSERT);
        uriMatcher.addURI(AUTHORITY, URI_MY_TOUR_POINT_UPDATE,
                MY_TOUR_POINT_UPDATE);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_GET_MY_TOUR_POINT_BY_ID,
                        "#/*"), GET_MY_TOUR_POINT_BY_ID
        );
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_MY_TOUR_POINT_DELETE,
                        "#/#"), MY_TOUR_POINT_DELETE
        );
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_MY_TOURPOINTS_FOR_LIST,
                        "#"), MY_TOURPOINTS_FOR_LIST
        );
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_MY_TOURPOINTS_MAX_POSITION,
                        "#"), MY_TOURPOINTS_MAX_POSITION
        );
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_MY_TOUR_BY_ID,
                "#"), MY_TOUR_BY_ID
        );
        uriMatcher.addURI(AUTHORITY, URI_MY_TOUR_UPDATE, MY_TOUR_UPDATE);
        uriMatcher.addURI(AUTHORITY, URI_MY_TOUR_UPDATE, MY_TOUR_UPDATE);
        // The result depends on contentDB; myTourDB is checked and reopened separately by each
        // operation.
        return contentDB != null;

    }

    /**
     * Inserts a tour or a tour point and returns the request Uri with the new row id appended. The
     * result ends in -1 when the code matches neither insert path, and null is returned when
     * myTourDB cannot be reopened.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        Uri rowUri = null;

        // Every operation starts with this guard. A missing or closed myTourDB is reopened through
        // setMyTourDBAgain, and on failure the method returns its default result, which is null
        // here and -1 in update and delete.
        if (myTourDB == null || !myTourDB.isOpen()) {
            Logs.wtf(this,
                    "contentDB == null. " + "trying to reset it...");

            if (!setMyTourDBAgain()) {
                return rowUri;
            }
        }

        switch (uriMatcher.match(uri)) {

            case MY_TOUR_INSERT:
                id = myTourDB.insert("mytour",
                        null, values);
                break;
            case MY_TOUR_POINT_INSERT:
                // Numbers the new point one past the tour's current highest position by running
                // this provider's max-position query synchronously through loadInBackground. The
                // values must carry my_tour_id, which becomes the id segment of that query Uri.
                CursorLoader cursorLoader = new CursorLoader(getContext());
                cursorLoader.setUri(Uri.withAppendedPath(getCONTENT_URI(),
                        buildUrl(
                                URI_MY_TOURPOINTS_MAX_POSITION,
                                String.valueOf(
                                        values.getAsLong(
                                                "my_tour_id"
                                        )
                                )
                        )));
                Cursor cursor = cursorLoader.loadInBackground();
                cursor.moveToFirst();

                // Example: existing points at positions 1, 2 and 5 give max_position 5, so the new
                // point is stored with position 6. The cursor is closed before the row is written.
                values.put("position",
                        (cursor.getLong(cursor
                                .getColumnIndex("max_position"))) + 1
                );
                cursor.close();
                id = myTourDB.insert("mytourpoint",
                        null, values);
                break;
            default:
                break;
        }
        // id is still -1 here when the Uri matched no insert code.
        rowUri = Uri.withAppendedPath(uri, String.valueOf(id));
        return rowUri;
    }

    /**
     * Returns the number of rows changed, or -1 when myTourDB cannot be reopened or the Uri
     * matches no update code.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values,
                                   String where, String[] whereArgs) {
        int count = -1;

        if (myTourDB == null || !myTourDB.isOpen()) {
            Logs.wtf(this,
                    "contentDB == null. " + "trying to reset it...");

            if (!setMyTourDBAgain()) {
                return count;
            }
        }

        switch (uriMatcher.match(uri)) {
            // The caller's where is ignored in favour of mytour._id = ?, so whereArgs[0] must be
            // the tour id, for example {"12"}.
            case MY_TOUR_UPDATE:
                count = myTourDB.update("mytour",
                        values, "mytour._id = ?",
                        whereArgs);
                // Sends a change notification on CONTENT_URI/forlist/ so that observers of the
                // tour list are told a tour changed.
                getContext().getContentResolver().notifyChange(
                        Uri.withAppendedPath(
                                getCONTENT_URI(), "forlist/"), null
                );
                break;
            // Point updates pass the caller's where and whereArgs through unchanged and send no
            // change notification.
            case MY_TOUR_POINT_UPDATE:
                count = myTourDB.update(
                        "mytourpoint",
                        values, where, whereArgs
                );
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Returns the number of rows deleted, or -1 when myTourDB cannot be reopened or the Uri
     * matches no delete code.
     */
    @Override
    public synchronized int delete(Uri uri, String where,
                                   String[] whereArgs) {
        int count = -1;

        if (myTourDB == null || !myTourDB.isOpen()) {
            Logs.wtf(this,
                    "contentDB == null. " + "trying to reset it...");

            if (!setMyTourDBAgain()) {
                return count;
            }
        }

        switch (uriMatcher.match(uri)) {
            // The id segment of the Uri is not read; whereArgs[0] must hold the tour's _id.
            case DELETE_SINGLE_TOUR:
                count = myTourDB.delete(
                        "mytour",
                        "_id = ? ",
                        whereArgs
                );
                // Sends the same forlist/ notification as a tour update.
                getContext().getContentResolver().notifyChange(
                        Uri.withAppendedPath(getCONTENT_URI(), "forlist/"),
                        null
                );
                break;
            // whereArgs must be {tourId, objectId} in that order, to fill the two placeholders.
            case MY_TOUR_POINT_DELETE:
                count = myTourDB.delete(
                        "mytourpoint",
                        "my_tour_id = ? AND objectid = ?",
                        whereArgs
                );
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Reopens myTourDB if needed, logs the request and dispatches by matcher code. Any unmatched
     * Uri falls back to the tour list, so an unknown path still returns tours rather than null.
     * The returned cursor watches the request Uri for change notifications.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {

        Cursor cursor = null;
        if (myTourDB == null || !myTourDB.isOpen()) {
            Logs.wtf(this, "contentDB == null. trying to reset it...");

            if (!setMyTourDBAgain()) {
                return null;
            }
        }
        logQuery(this.getClass().getSimpleName(), uri, projection, where,
                whereArgs, sortOrder
        );

        switch (uriMatcher.match(uri)) {
            case GET_MY_TOUR_POINT_BY_ID:
                cursor = getMyTourPointById(uri, projection, where,
                        whereArgs, sortOrder
                );
                break;
            case MY_TOURPOINTS_FOR_LIST:
                cursor = getMyTourPointByIdForList(uri);
                break;
            case MY_TOURPOINTS_MAX_POSITION:
                cursor = getMyTourMaxPosition(uri, projection, where,
                        whereArgs, sortOrder
                );
                break;
            // GET_FOR_LIST is a code defined outside this class; it leads to the same tour list as
            // the default branch.
            case GET_FOR_LIST:
                cursor = getTourForList(uri, projection, where, whereArgs,
                        sortOrder
                );
                break;
            case MY_TOUR_BY_ID:
                cursor = getTourById(uri, projection, where, whereArgs,
                        sortOrder);
                break;
            default:
                cursor = getTourForList(uri, projection, where, whereArgs,
                        sortOrder
                );
                break;
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * get the maximum position of a MyTour
     *
     * @param uri       Uri
     * @param projection String[]
     * @param where     String
     * @param whereArgs String[]
     * @param sortOrder String
     */
    private Cursor getMyTourMaxPosition(Uri uri, String[] projection,
                                        String where, String[] whereArgs,
                                        String sortOrder) {
        // Always returns one row with a single max_position column, whatever projection the caller
        // passed. Path segment 1 is the tour id; it is appended unquoted and combined by the
        // builder with the caller's where.
        VenueSQLiteQueryBuilder sqLiteQueryBuilder = new VenueSQLiteQueryBuilder();

        String table = "mytourpoint";
        sqLiteQueryBuilder.setTables(table);

        // MAX over a tour with no points still yields one row, whose max_position is NULL; insert
        // reads this row with getLong.
        String[] fields = new String[]{" MAX(position) AS max_position"};
        String condition = "mytourpoint.my_tour_id="
                + uri.getPathSegments().get(1);

        sqLiteQueryBuilder.appendWhere(condition);

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an " + "tour list!");
        return sqLiteQueryBuilder.query(myTourDB, fields, where,
                whereArgs, null, null, sortOrder
        );
    }

    /**
     * get the MyTourPoints for MyTourList.
     *
     * @param uri Uri
     * @return returns Cursor
     */
    private Cursor getMyTourPointByIdForList(Uri uri) {
        // Runs raw SQL instead of using the builder's table setup. The tour id comes from path
        // segment 2 and is bound as the only ? parameter.
        VenueSQLiteQueryBuilder builder = new VenueSQLiteQueryBuilder();
        String tourId = uri.getPathSegments().get(2);

        Logs.v(this.getClass().getSimpleName(), "Uri matched! " +
                "you are looking for an tour list!");
        // Unions exhibitor stops and event stops, the latter joined to talks, into one column
        // layout. Exhibitor rows show area_name as "area, poi", and event rows show the talk's
        // location. Inner joins drop points whose type is neither 'exhibitor' nor 'event' or whose
        // objectid has no matching row. Rows come back in tour order by position.
        String sql = "SELECT  name, x, y, floor, "
                + "_id, objectid, position, type, my_tour_id, area_name  "
                + "FROM( "
                + "         SELECT "
                + "           e.name, e.x, e.y, e.floor, "
                + "t._id, t.objectid, t.position, t.type, t.my_tour_id, "
                + "e.area_name || ', ' "
                + "|| e.poi_name AS area_name "
                + "        FROM mytourpoint AS t JOIN exhibitors AS e "
                + "            ON(t.objectid = e._id AND t.type = 'exhibitor')"
                + "          UNION ALL "
                + "         SELECT "
                + "           e.name, e.x, e.y, e.floor, "
                + "t._id, t.objectid, t.position, t.type, t.my_tour_id, "
                + "e.location AS area_name "
                + "        FROM mytourpoint AS t JOIN talks AS e"
                + "            ON(t.objectid = e._id AND t.type = 'event'))"
                + " WHERE my_tour_id = ? "
                + "ORDER BY position";
        return builder.rawQuery(myTourDB, sql, new String[]{tourId});
    }

    /**
     * Gets the myTour points of a tour with the given type.
     *
     * @param uri        Uri containing the tour id and the point type
     * @param projection String[]
     * @param where      String
     * @param whereArgs  String[]
     * @param sortOrder  String
     * @return return Cursor
     */
    private Cursor getMyTourPointById(Uri uri, String[] projection,
                                      String where, String[] whereArgs,
                                      String sortOrder) {
        VenueSQLiteQueryBuilder sqLiteQueryBuilder = new VenueSQLiteQueryBuilder();

        String table = "mytourpoint";
        sqLiteQueryBuilder.setTables(table);

        // Path segment 1 is the tour id, appended unquoted; segment 2 is the point type, quoted
        // with sqlEscapeString. Example: tour 7 and type exhibitor give "mytourpoint.my_tour_id=7
        // AND mytourpoint.type= 'exhibitor'". The caller's projection, where and sort order are
        // passed through.
        String condition = "mytourpoint.my_tour_id="
                + uri.getPathSegments().get(1)
                + " AND mytourpoint.type= " +
                DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        sqLiteQueryBuilder.appendWhere(condition);
        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an " + "tour list!");
        return sqLiteQueryBuilder.query(myTourDB, projection, where,
                whereArgs, null, null, sortOrder
        );
    }

    /**
     * Lists every tour with the fixed list columns, ignoring the caller's projection and the Uri.
     * Without a sort order, tours are sorted by name in ascending order using the device's
     * localized collation.
     */
    protected Cursor getTourForList(Uri uri, String[] projection,
                                    String where, String[] whereArgs,
                                    String sortOrder) {
        VenueSQLiteQueryBuilder builder = new VenueSQLiteQueryBuilder();
        String table = "mytour";
        builder.setTables(table);
        String sort;
        String[] fields;
        fields = getProjectionForList();

        if (sortOrder == null) {
            sort = "name COLLATE LOCALIZED ASC";
        } else {
            sort = sortOrder;
        }

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an " + "tour list!");
        return builder.query(myTourDB, fields, where, whereArgs, null,
                null,
                sort
        );
    }

    /**
     * Gets a MyTour by its id.
     *
     * @param uri        Uri containing the tour id
     * @param projection String[]
     * @param where      String
     * @param whereArgs  String[]
     * @param sortOrder  String
     * @return return Cursor
     */
    protected Cursor getTourById(Uri uri, String[] projection,
                                 String where, String[] whereArgs,
                                 String sortOrder) {
        // Path segment 1 is the tour id, appended unquoted. Like the list query, this returns only
        // the getProjectionForList columns, so a single tour reads with the same column names as
        // the list.
        VenueSQLiteQueryBuilder sqLiteQueryBuilder =
                new VenueSQLiteQueryBuilder();

        String table = "mytour";
        sqLiteQueryBuilder.setTables(table);
        String[] listProjection = getProjectionForList();
        String condition = "mytour._id="
                + uri.getPathSegments().get(1);

        sqLiteQueryBuilder.appendWhere(condition);

        Logs.v(this.getClass().getSimpleName(),
                "Uri matched! you are looking for an " + "tour list!");
        return sqLiteQueryBuilder.query(myTourDB, listProjection, where, whereArgs,
                null, null, sortOrder
        );
    }

    /**
     * Gets the projection for MyTour List.
     */
    protected String[] getProjectionForList() {
        // The aliases keep plain column names in the cursor, and the _id column is the one
        // Android's CursorAdapter requires.
        return (new String[]{
                "mytour._id AS _id",
                "mytour.name AS name",
                "mytour.description AS description"
        });
    }
}
