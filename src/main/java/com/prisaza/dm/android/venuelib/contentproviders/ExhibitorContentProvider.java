/*
 * Serves exhibitor, booth, trademark and person data through a content provider, with each URI
 * pattern mapped to its own SQL query. The onCreate method registers the URI patterns with the
 * inherited matcher. The public query method then matches the incoming URI and hands it to one
 * helper, which reads the id from the second path segment, builds the table list, projection,
 * selection and default sort, and runs the query. Most helpers run against contentDB, and the
 * bookmarked list runs against bookmarkDB. Every non-null cursor gets the request URI as its
 * notification URI, so observers of that URI are told about changes.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queries.VenueSQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExhibitorContentProvider extends VenueContentProvider {

	/**
	 * Match codes returned by uriMatcher for this provider's own patterns; they start at 100 and
	 * sit beside the inherited codes such as GET_BY_ID and GET_FOR_LIST in the same switch.
	 */
	private static final int GET_PERSONS_BY_EXHIBITOR_ID = 100;
	private static final int GET_EXHIBITOR_BY_POI_LEGACY_ID = 101;
	private static final int GET_EXHIBITOR_BY_SESSIONS_ID = 102;
	private static final int GET_BOOTH_BY_BOOTH_ID = 103;
	private static final int GET_EXHIBITORS_BY_BOOTH_ID = 104;
	private static final int GET_TRADEMARKS_FOR_LIST = 105;
	private static final int GET_EXHIBITORS_BY_TRADEMARK_ID = 106;
	private static final int GET_FOR_LIST_WITH_BOOKMARKS = 107;
	private static final int GET_BOOTHS_BY_EXHIBITOR_ID = 108;
	private static final int GET_BOOTHS_CUSTOM_BY_EXHIBITOR_ID = 109;
	private static final int GET_TRADEMARKS_BY_EXHIBITOR_ID = 110;
	private static final int GET_EXHIBITORS_BY_BOOTH_ID_NEW = 111;

    /**
     * Filled in lazily by getCONTENT_URI; Uri.EMPTY means the authority has not been resolved yet.
     */
    protected static Uri CONTENT_URI = Uri.EMPTY;

	/**
	 * Path templates for clients. Those ending in "/^1" are registered through buildUrl with "#"
	 * as the parameter, and the matching helper reads that numeric segment back with
	 * getPathSegments().get(1), for example "personsByExhibitorId/12" gives "12".
	 */
	public static String URI_PERSONS_BY_EXHIBITOR_ID = "personsByExhibitorId/^1";
	public static String URI_EXHIBITORS_BY_POI_LEGACY_ID = "exhibitorsByPoiLegacyId";
	public static String URI_EXHIBITORS_BY_SESSIONS_ID = "exhibitorsBySessionId/^1";
	public static String URI_BOOTH_BY_BOOTH_ID = "boothByBoothId/^1";
	public static String URI_EXHIBITORS_BY_BOOTH_ID = "byboothid/^1";
	public static String URI_TRADEMARKS_FOR_LIST = "trademarks";
	public static String URI_EXHIBITORS_BY_TRADEMARK_ID = "exhibitorsByTrademarkId/^1";
	public static String URI_FOR_LIST_WITH_BOOKMARKS = "forlistwithbookmarks";
    public static String URI_BOOTHS_BY_EXHIBITOR_ID = "boothsByExhibitor/^1";
    public static String URI_BOOTHS_CUSTOM_BY_EXHIBITOR_ID = "boothsCustomByExhibitor/^1";
	public static String URI_TRADEMARKS_BY_EXHIBITOR_ID = "trademarksByExhibitor/^1";
	public static String URI_EXHIBITORS_BY_BOOTH_ID_NEW = "newbyboothid/^1";

	@Override
	public boolean onCreate() {
		// The superclass call must run first, because the matcher, AUTHORITY and contentDB used
		// below come from it.
		super.onCreate();
		// add uris
		uriMatcher.addURI(AUTHORITY, "forlistbyid/#", GET_FOR_LIST_BY_ID); // list by category id
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_PERSONS_BY_EXHIBITOR_ID, "#"), GET_PERSONS_BY_EXHIBITOR_ID);
		uriMatcher.addURI(AUTHORITY, URI_EXHIBITORS_BY_POI_LEGACY_ID, GET_EXHIBITOR_BY_POI_LEGACY_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_EXHIBITORS_BY_SESSIONS_ID, "#"), GET_EXHIBITOR_BY_SESSIONS_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_BOOTH_BY_BOOTH_ID, "#"), GET_BOOTH_BY_BOOTH_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_EXHIBITORS_BY_BOOTH_ID, "#"), GET_EXHIBITORS_BY_BOOTH_ID);
		uriMatcher.addURI(AUTHORITY, URI_TRADEMARKS_FOR_LIST, GET_TRADEMARKS_FOR_LIST);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_EXHIBITORS_BY_TRADEMARK_ID, "#"), GET_EXHIBITORS_BY_TRADEMARK_ID);
		uriMatcher.addURI(AUTHORITY, URI_FOR_LIST_WITH_BOOKMARKS, GET_FOR_LIST_WITH_BOOKMARKS);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_BOOTHS_BY_EXHIBITOR_ID, "#"), GET_BOOTHS_BY_EXHIBITOR_ID);
        uriMatcher.addURI(AUTHORITY, buildUrl(URI_BOOTHS_CUSTOM_BY_EXHIBITOR_ID, "#"), GET_BOOTHS_CUSTOM_BY_EXHIBITOR_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_TRADEMARKS_BY_EXHIBITOR_ID, "#"), GET_TRADEMARKS_BY_EXHIBITOR_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_EXHIBITORS_BY_BOOTH_ID_NEW, "#"), GET_EXHIBITORS_BY_BOOTH_ID_NEW);

		// Creation counts as successful only when the superclass opened contentDB; query later
		// retries the open if it is missing or closed.
		return contentDB != null ? true : false;
	}

    public static Uri getCONTENT_URI() {
        // Resolves the authority only once it is needed. If the lookup throws, CONTENT_URI goes
        // back to Uri.EMPTY, so the next call tries again instead of keeping a broken value.
        if ((CONTENT_URI == null) || (CONTENT_URI == Uri.EMPTY)) {
            try {
                // Also overwrites the shared static AUTHORITY, so later URI building in this
                // process uses the authority found for this class name.
                AUTHORITY = getAuthority(VenueApp.getAppContext(), ExhibitorContentProvider.class.getSimpleName());
                CONTENT_URI = Uri.parse("content://" + AUTHORITY);
            } catch (final Exception e) {
                CONTENT_URI = Uri.EMPTY;
            }
        }

        return CONTENT_URI;
    }

	@Override
	public Cursor query(final Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sort) {
		// Reopens the database on demand. If setContentDBAgain fails, callers get null, not a
		// cursor, so they must check for null.
		if (contentDB == null || !contentDB.isOpen()) {
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			if (!setContentDBAgain(getContext())) {
				return null;
			}
		}

		logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);
		Cursor cursor;
		// Each case passes the caller's selection and sort along, but several helpers replace the
		// caller's projection with a fixed one, as noted on each helper.
		switch (uriMatcher.match(uri)) {
		case GET_BOOTHS_BY_EXHIBITOR_ID:
			cursor = getBoothByExhibitorId(uri, selection, projection, selectionArgs, sort, false);
			break;
        case GET_BOOTHS_CUSTOM_BY_EXHIBITOR_ID:
            cursor = getBoothByExhibitorId(uri, selection, projection, selectionArgs, sort, true);
            break;
		case GET_PERSONS_BY_EXHIBITOR_ID:
			cursor = getPersonsByExhibitorId(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_FOR_LIST:
			cursor = getForList(selection, selectionArgs, sort);
			break;
		case GET_BY_ID:
			cursor = getByID(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_FOR_LIST_BY_ID: // list by category id
			cursor = getForListByCategoriesID(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_EXHIBITOR_BY_POI_LEGACY_ID:
			cursor = getExhibitorsByPoiID(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_EXHIBITOR_BY_SESSIONS_ID:
			cursor = getExhibitorsBySessionsID(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_BOOTH_BY_BOOTH_ID:
			cursor = boothByBoothId(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_EXHIBITORS_BY_BOOTH_ID:
			cursor = getByBoothId(uri, selection, selectionArgs, sort);
			break;
		case GET_TRADEMARKS_FOR_LIST:
			cursor = getTrademarks(uri, selection, selectionArgs, sort);
			break;
		case GET_EXHIBITORS_BY_TRADEMARK_ID:
			cursor = getForListByTrademarkId(uri, selection, selectionArgs, sort);
			break;
		case GET_FOR_LIST_WITH_BOOKMARKS:
			cursor = getForListWithBookmarks(uri, selection, selectionArgs, sort);
			break;
		case GET_TRADEMARKS_BY_EXHIBITOR_ID:
			cursor = getTrademarksByExhibitorId(uri, projection, selection, selectionArgs, sort);
			break;
		case GET_EXHIBITORS_BY_BOOTH_ID_NEW:
			cursor = getByBoothIdNew(uri, selection, selectionArgs, sort);
			break;
		default:
			// A URI that matches no registered pattern falls through to a plain query over
			// exhibitors and exhibitors_ft listed with a comma. That is a cross join unless the
			// caller's selection links the two tables.
			final VenueSQLiteQueryBuilder queryBuilder = new VenueSQLiteQueryBuilder();
			queryBuilder.setTables("exhibitors,exhibitors_ft");
			cursor = queryBuilder.query(contentDB, projection, selection, selectionArgs, null, null, sort);
		}

		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

    /**
     * Function to get all the boothes from an specific exhibitor id
     * @param uri
     * @param selection
     * @param projection
     * @param selectionArgs
     * @param sort
     * @param isCustomProjection true to retrieve only a custom projection false to retrieve all the data.
     * @return exhibitor's booth cursor
     */
    private Cursor getBoothByExhibitorId(Uri uri, String selection, String[] projection, String[] selectionArgs, String sort, boolean isCustomProjection) {
        // The caller's projection is ignored here: the full form returns every booth column plus
        // geo_id aliased as _id, and the custom form returns only _id, poi_name and area_name.
        String tables = "booths";
        String id = String.valueOf(uri.getPathSegments().get(1));
        String[] boothProjection;
        if (!isCustomProjection) {
            boothProjection = new String[]{"booths.geo_id AS _id","*"};
        } else {
            boothProjection = new String[]{"booths.geo_id AS _id", "booths.poi_name", "booths.area_name"};
        }
        // Booths are found through the exhibitors_booths link table. For "boothsByExhibitor/42"
        // this becomes booths.geo_id IN (SELECT exhibitors_booths.geo_id FROM exhibitors_booths
        // WHERE exhibitors_booths.exhibitor_id = '42').
        String where = "booths.geo_id IN (SELECT exhibitors_booths.geo_id FROM exhibitors_booths WHERE exhibitors_booths.exhibitor_id = '" + id + "')";
        // The default sort groups booths by area first, then by booth name in the device locale.
        sort = sort == null ? "booths.area_name , booths.poi_name COLLATE LOCALIZED ASC" : sort;
        // The link condition travels as whereClause, separate from the caller's selection, and
        // query passes both to queryWithQueryBuilder.
        return query(uri, boothProjection, selection, selectionArgs, sort, tables, where);
    }

	private Cursor getTrademarks(final Uri uri,
			final String selection, final String[] selectionArgs,
			String sort) {
		// Always returns the _id and name columns of trademarks_ft. No default sort is applied, so
		// a null sort leaves the row order to SQLite.
		String tables = "trademarks_ft";
		String[] projection = new String[] { "trademarks_ft.id AS _id", "name" };
		return query(uri, projection, selection, selectionArgs, sort, tables, null);
	}

	private Cursor getTrademarksByExhibitorId(final Uri uri, final String[] projection,
			String selection, final String[] selectionArgs, String sort) {
		String tables = "trademarks_ft";
		// The id is wrapped in single quotes, so it is compared as a string literal.
		String id = "'" + String.valueOf(uri.getPathSegments().get(1)) + "'";

		// The caller's selection is kept and joined to the link condition with AND. With a null
		// selection and "trademarksByExhibitor/7" the result is " (_id IN (SELECT trademark_id
		// FROM trademark_exhi WHERE exhibitor_id = '7'))".
		selection = (selection != null ? selection
				+ " AND (" : " (");
		selection = selection + "_id IN (";
		selection = selection + "SELECT trademark_id FROM ";
		selection = selection + "trademark_exhi WHERE ";
		selection = selection + "exhibitor_id = " + id + "))";
		// Unlike getTrademarks, this path keeps a caller-supplied projection and defaults only
		// when it is null; the default sort is by name in the device locale.
		return query(uri, projection == null ? new String[] { "trademarks_ft.id AS _id", "name" }: projection, selection,
				selectionArgs, sort == null ? "name COLLATE LOCALIZED ASC" : sort, tables, null);
	}

	private Cursor getForListByTrademarkId(final Uri uri,
			final String selection, final String[] selectionArgs, String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		// exhibitors_ft drives the join, so every exhibitors_ft row is kept even when exhibitors
		// has no row with the same id.
		final String tables = "exhibitors_ft LEFT OUTER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id)";
		qb.setTables(tables);

		String[] projection = this.getProjectionForList();
		String id = "'" + String.valueOf(uri.getPathSegments().get(1)) + "'";

		// Here the link condition gets no parentheses of its own, so a caller selection is put in
		// front with a bare AND. With no selection and "exhibitorsByTrademarkId/3" the text is "
		// _id IN (SELECT exhibitor_id FROM trademark_exhi WHERE trademark_id = '3')".
		String newSelection = (selection != null ? selection
				+ " AND " : " ");
		newSelection = newSelection + "_id IN (";
		newSelection = newSelection + "SELECT exhibitor_id FROM ";
		newSelection = newSelection + "trademark_exhi WHERE ";
		newSelection = newSelection + "trademark_id = " + id + ")";

		sort = sort == null ? "name COLLATE LOCALIZED ASC" : sort;
		return qb.query(contentDB, projection, newSelection, selectionArgs,
				null, null, sort);
	}


    protected Cursor getCustomForList(final String selection,
                                      final String[] selectionArgs, final String sort) {
        // The booths join makes area_name and poi_name come from the exhibitor's booth row (see
        // getCustomProjectionForList), not from exhibitors_ft.
        final String tables = "exhibitors_ft LEFT OUTER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id) LEFT OUTER JOIN booths ON (exhibitors.booth_id = booths.geo_id)";
        return getForList(selection, selectionArgs, sort, tables, contentDB, this.getCustomProjectionForList());
    }

	protected Cursor getForList(final String selection,
			final String[] selectionArgs, final String sort) {
		final String tables = "exhibitors_ft LEFT OUTER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id)";

			return getForList(selection, selectionArgs, sort, tables, contentDB, this.getProjectionForList());
	}

	protected Cursor getForListWithBookmarks(final Uri uri,
			final String selection, final String[] selectionArgs, final String sort) {
		// Joins bookmarks on the text legacyId cast to an integer so that it can equal the numeric
		// exhibitors_ft.id. The LEFT JOIN keeps bookmarks that have no richbookmarkitems row.
		final String tables = "exhibitors_ft INNER JOIN bookmarks ON (exhibitors_ft.id = CAST( bookmarks.legacyId AS integer))  LEFT JOIN richbookmarkitems ON ( bookmarks.legacyId = richbookmarkitems.legacyId and (exhibitors_ft.legacyid==richbookmarkitems.legacyId))"
				+ " INNER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id)";
		// The fixed filters type=0 and status>1 are always added after any caller selection, so a
		// null selection gives exactly "type=0 AND status>1".
		String newSelection = (selection != null ? selection
				+ " AND " : "");
		newSelection = newSelection + "type=0";
		newSelection = newSelection + " AND status>1";
		// The query runs on bookmarkDB, so that handle is checked and reopened here. A failed
		// reopen returns null.
		if (bookmarkDB == null || !bookmarkDB.isOpen()) {
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			if (!setBookmarkDBAgain(getContext())) {
				return null;
			}
		}

		// Copies the standard list projection into a growable list so that the bookmark status
		// column can be added without changing the array that getProjectionForList returns.
		List<String> projectionForList = new ArrayList<String>(Arrays
				.asList(this.getProjectionForList()));
		projectionForList.add("bookmarks.status AS status");
		return getForList(newSelection, selectionArgs, sort, tables, bookmarkDB,
				projectionForList.toArray(new String[projectionForList.size()]));
	}

	/**
	 * Shared runner for the list queries. The caller picks the tables, the database handle and the
	 * projection, and a null sort becomes ordering by name in the device locale.
	 */
	private Cursor getForList(final String selection,
			final String[] selectionArgs, final String sort,
			final String tables, final ISQLiteDatabase database,
			final String[] projection) {
		final String sortOrder = sort == null ? "name COLLATE LOCALIZED ASC"
				: sort;

		final VenueSQLiteQueryBuilder queryBuilder = new VenueSQLiteQueryBuilder();
		queryBuilder.setTables(tables);


			return queryBuilder.query(database, projection, selection,
					selectionArgs, null, null, sortOrder);

	}

	protected Cursor getByID(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		// A fresh map is built on each call, then the columns listed in the db_exhibitorcolumns
		// resource are added to it, so the resource can add more columns without a code change.
		final HashMap<String, String> queryProjectionMap = this.setProjectionMapToGetByID();
        StaticDatabaseHelpers.addCustomColumnsToProjectionMap(R.array.db_exhibitorcolumns, queryProjectionMap);
		qb.setProjectionMap(queryProjectionMap);
		// exhibitors is joined with contacts and areas, and each of these has a legacyid or _id
		// column. The projection map therefore qualifies every bare name, for example "email"
		// becomes contacts.email.
		final String tables = " (exhibitors LEFT OUTER JOIN contacts ON exhibitors._id=exhibitor_contacts_id ) LEFT OUTER JOIN areas ON exhibitors.area_legacyid=areas.legacyid";
		qb.setTables(tables);
		final String exhibitorId = uri.getPathSegments().get(1);
		// A purely numeric id is inserted as is, and any other value is quoted by sqlEscapeString:
		// "15" gives exhibitors._id=15, while "ab" gives exhibitors._id='ab'.
		final String whereString = "exhibitors._id=" + (exhibitorId.matches("\\d+") ? exhibitorId : DatabaseUtils.sqlEscapeString(exhibitorId));
		// The id condition goes in through appendWhere, which keeps it apart from the caller's
		// selection.
		qb.appendWhere(whereString);
		Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an exhibitor by " + whereString);

		return qb.query(contentDB, projection, selection, selectionArgs, null,
				null, sort);
	}

	protected Cursor getExhibitorsByPoiID(final Uri uri,
			final String[] projection, String selection,
			final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		final String tables = "exhibitors";
		qb.setTables(tables);

		// The booth legacy id is bound through a "?" at the end of the selection, and this URI has
		// no id segment. The caller must therefore put the legacy id last in selectionArgs, after
		// the arguments for any placeholders in its own selection.
		selection = (selection != null ? selection
				+ " AND (" : " (")
				+ "booth_id IN (SELECT geo_id FROM booths WHERE booth_legacyid = ?))";
		// Without a caller sort, exhibitors with a higher booth_prio come first.
		return qb.query(contentDB, projection, selection, selectionArgs, null,
				null, sort == null ? "booth_prio DESC" : sort);
	}

	protected Cursor getExhibitorsBySessionsID(final Uri uri,
			final String[] projection, String selection,
			final String[] selectionArgs, String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		final String tables = "exhibitors";
		qb.setTables(tables);
		// DISTINCT removes duplicate rows when the m2n table links a session to the same exhibitor
		// more than once.
		qb.setDistinct(true);
		final String id = "'" + String.valueOf(uri.getPathSegments().get(1))
				+ "'";
		// Only m2n rows that link a ConferenceSession (left) to an Exhibitor (right) count. For
		// "exhibitorsBySessionId/9" the subquery selects gright_id where gleft_id = '9'.
		selection = (selection != null ? selection
				+ " AND (" : " (")
				+ "exhibitors.id IN (SELECT m2n.gright_id FROM m2n WHERE m2n.gleft_id  = "
				+ id + "AND m2n.leftclass = 'ConferenceSession' AND m2n.rightclass ='Exhibitor'))";
		sort = sort == null ? "name COLLATE LOCALIZED ASC" : sort;
		return qb.query(contentDB, projection, selection, selectionArgs, null,
				null, sort);
	}

	protected Cursor getByBoothId(final Uri uri, final String selection,
			final String[] selectionArgs, final String sort) {

		// Goes through the standard list query on contentDB, so rows carry the list projection.
		// The booth id is compared unquoted, for example "byboothid/5" adds exhibitors.booth_id=5.
		return getForList(
				(selection != null ? selection
						+ " AND (" : " (")
						+ "exhibitors.booth_id=" + uri.getPathSegments().get(1)
						+ ")", selectionArgs, sort);

	}

	protected Cursor getByBoothIdNew(final Uri uri, final String selection,
			final String[] selectionArgs, final String sort) {

		// Unlike getByBoothId, which matches only exhibitors.booth_id, this finds any exhibitor
		// linked to the booth in exhibitors_booths, including exhibitors with several booths.
		return getForList(
				(selection != null ? selection
						+ " AND (" : " (")
						+ "exhibitors._id IN (SELECT exhibitors_booths.exhibitor_id FROM exhibitors_booths WHERE exhibitors_booths.geo_id="
						+ uri.getPathSegments().get(1) + "))", selectionArgs,
				sort);
	}

	protected Cursor getForListByCategoriesID(final Uri uri,
			final String[] projection, String selection,
			final String[] selectionArgs, String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		String tables = "exhibitors_ft LEFT OUTER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id)";
		// The category tables are added with commas, and the join conditions are written into the
		// selection below; without them the tables would be combined as a cross product.
		tables = tables + ", PRODCAT_EXHI, product_categories";
		qb.setTables(tables);

		final String[] projectionForList = this.getProjectionForList();
		final String id = "'" + String.valueOf(uri.getPathSegments().get(1))
				+ "'";
		// For "forlistbyid/4" the category condition ends in PRODUCT_CATEGORIES.ID = '4'. The
		// caller's projection is not used, and the rows carry the list projection.
		selection = (selection != null ? selection
				+ " AND (" : " (")
				+ "exhibitors_ft.ID = PRODCAT_EXHI.EXHIBITOR_ID AND PRODUCT_CATEGORIES.ID = PRODCAT_EXHI.PRODUCT_CATEGORY_ID AND PRODUCT_CATEGORIES.ID = "
				+ id + " )";

		sort = sort == null ? "name COLLATE LOCALIZED ASC" : sort;
		return qb.query(contentDB, projectionForList, selection, selectionArgs,
				null, null, sort);
	}

	protected Cursor getPersonsByExhibitorId(final Uri uri,
			final String[] projection, String selection,
			final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		final String tables = "persons";
		qb.setTables(tables);

		final String exhibitorId = uri.getPathSegments().get(1);
		// Persons come from m2n rows that link an Exhibitor (left) to a PersonConcerned (right),
		// with the exhibitor id quoted as a string.
		selection = (selection != null ? selection
				+ " AND (" : " (")
				+ "persons.id IN (SELECT m2n.gright_id FROM m2n WHERE m2n.leftclass = 'Exhibitor' AND m2n.rightclass ='PersonConcerned' AND m2n.gleft_id = '"
				+ exhibitorId + "'))";
		// The log shows the SQL as built from the same tables, projection, selection and sort,
		// without the argument values.
		Logs.v(TAG, SQLiteQueryBuilder.buildQueryString(false, tables,
				projection, selection, null, null, sort, null));

		return qb.query(contentDB, projection, selection, selectionArgs, null,
				null, sort);
	}

	private Cursor boothByBoothId(final Uri uri, final String[] projection,
			String selection, final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
		final String tables = "booths";
		qb.setTables(tables);
		// Booth rows are matched on geo_id taken unquoted from the path, and the caller's
		// projection is used as given.
		selection = (selection != null ? selection
				+ " AND (" : " (");
		selection = selection + "booths.geo_id = "
				+ uri.getPathSegments().get(1)+")";
		return qb.query(contentDB, projection, selection, selectionArgs, null,
				null, sort);
	}

	/**
	 * Has the same column aliases as getProjectionForList, so list code can read either cursor,
	 * but area_name and poi_name come from the joined booths table. It only works with the table
	 * list in getCustomForList.
	 */
	protected String[] getCustomProjectionForList() {
		return new String[] { "exhibitors_ft.id AS _id",
				"exhibitors.short_name AS short_name",
				"exhibitors_ft.name AS name",
                "booths.area_name AS area_name",
                "booths.poi_name AS poi_name",
				"exhibitors_ft.legacyid AS legacyid",
				"exhibitors_ft.area_legacyid AS area_legacyid",
				"exhibitors_ft.main_booth AS main_booth",
				"exhibitors_ft.logo AS logo", };
	}

	/**
	 * Every column is aliased to a bare name, with exhibitors_ft.id exposed as _id. Each list
	 * query in this class that uses it joins exhibitors for short_name.
	 */
	protected String[] getProjectionForList() {
		return new String[] { "exhibitors_ft.id AS _id",
                "exhibitors.short_name AS short_name",
                "exhibitors_ft.name AS name",
                "exhibitors_ft.area_name AS area_name",
                "exhibitors_ft.poi_name AS poi_name",
                "exhibitors_ft.legacyid AS legacyid",
                "exhibitors_ft.area_legacyid AS area_legacyid",
                "exhibitors_ft.main_booth AS main_booth",
                "exhibitors_ft.logo AS logo", };
	}

	/**
	 * Maps the bare column names that callers use to qualified columns of the getByID join: most
	 * point at exhibitors, recommended_entry at areas, and the phone and email fields at contacts.
	 */
	protected HashMap<String, String> setProjectionMapToGetByID() {
		final HashMap<String, String> queryProjectionMap = new HashMap<String, String>();
		queryProjectionMap.put("_id", "exhibitors._id");
		queryProjectionMap.put("name", "exhibitors.name");
		queryProjectionMap.put("address", "exhibitors.address");
		queryProjectionMap.put("area_legacyid", "exhibitors.area_legacyid");
		queryProjectionMap.put("area_name", "exhibitors.area_name");
		queryProjectionMap.put("booth_id", "exhibitors.booth_id");
		queryProjectionMap.put("booth_prio", "exhibitors.booth_prio");
		queryProjectionMap.put("claim", "exhibitors.claim");
		queryProjectionMap.put("country", "exhibitors.country");
		queryProjectionMap.put("directlink", "exhibitors.directlink");
		queryProjectionMap.put("floor", "exhibitors.floor");
		queryProjectionMap.put("legacyid", "exhibitors.legacyid");
		queryProjectionMap.put("logo", "exhibitors.logo");
		queryProjectionMap.put("main_booth", "exhibitors.main_booth");
		queryProjectionMap.put("poi_name", "exhibitors.poi_name");
		queryProjectionMap.put("profile", "exhibitors.profile");
		queryProjectionMap.put("short_name", "exhibitors.short_name");
		queryProjectionMap.put("url", "exhibitors.url");
		queryProjectionMap.put("x", "exhibitors.x");
		queryProjectionMap.put("y", "exhibitors.y");
		queryProjectionMap.put("recommended_entry",
				"areas.recommended_entry");
		queryProjectionMap.put("email", "contacts.email");
		queryProjectionMap.put("fax", "contacts.fax");
		queryProjectionMap.put("mobile_phone", "contacts.mobile_phone");
		queryProjectionMap.put("phone", "contacts.phone");
		return queryProjectionMap;
	}

	protected Cursor queryWithParameter(final Uri uri,
			final String[] projection, final String selection,
			String[] selectionArgs, final String sort, final String tablesName,
			final String whereClause) {
		// When the caller gives no arguments, the id from the second path segment becomes the only
		// argument. For ".../xyz/8" with null args this binds "8" to the first placeholder in the
		// selection.
		selectionArgs = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs
				: new String[] { uri.getPathSegments().get(1) };
		return query(uri, projection, selection, selectionArgs, sort,
				tablesName, whereClause);
	}

	protected Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sort, final String tablesName,
			final String whereClause) {
		// A null whereClause is passed on as an empty string. The query always runs on contentDB,
		// so bookmark queries go through getForList and not through this method.
		final String where = whereClause == null ? "" : whereClause;
		return contentDB.queryWithQueryBuilder(tablesName, projection,
				selection, selectionArgs, null, null, sort, null, where);
	}

}
