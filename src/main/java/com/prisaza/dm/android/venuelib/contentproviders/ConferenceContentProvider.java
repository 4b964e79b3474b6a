/*
 * Answers queries about conference sessions, talks and library entries from the content database.
 * onCreate registers twelve path patterns on this class's own static matcher. query sends each
 * matched code to one builder method and throws IllegalArgumentException for anything else. The
 * by-id builders put the id from the second path segment straight into a where string. The
 * relation builders go through queryWithParameter, which binds that id to the '?' in a fixed
 * subquery unless the caller supplies its own arguments. Every builder ends in
 * contentDB.queryWithQueryBuilder, with the fixed clause passed as its last argument, apart from
 * the caller's selection.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;

/**
 * ContentProvider for everything that relates to conference sessions and talks
 * 
 * 
 */
public class ConferenceContentProvider extends VenueContentProvider {
	//url params
	public static final String URI_SESSION_BY_ID = "sessionbyid/" + "^1";
	public static final String URI_SESSION_BY_TALK_ID = "sessionbytalkid/" + "^1";
	public static final String URI_SESSION_BY_PERSON_ID = "sessionsbypersonid/" + "^1";
	public static final String URI_SESSION_BY_EXHIBITOR_ID = "sessionsbyexhibitorid/" + "^1";

	public static final String URI_TALK_BY_ID = "talkbyid/" + "^1";
	public static final String URI_TALKS_BY_PERSON_ID = "talksbypersonid/" + "^1";
	public static final String URI_TALKS_BY_SESSION_ID = "talksbysessionid/" + "^1";
	public static final String URI_TALKS_BY_TYPE_ID = "talksbytypeid/" + "^1";
	public static final String URI_TALKS_BY_LIBRARY_ENTRY_ID = "talksbylibraryentryid/" + "^1";

	public static final String URI_LIBRARY_ENTRY_BY_ID = "libraryentrybyid/" + "^1";
	/**
	 * The only pattern without an id segment; it is registered as given, not through buildUrl.
	 */
	public static final String URI_LIBRARY_ENTRIES = "libraryentries";
	
	public static final String URI_LIBRARY_ENTRIES_BY_TALK_ID = "libraryentriesbytalkid/" + "^1";



	//UriMatcher
	private static final int GET_SESSION_BY_ID = 100;
	private static final int GET_SESSION_BY_TALK_ID = 101;
	private static final int GET_SESSIONS_BY_PERSON_ID = 102;
	private static final int GET_SESSIONS_BY_EXHIBITOR_ID = 103;
	private static final int GET_TALK_ID = 104;
	private static final int GET_TALKS_BY_PERSON_ID = 105;
	private static final int GET_TALKS_BY_SESSION_ID = 106;
	private static final int GET_TALKS_BY_TYPE_ID = 107;
	private static final int GET_TALKS_BY_LIBRARY_ENTRY_ID = 108;
	private static final int GET_LIBRARY_ENTRIES = 109;
	private static final int GET_LIBRARY_ENTRY_BY_ID = 110;
	private static final int GET_LIBRARY_ENTRIES_BY_TALK_ID = 111;
	
	

	/**
	 *  matches uri with code implementation
	 */
	protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
	/**
	 * Filled lazily by getCONTENT_URI; Uri.EMPTY marks it as not yet resolved.
	 */
	protected static Uri CONTENT_URI = Uri.EMPTY;

