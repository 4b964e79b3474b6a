/*
 * Answers queries about facilities: onCreate registers path patterns on the inherited uriMatcher,
 * and query sends each matched code to one helper that builds the SQL and runs it on contentDB.
 * The helpers fill in what the caller may leave out, such as a localized sort, a visibility
 * filter, or a label taken from a path segment and escaped as a string literal. getCONTENT_URI
 * lazily derives the authority and the base Uri into static fields. Each non-null cursor is
 * registered for change notification on the Uri it was queried with.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.HashMap;
import java.util.Map;

public class FacilityContentProvider extends VenueContentProvider {

	// Codes for the URI-Matcher
	private static final int GET_LIST_FOR_MAP = 100;
	private static final int GET_CATEGORIES = 101;
	private static final int GET_FOR_LIST_BY_LABEL = 102;
	private static final int GET_BY_SEARCH_LABEL = 103;
	private static final int GET_LIST = 104;

	/**
	 * Path patterns registered in onCreate; public so that callers can build Uris that reach the
	 * matching query helper.
	 */
	public static final String URI_LIST_FOR_MAP = "listformap/";

	public static final String URI_CATEGORIES = "categories/";

	public static final String URI_LIST = "list/";

	/**
	 * Location-object pointing at the content provider
	 */
	protected static Uri CONTENT_URI = Uri.EMPTY;

	// ----------------------------------------------------------------------
	// ------------Methods-------------------------------------------
	// ----------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// calls the overridden method of the super-class VenueContentProvider
		super.onCreate();

		// These patterns use whatever value the static AUTHORITY holds at this moment, so it must
		// already name this provider.
		uriMatcher.addURI(AUTHORITY, URI_LIST_FOR_MAP, GET_LIST_FOR_MAP);
		uriMatcher.addURI(AUTHORITY, URI_CATEGORIES, GET_CATEGORIES);
		uriMatcher.addURI(AUTHORITY, URI_LIST, GET_LIST);
		// The * matches one segment, read later as path segment 1 (the label); bysearchlabel takes
		// the label and then the search text as segments 1 and 2.
		uriMatcher.addURI(AUTHORITY, "forlistbylabel/*", GET_FOR_LIST_BY_LABEL);
		uriMatcher.addURI(AUTHORITY, "bysearchlabel/*/*", GET_BY_SEARCH_LABEL);

		// Reports success only if the superclass left a database handle.
		return contentDB != null;
	}

	// ----------------------------------------------------------------------
	// ------------Getter/Setter-------------------------------------------
	// ----------------------------------------------------------------------

	public static Uri getCONTENT_URI() {
		// Retried on every call while the Uri is still empty. A failure keeps Uri.EMPTY, so the
		// next call tries again instead of caching an error.
		if (CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
			try {
				// Assigns the static AUTHORITY as a side effect, so later reads of it, such as the
				// addURI calls in onCreate, see this provider's authority.
				AUTHORITY = getAuthority(VenueApp.getAppContext(), FacilityContentProvider.class.getSimpleName());
				CONTENT_URI = Uri.parse("content://" + AUTHORITY);
			} catch (Exception e) {
				CONTENT_URI = Uri.EMPTY;
			}
		}

		return CONTENT_URI;
	}

	// ----------------------------------------------------------------------
	// ------------Methods-------------------------------------------
	// ----------------------------------------------------------------------

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {

		// Reopens the database if the handle is missing or closed; if that fails, the query
		// returns null instead of throwing.
		if (contentDB == null || contentDB.isOpen() == false) {
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			if (!setContentDBAgain(getContext())) {
				return null;
			}
		}

		long time = System.currentTimeMillis();

		logQuery(this.getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);

		Cursor c;

		// A Uri that matches no registered pattern falls to the default branch, which queries
		// facilities with the caller's arguments unchanged.
		switch (uriMatcher.match(uri)) {

		case GET_BY_SEARCH_LABEL:
			c = getBySearchtextLabel(uri, projection, selection, selectionArgs, sort);
			break;

		case GET_BY_ID:
			// getByID treats the second path segment as the id.
			c = getByID(uri, projection, selection, selectionArgs, sort);
			break;

		case GET_LIST_FOR_MAP:
			c = getListWithMapData(uri, projection, selection, selectionArgs, sort);
			break;

		case GET_CATEGORIES:
			c = getCategoriesList(uri, projection, selection, selectionArgs, sort);
			break;

		case GET_LIST:
			c = getList(uri, projection, selection, selectionArgs, sort);
			break;

		case GET_FOR_LIST_BY_LABEL:
			// Example: forlistbylabel/Kid's with selection "floor = ?" becomes "(facilities.label
			// = 'Kid''s') AND (floor = ?)". sqlEscapeString quotes the label and doubles its inner
			// quotes.
			c = getList(uri, projection, "(facilities.label = "
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + ")"
					+ ((selection != null) ? " AND (" + selection + ")" : ""), selectionArgs, sort);
			break;

		default:
			c = contentDB.query("facilities", projection, selection, selectionArgs, null, null, sort);
			break;
		}

		// Make sure that potential listeners are getting notified
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		// The elapsed time covers the SQL call and the notification setup, but not reading the
		// rows.
		Logs.v(this.getClass().getSimpleName(), "Query for " + uri.getLastPathSegment() + " finished in "
				+ (System.currentTimeMillis() - time) + "ms. Cursor:" + c);
		return c;
	}

	protected Cursor getList(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {

		String sortBy = sort;
		// Name order is used only when sort is null; an empty string is passed through as given.
		if (sortBy == null) {
			sortBy = "name COLLATE LOCALIZED ASC";
		}

		return contentDB.query("facilities", projection, selection, selectionArgs, null, null, sortBy);
	}

	protected Cursor getListWithMapData(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sort) {

		// The comma list is an implicit join. The condition map_items.id = facilities._id added
		// below pairs each facility with its map rows.
		String tables = "facilities , map_items ";

		// Example: selection "floor = 2" gives "(floor = 2) AND  ( facilities.invisible = '0' OR
		// ... ) AND (map_items.id = facilities._id) ".
		String selectionWhere = (selection == null) ? "" : "(" + selection + ") AND ";
		selectionWhere += " ( facilities.invisible = '0' OR facilities.invisible = '' OR facilities.invisible is null )"
				+ " AND (map_items.id = facilities._id) ";

		String sortBy = sort;
		// The caller's projection is ignored. The fixed columns are aliased so that the cursor
		// shows plain names, including _id, whatever table each column comes from.
		String[] columns = {"facilities.id AS _id", "facilities.name AS name", "facilities.area_name AS area_name",
				"facilities.x AS x", "facilities.y AS y", "map_items.floor AS floor"};

		if (sortBy == null) {
			sortBy = "name COLLATE LOCALIZED ASC";
		}

		Logs.v(this.getClass().getSimpleName(), "Uri matched! you are looking for an facility list!");

		return contentDB.query(tables, columns, selectionWhere, selectionArgs, null, null, sortBy);
	}

	/**
	 * Returns the facility labels with the number of facilities per label.
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 * @return
	 */
	protected Cursor getCategoriesList(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sort) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		Map<String, String> queryProjectionMap = new HashMap<String, String>();

		String tables = "facilities";
		String groupby = "label";

		// The caller's projection is ignored. Grouping by label below yields one row per label,
		// with the number of its rows in count.
		String columns[] = {"id AS _id", "label", "COUNT(label) AS count"};
		// A facility counts as visible when invisible is '0', empty or null. This string goes to
		// queryWithQueryBuilder separately from the caller's selection.
		String selectionWhere = " facilities.invisible = '0' OR facilities.invisible = '' OR facilities.invisible is null ";

		// The projection map turns the requested names into qualified columns: _id into
		// facilities.id, plus label and the columns listed in db_facilitycolumns.
		queryProjectionMap.put("_id", "facilities.id");
		queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(new String[]{"label"},
				queryProjectionMap);
		queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(R.array.db_facilitycolumns,
				queryProjectionMap);

		String sortBy = sort;

		if (sortBy == null) {
			sortBy = "label COLLATE LOCALIZED ASC";
		}

		Logs.v(this.getClass().getSimpleName(), "Uri matched! you are looking for an facility list!");

		return contentDB.queryWithQueryBuilder(false, tables, columns, selection, selectionArgs, groupby, null, sortBy,
				null, selectionWhere, queryProjectionMap);
	}

	/**
	 * Returns a Cursor containing the facility with the given ID.
	 * 
	 * @param uri full Uri with the ID as second path segment
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 * @return
	 */
	protected Cursor getByID(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		HashMap<String, String> queryProjectionMap = setProjectionMapToGetByID();
		StaticDatabaseHelpers.addCustomColumnsToProjectionMap(R.array.db_facilitycolumns, queryProjectionMap);
		queryBuilder.setProjectionMap(queryProjectionMap);

		String tables = "facilities";
		// Example: a Uri whose second segment is 42 gives facilities._id='42'.
		String selectionWhere = "facilities._id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));

		Logs.v(this.getClass().getSimpleName(), "Uri matched! you are looking for an facility by " + selectionWhere);

		// Unlike the other helpers, this one passes the caller's projection and sort through
		// unchanged.
		return contentDB.queryWithQueryBuilder(false, tables, projection, selection, selectionArgs, null, null, sort,
				null, selectionWhere, queryProjectionMap);
	}

	protected Cursor getBySearchtextLabel(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sort) {

		Map<String, String> queryProjectionMap = new HashMap<String, String>();

		String tables = "facilities";
		// The caller's projection is ignored; these five columns are always returned.
		String columns[] = new String[]{"id AS _id", "name", "area_name", "x", "y"};

		queryProjectionMap.put("_id", "facilities.id");
		queryProjectionMap.put("x", "facilities.x");
		queryProjectionMap.put("y", "facilities.y");
		queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(new String[]{"name", "area_name"},
				queryProjectionMap);
		queryProjectionMap = StaticDatabaseHelpers.addCustomColumnsToProjectionMap(R.array.db_facilitycolumns,
				queryProjectionMap);

		// the label is escaped and quoted as an SQL string literal
		String selectionWhere = "(facilities.invisible = '0') AND (facilities.label = "
				+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + ")";

		// Use fulltext searching with hashmaps to search for data which contains
		// the given text
		Map<String, String> initSelection = new HashMap<String, String>();
		// Segment 2 is the search text, wrapped in % so that it matches anywhere in name; for
		// example "cafe" becomes "%cafe%".
		String searchText = uri.getPathSegments().get(2);
		StaticDatabaseHelpers.addSelection("name", "%" + searchText + "%", initSelection);

		// With a caller selection S the result is "(S) AND (<fulltext>)"; without one it is "
		// (<fulltext>)", so the parentheses always balance.
		selection = ((selection != null) ? "(" + selection + ") AND (" : " (")
				+ StaticDatabaseHelpers.getFulltextSelectionString(initSelection) + ")";

		Logs.v(this.getClass().getSimpleName(), "Uri matched! you are looking for an facility by text:" + searchText);
		Logs.v(this.getClass().getSimpleName(), "Selection is now: " + selection);

		// The sort is fixed to localized name order, and the caller's sort argument is not used.
		return contentDB.queryWithQueryBuilder(false, tables, columns, selection, selectionArgs, null, null,
				"name COLLATE LOCALIZED ASC", null, selectionWhere, queryProjectionMap);
	}

	/**
	 * Maps each output column name to its qualified source column; getByID extends the map with
	 * the columns from db_facilitycolumns.
	 */
	protected HashMap<String, String> setProjectionMapToGetByID() {
		// Returns ONLY those columns which must be referenced in a
		// SQLitequerybuilder

		HashMap<String, String> queryProjectionMap = new HashMap<String, String>();
		queryProjectionMap.put("_id", "facilities._id");
		queryProjectionMap.put("name", "facilities.name");
		queryProjectionMap.put("area_name", "facilities.area_name");
		queryProjectionMap.put("floor", "facilities.floor");
		queryProjectionMap.put("x", "facilities.x");
		queryProjectionMap.put("y", "facilities.y");

		queryProjectionMap.put("poi_legacyid", "facilities.poi_legacyid");
		queryProjectionMap.put("area_legacyid", "facilities.area_legacyid");
		queryProjectionMap.put("recommended_entry", "areas.recommended_entry");

		queryProjectionMap.put("email", "contacts.email");
		queryProjectionMap.put("fax", "contacts.fax");
		queryProjectionMap.put("mobile_phone", "contacts.mobile_phone");
		queryProjectionMap.put("phone", "contacts.phone");

		return queryProjectionMap;
	}
}
