/*
 * Serves event rows from the app's SQLite content database through content URIs. onCreate
 * registers URI patterns on the inherited matcher, and query sends each matched code to a helper
 * that builds table joins, projection maps, selections and sort orders before calling contentDB.
 * Most list helpers take the event table name from the first path segment, quote it as an
 * identifier and left-join event_types; the bookmark variants add an inner join on bookmarks, so
 * only bookmarked rows come back. Date lookups return either the distinct calendar days of the
 * events or the rows inside a day and time window read from numeric path segments. query sets the
 * request URI as the notification URI on each non-null cursor.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventContentProvider extends VenueContentProvider {

    /**
     * Match codes handed to uriMatcher in onCreate and switched on in query. Each must differ from
     * every other code registered on the same matcher, including the literal 12 and the other GET_
     * codes used in query; otherwise two patterns would land in one case.
     */
    private static final int GET_ALL_FOR_LIST = 108;
    /**
     * Public and not final, but it is read only once, when onCreate passes it to buildUrl with
     * "*". Changing it after that does not change which URIs match.
     */
    public static String URI_FOR_LIST_WITH_BOOKMARKS = "^1/forlist_withbookmarks";
    private static final int GET_FOR_LIST_WITH_BOOKMARKS = 111;

    private static final int GET_BY_DATE_AND_TABLE = 101;
    private static final int GET_MIN_MAX_DATE_BY_TABLE = 102;
    private static final int GET_FOR_LIST_BY_TABLE = 103;
    private static final int GET_BY_PERSON_ID_AND_TABLE = 104;

    private static final int GET_BY_ID_AND_TABLE = 107;
    private static final int GET_BY_SEARCH_NAME = 109;
    private static final int GET_EVENTS_TYPES = 110;
    public static String URI_EVENTS_BY_POI_LEGACY_ID;
    public static String URI_EVENT_DATES_BY_TABLE = "^1/event_dates/";
    public static String URI_EVENT_DATES_BY_TABLE_WITH_BOOKMARKS = "^1/event_dates__withbookmarks/";
    private static final int GET_EVENT_DATES_BY_TABLE_WITH_BOOKMARKS = 112;
    /**
     * Starts as the shared Uri.EMPTY instance and is filled on the first call to getCONTENT_URI.
     */
    protected static Uri CONTENT_URI = Uri.EMPTY;

    /**
     * @return the CONTENT_URI
     */
    public static Uri getCONTENT_URI() {
        // The reference comparison works because the field only ever holds Uri.EMPTY itself or a
        // parsed URI. This call also sets the shared AUTHORITY as a side effect. If the lookup
        // throws, the field is reset to Uri.EMPTY so the next call tries again, instead of keeping
        // a half-built value.
        if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
            try {
                AUTHORITY = VenueContentProvider.getAuthority(VenueApp.getAppContext(),EventContentProvider.class.getSimpleName());
                CONTENT_URI = Uri.parse("content://" + AUTHORITY);
            } catch (Exception e) {
                CONTENT_URI = Uri.EMPTY;
            }
        }
        return CONTENT_URI;
    }

	@Override
    public boolean onCreate(){
        // The parent's setup runs first. The registrations below use the inherited uriMatcher and
        // AUTHORITY.
        super.onCreate();

        uriMatcher.addURI(AUTHORITY, "event_types/", GET_EVENTS_TYPES);
        uriMatcher.addURI(AUTHORITY, "event_dates/", GET_EVENTS_DATES);
        // Two numeric segments carry the start and end of the time window. getByDate puts "events"
        // in front of the path, so these values end up at segments 2 and 3.
        uriMatcher.addURI(AUTHORITY, "bydate/#/#/", GET_BY_DATE);
        uriMatcher.addURI(AUTHORITY, "bysearchname/", GET_BY_SEARCH_NAME);
        uriMatcher.addURI(AUTHORITY, "allforlist/", GET_ALL_FOR_LIST);

        uriMatcher.addURI(AUTHORITY, buildUrl(URI_EVENT_DATES_BY_TABLE,"*"), GET_MIN_MAX_DATE_BY_TABLE);

        // Segment 0 is the name of the event table to read. Helpers always pass it through
        // quoteIdentifier before it goes into SQL.
        uriMatcher.addURI(AUTHORITY, "*/bydate/#/#/", GET_BY_DATE_AND_TABLE);
        
        uriMatcher.addURI(AUTHORITY, "*/forlist", GET_FOR_LIST_BY_TABLE);
        
        uriMatcher.addURI(AUTHORITY, "*/bypersonid/#", GET_BY_PERSON_ID_AND_TABLE);

        // Code 12 is a bare literal and must stay equal to the case 12 in query. That case hands
        // the URI to getForListById, which reads the trailing number (segment 2) as the parent id.
        uriMatcher.addURI(AUTHORITY, "*/forlistbyid/#", 12);

        uriMatcher.addURI(AUTHORITY, "*/byid/#", GET_BY_ID_AND_TABLE);


        uriMatcher.addURI(AUTHORITY, buildUrl(URI_FOR_LIST_WITH_BOOKMARKS, "*"), GET_FOR_LIST_WITH_BOOKMARKS);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_EVENT_DATES_BY_TABLE_WITH_BOOKMARKS, "*"), GET_EVENT_DATES_BY_TABLE_WITH_BOOKMARKS);

        // The provider reports a successful start only when a database handle exists.
        return (contentDB != null);
	}
	 

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        // Retries opening the database when it is missing or closed. If that fails, the caller
        // gets a null cursor rather than an exception.
        if(contentDB == null || !contentDB.isOpen()) {
            Logs.wtf(this, "contentDB == null. trying to reset it...");
            if(!setContentDBAgain(getContext())) return null;
        }

        long time = System.currentTimeMillis();

        Cursor c = null;

        logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sortOrder);

		// Generate the body of the query.
		switch (uriMatcher.match(uri)) {
		    case GET_MIN_MAX_DATE_BY_TABLE:
			    c = getMinMaxDate(uri, projection, selection, selectionArgs, sortOrder);
                break;
            // Both list codes run the same plain query on the events table, using the caller's
            // arguments as given and an empty extra where clause.
            case GET_FOR_LIST:
                c = contentDB.queryWithQueryBuilder("events",
                        projection, selection, selectionArgs, null, null,
                        sortOrder, null, "");
                break;
            case 12:
                c = getForListById(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case GET_FOR_LIST_WITH_BOOKMARKS:
                c = getForListWithBookmarks(uri,selection, selectionArgs,sortOrder);
                break;
            case GET_EVENT_DATES_BY_TABLE_WITH_BOOKMARKS:
                c = getMinMaxDateByBookmarks(uri,selection, selectionArgs,sortOrder);
                break;
            case GET_BY_ID:
                c = getByID(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case GET_ALL_FOR_LIST:
                c = contentDB.queryWithQueryBuilder("events",
                        projection, selection, selectionArgs, null, null,
                        sortOrder, null, "");
                break;
            case GET_EVENTS_DATES:
                c = getEventDates(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case GET_EVENTS_TYPES:
                c = getEventTypes(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case GET_BY_DATE:
                c = getByDate(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case GET_BY_DATE_AND_TABLE:
                c = getByDateAndTable(uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            case GET_FOR_LIST_BY_TABLE:
                c = getForListAndTable(uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            case GET_BY_PERSON_ID:
                c = getEventsByPersonId(uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            case GET_BY_SEARCH_NAME:
                c = getBySearchName(uri, projection, selection,
                        selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("uri" + uri
                        + " cannot be matched.");
            }

			// Registering the request URI lets observers of that URI requery when a change is
			// notified on it.
			if (c != null) {
				// Make sure that potential listeners are getting notified
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}

            // The elapsed time is measured from the timestamp taken before the match, so it
            // includes building the query and running it.
            Logs.v(getClass().getSimpleName(), "Query for " + Uri.parse(uri.toString()).getLastPathSegment() + " finished in " + (System.currentTimeMillis() - time) + "ms. Cursor:" + c);

            return c;
	}

	/**
	 * The subquery collects the ids on the right side of m2n links that go from a PersonConcerned
	 * row to a Talk row, for the person bound to the single placeholder.
	 */
	protected Cursor getEventsByPersonId(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        String tablesName = "events";
        String primary_key = "events._id";

        String whereClause = primary_key + " IN (SELECT m2n.gright_id FROM m2n WHERE " +
                "m2n.leftclass = 'PersonConcerned' AND " +
                "m2n.rightclass ='Talk' AND " +
                "m2n.gleft_id = ?)";

        return query(uri, projection, selection, selectionArgs, sortOrder,
                tablesName, whereClause);
	}

    /**
     * Runs the query on the given tables; without selection arguments the
     * second path segment of the uri is used as the only argument.
     */
    protected Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String tablesName,
            String whereClause) {

        // If the caller supplies no arguments, the person id comes from the URI. For example, a
        // path a/42 has segments [a, 42], so "42" becomes the only argument. A path with fewer
        // than two segments makes get(1) throw IndexOutOfBoundsException. Arguments supplied by
        // the caller replace this default completely, so they must also cover the placeholder in
        // whereClause.
        if (selectionArgs == null || selectionArgs.length == 0) {
            selectionArgs = new String[] { uri.getPathSegments().get(1) };
        }

        Cursor c = contentDB.queryWithQueryBuilder(tablesName,
                projection, selection, selectionArgs, null, null, sortOrder,
                null, whereClause);
        return c;
    }

	/**
	 * Looks up a single event with its type label. The projection map turns the column names the
	 * caller asks for into qualified columns from the events and event_types tables.
	 */
	protected Cursor getByID(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        // provide our projection:
        Map<String, String> queryProjectionMap = setProjectionMapToGetByID();

        // Extends the map with the columns listed in the db_eventcolumns resource array.
        StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventcolumns, queryProjectionMap);

        // The left outer join keeps events whose type_id has no matching type; their label is then
        // null.
        String tablesName = "events"
                + " LEFT OUTER JOIN "
                + "event_types"
                + " ON (type_id=" + "event_types"
                + "._id)";

        // sqlEscapeString turns the segment into a single-quoted SQL literal and doubles any
        // quotes inside it. For example, 5 becomes '5', compared against events._id.
        String whereString = "events" + "._id="
                + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));

        Cursor c = contentDB.queryWithQueryBuilder(false, tablesName, projection,
                selection, selectionArgs, null, null, sortOrder, null, whereString,queryProjectionMap);
        return c;
	}

	/**
	 * Needs the search text in selectionArgs[0]; a null or empty array throws. The caller's
	 * projection is replaced by a fixed column list. The caller's selection is sent with no
	 * arguments, so it must be literal SQL.
	 */
	protected Cursor getBySearchName(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

        Map<String, String> queryProjectionMap = setProjectionMapToGetForList();
        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventfulltextcolumns, queryProjectionMap);

        String tablesName = "events";

        String[] projection_new = new String[]{"id AS _id","name","area_name","legacyid","description","company_name","start_date","end_date","type_id","sort_time"};
        String searchText = selectionArgs[0];

        
        Map<String,String> selections = new HashMap<String, String>();
        // The text is wrapped in % on both sides before being turned into the full-text condition.
        // For example, "jazz" becomes "%jazz%".
        StaticDatabaseHelpers.addSelection("name", "%"+searchText+"%", selections);
        // Joins the caller's filter with the new condition. A null selection gives "
        // (<condition>)", while "type_id=3" gives "type_id=3 AND (<condition>)". The date and
        // parent-id helpers use the same pattern.
        selection = selection!=null?(selection+" AND ("):" ("; 
        selection += StaticDatabaseHelpers.getFulltextSelectionString(selections)+")";
        // The default applies to both null and empty sort orders.
        if(TextUtils.isEmpty( sortOrder))
        	sortOrder = "start_date, sort_time, name COLLATE LOCALIZED ASC";
        
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an event list by text:" + searchText);
        Logs.v(getClass().getSimpleName(), "Selection is now: " + selection);

        Cursor c = contentDB.queryWithQueryBuilder(
                false, //distinct
                tablesName,
                projection_new,
                selection,
                null, //selection_Args 
                null, //groupBy
                null, //having
                sortOrder, //order
                null, //limit
                "", //whereClause
                queryProjectionMap);
        
        return c;
	}

	protected Cursor getByDate(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String uriString = uri.toString();
        String uriPath = uri.getPath();
        int indexOfPath = uriString.indexOf(uriPath);
        
        String uriString2 = uriString.substring(0, indexOfPath) + "/events" + uriPath;
        uri = Uri.parse(uriString2);
        return getByDateAndTable(uri, projection, selection, selectionArgs, sortOrder);
	}

    protected Cursor getByDateAndTable(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Map<String, String> queryProjectionMap = setProjectionMapToGetForList();
        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventfulltextcolumns, queryProjectionMap);

        // For example, a segment events becomes "events" (with double quotes) before it is joined
        // to event_types.
        String tableName = quoteIdentifier(uri.getPathSegments().get(0));
        String tablesName = joinEventTypes(tableName);

        String[] projection_new = getProjectionForList(tableName);

        // Long.valueOf throws NumberFormatException for text that is not a number or is too large
        // for a long. The "#" patterns only let digits through. In each Pair, first is compared
        // with the day columns and second with sort_time.
        Pair<String, String> startDateTime = DateConverter
                .convertLongToPair(Long.valueOf(uri.getPathSegments().get(2)));

        Pair<String, String> endDateTime = DateConverter
                .convertLongToPair(Long.valueOf(uri.getPathSegments().get(3)));

        //wird immer alles in der selection zusammengesetzt
        selection = selection!=null?(selection+" AND ("):" (";

        //wird nur benutzt, wenn kein sortOrder übergeben wird
        String defaultSortOrder = "sort_time,name";
        // A row matches when it starts on or before the start day, ends on or after the end day,
        // and has a sort_time between the start and end times. The second branch keeps rows with
        // sort_time 0 under the same day test whatever the time window, because the 2359 and 0000
        // bounds always hold for 0. The values are written into the SQL text; they are not bound
        // as arguments.
        selection += "( sort_time <= " + endDateTime.second + " AND sort_endday >= " + endDateTime.first + " AND sort_startday <= " + startDateTime.first +" AND sort_time >= " + startDateTime.second +" )"
                    +" OR (sort_time <= 2359 AND sort_endday >= " + endDateTime.first + " AND sort_startday <= " + startDateTime.first +" AND sort_time >= 0000 AND sort_time = 0 )" 
                    +")";

        // Only null triggers the default here. An empty string is passed on unchanged, unlike in
        // the search and parent-id helpers, which use isEmpty.
        if(sortOrder == null) {
            sortOrder = defaultSortOrder;
        }
        
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an event list by date");
        Logs.v(getClass().getSimpleName(), "Selection is now: " + selection);
        
        Cursor c = contentDB.queryWithQueryBuilder(
        		false,
        		tablesName,
        		projection_new,
        		selection,
        		selectionArgs,
        		null, //groupBy
        		null, //having
        		sortOrder,
        		null, //limit
        		"",
        		queryProjectionMap);
        	
        return c;
    }

    /**
     * Lists rows of the table named in segment 0 with their type label. The caller's selection and
     * arguments pass through unchanged, and getProjectionForList replaces the caller's projection.
     */
    protected Cursor getForListAndTable(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Map<String, String> queryProjectionMap = setProjectionMapToGetForList();
        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventfulltextcolumns, queryProjectionMap);
        qb.setProjectionMap((Map)queryProjectionMap);

        String tableName = quoteIdentifier(uri.getPathSegments().get(0));
        String tablesName = joinEventTypes(tableName);
        
        String[] projection_new = getProjectionForList(tableName);

        String defaultSortOrder = "sort_time,name";
        
        if(sortOrder == null) {
            sortOrder = defaultSortOrder;
        }
        
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an event list by date");
        Logs.v(getClass().getSimpleName(), "Selection is now: " + selection);
        
        Cursor c = contentDB.queryWithQueryBuilder(
                false,
                tablesName,
                projection_new,
                selection,
                selectionArgs,
                null, //groupBy
                null, //having
                sortOrder,
                null, //limit
                "",
                queryProjectionMap);
            
        return c;    }

    /**
     * Same listing as getForListAndTable, plus each row's bookmark status. Because of the inner
     * join, only bookmarked rows come back.
     */
    protected Cursor getForListWithBookmarks(Uri uri, String  selection,
            String[] selectionArgs, String sortOrder) {

        Map<String, String> queryProjectionMap = setProjectionMapToGetForList();
        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventfulltextcolumns, queryProjectionMap);

        String tableName = quoteIdentifier(uri.getPathSegments().get(0));
        String tablesName = getInnerJoinBookmarkLeftJoinRichBookmarkItems(tableName);

        // The array is copied into an ArrayList because Arrays.asList returns a fixed-size list,
        // and calling add on it would throw UnsupportedOperationException.
        List<String> projection_new = new ArrayList<String>(Arrays.asList(getProjectionForList(tableName)));
        projection_new.add("bookmarks.status AS status");
        
        String defaultSortOrder = "sort_time,name";
        
        if(sortOrder == null) {
            sortOrder = defaultSortOrder;
        }
        
        Cursor c = contentDB.queryWithQueryBuilder(
                false,
                tablesName,
                projection_new.toArray(new String[projection_new.size()]),
                selection,
                selectionArgs,
                null, //groupBy
                null, //having
                sortOrder,
                null, //limit
                "",
                queryProjectionMap);
        
        return c;
    }

    /**
     * Joins the given table with its bookmarks, the event types and the rich bookmark items.
     */
    public static final String getInnerJoinBookmarkLeftJoinRichBookmarkItems(String tableName) {
        // The CAST lets a text legacyId such as '42' match the integer id 42. An event with
        // several matching bookmarks appears once for each of them. The left joins keep rows that
        // have no type or no rich bookmark item.
        String tableString = tableName + " INNER JOIN bookmarks ON (" + tableName
                + ".id = CAST( bookmarks.legacyId AS integer)) "
                + " LEFT OUTER JOIN event_types ON (type_id = event_types.id)"
                + " LEFT OUTER JOIN richbookmarkitems ON ( bookmarks.legacyId = richbookmarkitems.legacyId)";
        return tableString;
    }

    protected Cursor getForListById(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Map<String, String> queryProjectionMap = setProjectionMapToGetForList();
        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                R.array.db_eventfulltextcolumns, queryProjectionMap);


        String tableName = quoteIdentifier(uri.getPathSegments().get(0));
        String tablesName = joinEventTypes(tableName);

        String[] projection_new = getProjectionForList(tableName);
      
        String parent_id = DatabaseUtils.sqlEscapeString(String.valueOf(uri.getPathSegments().get(2)));

        selection = selection!=null?(selection+" AND ("):" ("; 
        selection += "parent_id == "+parent_id+")";

        if(TextUtils.isEmpty(sortOrder))
            sortOrder = "start_date";
        
        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an event list with parent_id:"+parent_id);
        Logs.v(getClass().getSimpleName(), "Selection is now: " + selection);

        Cursor c = contentDB.queryWithQueryBuilder(
                false,
                tablesName,
                projection_new,
                selection,
                selectionArgs,
                null, //groupBy
                null, //having
                sortOrder,
                null, //limit
                "",
                queryProjectionMap);
        
        return c;
    }

	/**
	 * Uses the same rewrite as getByDate: event_dates/ becomes events/event_dates/, so
	 * getMinMaxDate reads "events" from segment 0.
	 */
	protected Cursor getEventDates(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String uriString = uri.toString();
        String uriPath = uri.getPath();
        int indexOfPath = uriString.indexOf(uriPath);
        
        String uriString2 = uriString.substring(0, indexOfPath) + "/events" + uriPath;
        uri = Uri.parse(uriString2);
        return getMinMaxDate(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Queries event_types directly with everything the caller supplied; the URI is not used.
	 */
	protected Cursor getEventTypes(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tablesName = "event_types";
		
		Cursor c = contentDB.query(
				tablesName, 
                projection, 
                selection, 
                selectionArgs, 
                null, //groupBy
                null, //having
                sortOrder);
		
		return c;
	}

    /**
     * Returns every distinct day on which an event starts or ends, not just two rows. The caller's
     * projection and sort order are ignored; the order is always ascending by day.
     */
    protected Cursor getMinMaxDate(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tablesName = quoteIdentifier(uri.getPathSegments().get(0));
        
        String and = "";
        if (TextUtils.isEmpty(selection)) {
            and = "";
        } else {
            // The caller's filter is put in parentheses so its OR clauses cannot escape the 'd is
            // not null' test. It appears once in each half of the union, so its arguments have to
            // be bound twice.
            and = " AND (" + selection + ") ";
        }

        // STRFTIME cuts each timestamp down to its day. SQLite returns NULL for values it cannot
        // parse, and those rows are dropped. UNION removes duplicates, so an event that starts and
        // ends on the same day produces one row.
        String queryStart = "select STRFTIME('%Y-%m-%d',"+tablesName+".start_date) as d from "
                + tablesName + " where d is not null " + and;
        String queryEnd = "select STRFTIME('%Y-%m-%d', "+tablesName+".end_date) as d from "
                + tablesName + " where d is not null " + and;

        // all distinct start and end days, ascending
        String query = 
            "select d from ("
                    + queryStart
                    + " union "
                    + queryEnd 
                + " ) order by d";
        
        return contentDB.rawQuery(query, bindArgsTwice(selection, selectionArgs));
	}

    /**
     * Same day list as getMinMaxDate, built over the bookmark joins. The inner join on bookmarks
     * means only bookmarked rows contribute days.
     */
    private Cursor getMinMaxDateByBookmarks(Uri uri, String  selection,
            String [] selectionArgs, String sortOrder) {
        String tablesName = quoteIdentifier(uri.getPathSegments().get(0));
        String and = "";
        if (TextUtils.isEmpty(selection)) {
            and = "";
        } else {
            and = " AND (" + selection + ") ";
        }
        
        String joinedTables = tablesName
                + " LEFT OUTER JOIN "
                + "event_types"
                + " ON (type_id = event_types.id)"
                + " INNER JOIN bookmarks ON ("+tablesName+".id = CAST( bookmarks.legacyId AS integer)) "
                + " LEFT JOIN richbookmarkitems ON ( bookmarks.legacyId = richbookmarkitems.legacyId)";

        String queryStart = "select STRFTIME('%Y-%m-%d',"+tablesName+".start_date) as d from "
                + joinedTables + " where d is not null " + and;
        String queryEnd = "select STRFTIME('%Y-%m-%d', "+tablesName+".end_date) as d from "
                + joinedTables + " where d is not null " + and;

        String query = 
                "select d from ("
                        + queryStart
                        + " union "
                        + queryEnd 
                        + " ) order by d";
        
        return contentDB.rawQuery(query, bindArgsTwice(selection, selectionArgs));
    }
    /**
     * Repeats the arguments for the two halves of the union, start half first. For example,
     * {"a","b"} becomes {"a","b","a","b"}. With no selection or null args it returns null, and
     * rawQuery then binds nothing.
     */
    private static String[] bindArgsTwice(String selection, String[] args) {
        if (TextUtils.isEmpty(selection) || args == null) {
            return null;
        }
        String[] both = new String[args.length * 2];
        System.arraycopy(args, 0, both, 0, args.length);
        System.arraycopy(args, 0, both, args.length, args.length);
        return both;
    }
    /** The event table given by the uri, each row joined with its event type. */
    private static String joinEventTypes(String tableName) {
        // type_id is qualified with the table name. That keeps the join condition pointing at the
        // event table even when other joined tables are present.
        return tableName
                + " LEFT OUTER JOIN "
                + "event_types"
                + " ON ("+tableName+".type_id = event_types.id)";
    }
    /**
     * Wraps the name in double quotes and doubles any quote inside it, so my"t becomes "my""t".
     * The path segment is then always read as one table name and never as SQL text.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
	/**
	 * Each column is qualified with the given table and given back its bare name. Cursor column
	 * names stay the same whichever table the URI names, and they do not collide with the
	 * event_types columns. Only label comes from the type join.
	 */
	protected String[] getProjectionForList(String tablesName) {
		String[] projection_new = 
			new String[]{
			        tablesName+".id AS _id", 
			        tablesName+".name AS name", 
			        tablesName+".legacyid AS legacyid", 
			        tablesName+".description AS description", 
			        tablesName+".company_name AS company_name", 
			        tablesName+".start_date AS start_date", 
			        tablesName+".end_date AS end_date", 
			        tablesName+".type_id AS type_id", 
			        tablesName+".sort_time AS sort_time", 
			        tablesName+".area_name AS area_name",
			        tablesName+".poi_name AS poi_name",
			        tablesName+".geo_id AS geo_id",
			        tablesName+".location AS location",
			        "event_types.label"

			};
		return projection_new;
    }

	/**
	 * _id is mapped to events.id; StaticDatabaseHelpers adds entries for the other listed names.
	 */
	protected Map<String, String> setProjectionMapToGetForList() {
        Map<String, String> queryProjectionMap = new HashMap<String, String>();
        queryProjectionMap.put("_id", "events.id");

        queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(
                new String[] {"name","area_name","legacyid","description","company_name","start_date","end_date","type_id","sort_time","poi_name","geo_id","event_types.label"},
                queryProjectionMap);
        return queryProjectionMap;
	}
	
	/**
	 * Keys are the names a caller may request, and values are the SQL actually sent. The epoch
	 * entries use the whole expression as their key, so a caller must request that exact string.
	 * strftime('%s') gives seconds since the Unix epoch, and multiplying by 1000 gives the
	 * milliseconds that Java time values use. The label entry only works because getByID joins
	 * event_types.
	 */
	protected Map<String, String> setProjectionMapToGetByID() {
        Map<String, String> queryProjectionMap = new HashMap<String, String>();
        queryProjectionMap.put("_id", "events._id");
        queryProjectionMap.put("company_name", "events.company_name");
        queryProjectionMap.put("description", "events.description");
        queryProjectionMap.put("location", "events.location");
        queryProjectionMap.put("end_date", "events.end_date");
        queryProjectionMap.put("end_time_valid", "events.end_time_valid");
        queryProjectionMap.put("start_date", "events.start_date");
        queryProjectionMap.put("start_time_valid", "events.start_time_valid");
        queryProjectionMap.put("(strftime('%s', start_date) * 1000) AS start_epoch", "(strftime('%s', start_date) * 1000) AS start_epoch");
        queryProjectionMap.put("(strftime('%s', end_date) * 1000) AS end_epoch", "(strftime('%s', end_date) * 1000) AS end_epoch");
        queryProjectionMap.put("fee", "events.fee");
        queryProjectionMap.put("language", "events.language");
        queryProjectionMap.put("legacyid", "events.legacyid");
        queryProjectionMap.put("simultaneous_translation", "events.simultaneous_translation");
        queryProjectionMap.put("sponsor", "events.sponsor");
        queryProjectionMap.put("sub_title", "events.sub_title");
        queryProjectionMap.put("name", "events.name");
        queryProjectionMap.put("url", "events.url");
        queryProjectionMap.put("image_uri", "events.image_uri");
        queryProjectionMap.put("poi_name", "events.poi_name");
        queryProjectionMap.put("area_name", "events.area_name");
        queryProjectionMap.put("x", "events.x");
        queryProjectionMap.put("y", "events.y");
        queryProjectionMap.put("floor", "events.floor");
        queryProjectionMap.put("area_legacyid", "events.area_legacyid");
        queryProjectionMap.put("day", "events.day");
        queryProjectionMap.put("sort_startday", "events.sort_startday");
        queryProjectionMap.put("sort_endday", "events.sort_endday");
        queryProjectionMap.put("sort_time", "events.sort_time");
        queryProjectionMap.put("track", "events.track");
        queryProjectionMap.put("type_id", "events.type_id");
        queryProjectionMap.put("geo_id", "events.geo_id");
        queryProjectionMap.put("label", "event_types.label");
        return queryProjectionMap;
	}

}