	/**
	 * getter for {@link CONTENT_URI}
	 * 
	 * @return the cONTENT_URI
	 */
	public static Uri getCONTENT_URI() {
		// A failed lookup stores Uri.EMPTY again, so the next call retries.
		if(CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
			try {
				// Overwrites the static AUTHORITY with the one looked up for this class's simple
				// name.
				AUTHORITY = getAuthority(VenueApp.getAppContext(), ConferenceContentProvider.class.getSimpleName());
				CONTENT_URI = Uri.parse("content://" + AUTHORITY);		
			} catch (Exception e) {
				CONTENT_URI = Uri.EMPTY;
			}
		}
		return CONTENT_URI;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreate() {
		super.onCreate();
		// Each pattern is given '#', UriMatcher's numeric-segment wildcard, through buildUrl, so
		// only URIs whose id segment is numeric match.
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_SESSION_BY_ID, "#"), GET_SESSION_BY_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_SESSION_BY_TALK_ID, "#"), GET_SESSION_BY_TALK_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_SESSION_BY_PERSON_ID, "#"), GET_SESSIONS_BY_PERSON_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_SESSION_BY_EXHIBITOR_ID, "#"), GET_SESSIONS_BY_EXHIBITOR_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TALK_BY_ID, "#"), GET_TALK_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TALKS_BY_TYPE_ID, "#"), GET_TALKS_BY_TYPE_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TALKS_BY_PERSON_ID, "#"), GET_TALKS_BY_PERSON_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TALKS_BY_SESSION_ID, "#"), GET_TALKS_BY_SESSION_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TALKS_BY_LIBRARY_ENTRY_ID, "#"), GET_TALKS_BY_LIBRARY_ENTRY_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_LIBRARY_ENTRIES_BY_TALK_ID, "#"), GET_LIBRARY_ENTRIES_BY_TALK_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_LIBRARY_ENTRY_BY_ID, "#"), GET_LIBRARY_ENTRY_BY_ID);
		uriMatcher.addURI(AUTHORITY, URI_LIBRARY_ENTRIES, GET_LIBRARY_ENTRIES);
		// True only when a database is available after super.onCreate().
		return contentDB != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		//if the database is unavailable, try to reopen it and give up if that fails
		if(contentDB == null || !contentDB.isOpen()) {
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			// When the database cannot be reopened, the caller gets null instead of a cursor.
			if(!setContentDBAgain(getContext())) {return null;}
		}
		final long start = System.currentTimeMillis();

		Cursor c = null;
		logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);

		
		// Codes come from the uriMatcher field declared in this class, which onCreate filled.
		switch(uriMatcher.match(uri)) {
			case GET_SESSION_BY_ID:{
				c = getSessionById(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_SESSION_BY_TALK_ID:{
				c = getSessionByTalkId(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_SESSIONS_BY_PERSON_ID:{
				c = getSessionsByPersonId(uri, projection, selection, selectionArgs, sort);
			} break;
			
			case GET_SESSIONS_BY_EXHIBITOR_ID:{
				c = getSessionsByExhibitorId(uri, projection, selection, selectionArgs, sort);
			} break;
			
			case GET_TALK_ID:{
				c = getTalkById(uri, projection, selection, selectionArgs, sort);
			} break;
			case GET_TALKS_BY_TYPE_ID:{
				c = getTalksByTypeID(uri, projection, selection, selectionArgs, sort);
			} break;
			case GET_TALKS_BY_LIBRARY_ENTRY_ID:{
				c = getTalksByLibraryEntryId(uri, projection, selection, selectionArgs, sort);
			} break;
			case GET_LIBRARY_ENTRIES_BY_TALK_ID:{
				c = getLibraryEntriesByTalkId(uri, projection, selection, selectionArgs, sort);
			} break;
			case GET_TALKS_BY_PERSON_ID:{
				c = getTalksByPersonId(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_TALKS_BY_SESSION_ID:{
				c = getTalksBySessionId(uri, projection, selection, selectionArgs, sort);
			} break;
			
			case GET_LIBRARY_ENTRIES:{
				// This builder takes no projection, so the caller's projection has no effect on
				// this path.
				c = getLibraryEntries(uri, selection, selectionArgs, sort);
			} break;

			case GET_LIBRARY_ENTRY_BY_ID:{
				c = getLibraryById(uri, projection, selection, selectionArgs, sort);
			} break;

			default : {
				// Unlike the fallback query in CategoryContentProvider, an unmatched URI is an
				// error here.
				throw new IllegalArgumentException("uri" + uri + " cannot be matched.");
			}
		}
		
		// Lets observers of this URI be told when the data changes.
		if(c != null) c.setNotificationUri(getContext().getContentResolver(), uri);
		
		Logs.v(getClass().getSimpleName(), "Query for " + uri.getLastPathSegment() + " finished in " + (System.currentTimeMillis() - start) + "ms. Cursor:" + c);

		return c;
	}



	protected Cursor getTalkById(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		String tables =
			"talks" +
				" LEFT OUTER JOIN " + "event_types" + " ON (" + "type_id" +
				"=" + "event_types._id" + ")";

		String whereString = "talks._id" + "=" + uri.getPathSegments().get(1);

		//If projection is null, create a custom one
		String[] proj = projection;
		// With no projection given, all joined columns plus talks._id are selected, so the talk's
		// own id is present next to the event_types columns.
		if (projection == null) {
			proj = new String[] {
				"*",
				"talks._id"
			};
		}

		return this.contentDB.queryWithQueryBuilder(tables, proj, selection, selectionArgs, null, null, sort, null, whereString);
	}

	protected Cursor getSessionById(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		String tables =
			"sessions";

		// The session id from the URI is placed directly in the where string, the same way as in
		// getTalkById.
		String whereString = "sessions._id" + "=" + uri.getPathSegments().get(1);

		return this.contentDB.queryWithQueryBuilder(tables, projection, selection, selectionArgs, null, null, sort, null, whereString);
	}


	/**
	 * sessions of the person whose id is given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getSessionsByPersonId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "sessions";
		// Sessions linked to the person through the sessions_persons table; the '?' receives the
		// id that queryWithParameter takes from the URI.
		final String whereClause = "sessions._id IN (SELECT session_id FROM sessions_persons WHERE person_id = ?)";
		

		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}
	
	/**
	 * sessions linked to the exhibitor whose id is given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getSessionsByExhibitorId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		

		final String tables = "sessions";
		// Reads link rows in m2n whose left side is a ConferenceSession and whose right side is an
		// Exhibitor, with gright_id bound to the exhibitor id.
		final String whereClause = "sessions.id IN (SELECT m2n.gleft_id FROM m2n" + 
		" WHERE m2n.gright_id  = ?" +
		" AND m2n.leftclass = 'ConferenceSession' AND " +
		"m2n.rightclass ='Exhibitor')";

		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}

	/**
	 * talks of the person whose id is given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getTalksByPersonId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "talks";
		final String whereClause = "talks._id IN (SELECT talk_id FROM talks_persons WHERE person_id = ?)";
		
		final String orderBy;
		// Without a sort, talks come in sort_time order, then by name.
		if(sort == null) {
			orderBy = "talks.sort_time" + "," + "talks.name";
		} else {
			orderBy = sort;
		}

		return queryWithParameter(uri, projection, selection, selectionArgs, orderBy, tables, whereClause);
	}
	
	/**
	 * talks of the session whose id is given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getTalksBySessionId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		// The default projection adds a speaker column: for each linked person, the non-null parts
		// of title, firstname and lastname, each followed by a space, joined with GROUP_CONCAT's
		// default comma; title Dr, names X Y, plus a person P Q with no title, give "Dr X Y ,P Q
		// ".
		final String[] proj = (projection == null) ? new String[] {
			"_id",
			"start_date",
			"end_date",
			"name",
			"type_id",
			"(SELECT GROUP_CONCAT(IFNULL(title || ' ', '') || IFNULL(firstname || ' ', '') || IFNULL(lastname || ' ', '')) " +
			" FROM persons JOIN talks_persons ON ( persons._id = talks_persons.person_id)" +
			" WHERE talks_persons.talk_id = talks._id ) AS speaker"

		} : projection;
		
		final String tables = "talks";
		// Selects talks whose parent_id is the session id; getSessionByTalkId reads the same
		// column in the other direction.
		final String whereClause = "talks.parent_id" + "  = ?";
		
		final String orderBy;
		if(sort == null) {
			orderBy = "talks.sort_time" + "," + "talks.name";
		} else {
			orderBy = sort;
		}

		return queryWithParameter(uri, proj, selection, selectionArgs, orderBy, tables, whereClause);
	}

	/**
	 * session of the talk whose id is given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getSessionByTalkId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "sessions";
		// The talk's parent_id names its session; the subquery picks it for the talk id bound to
		// '?'.
		final String whereClause = "_id IN ( SELECT parent_id FROM talks WHERE _id  = ?)";
		

		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}


	protected Cursor getTalksByTypeID(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "talks";
		// matches the given event type and all types below it in the hierarchy
		final String whereClause = "type_id IN ( SELECT _id FROM event_types WHERE hierarchy LIKE  (SELECT hierarchy || '%' FROM event_types WHERE _id = ?))";
		
		// If no event type has the bound id, the LIKE pattern is NULL, nothing matches and the
		// cursor is empty.
		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}


	protected Cursor getLibraryEntries(final Uri uri, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "library_entries";

		// Fixed projection that renames id to _id, the column name Android's CursorAdapter
		// expects.
		final String[] projection = {
			"id" + " AS _id",
			"title",
			"category"
		};

		// Passing null as the where clause means only the caller's selection filters the rows.
		return query(uri, projection, selection, selectionArgs, sort, tables, null);
	}


	protected Cursor getLibraryEntriesByTalkId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "library_entries";
		// paperAbstract link rows hold the library entry on the left and the talk on the right;
		// getTalksByLibraryEntryId reads the same rows the other way.
		final String whereClause = "id IN ( SELECT gleft_id FROM m2n" + 
		" WHERE type_name = 'paperAbstract' AND gright_id = ?)";
		
		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}


	protected Cursor getTalksByLibraryEntryId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "talks";
		final String whereClause = "_id IN ( SELECT gright_id FROM m2n" + 
		" WHERE type_name = 'paperAbstract' AND gleft_id = ?)";
		
		return queryWithParameter(uri, projection, selection, selectionArgs, sort, tables, whereClause);
	}


	/**
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getLibraryById(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final String tables = "library_entries";
		// The id from the URI is placed directly in the where string rather than bound.
		final String whereString = "library_entries.id" + "=" + uri.getPathSegments().get(1);

		return this.contentDB.queryWithQueryBuilder(tables, projection, selection, selectionArgs, null, null, sort, null, whereString);
	}

	/**
	 * queries the given tables; without selectionArgs the id from the uri is used as the parameter
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 */
	protected Cursor queryWithParameter(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String tablesName, final String whereClause) {
		String[] args = selectionArgs;
		if(args == null || args.length == 0) {
			args = new String[] { uri.getPathSegments().get(1) };
		}
		return query(uri, projection, selection, args, sortOrder, tablesName, whereClause);
	}

	/**
	 * queries the given tables with the given where clause
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort, final String tablesName, final String whereClause) {
		// This seven-argument overload is separate from the five-argument query above; a null
		// clause becomes an empty string before it reaches queryWithQueryBuilder.
		String inWhere = "";

		if(whereClause != null) {
			inWhere = whereClause;
		}

		return this.contentDB.queryWithQueryBuilder(tablesName, projection, selection, selectionArgs, null, null, sort, null, inWhere);
	}




}
