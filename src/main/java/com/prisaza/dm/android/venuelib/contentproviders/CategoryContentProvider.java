/*
 * Serves product category rows from the content database through a URI matcher: onCreate registers
 * the path patterns, and query hands each matched code to one builder method, or queries
 * product_categories directly when nothing matches. The list, exhibitor and product builders add a
 * computed count column and keep only rows where it is above zero. The by-id builder filters on
 * the id taken from the second path segment. Every builder orders by sorttext as a number, then by
 * label, when no sort is given. Any cursor that comes back is registered for change notification
 * on the requested URI.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.queries.VenueSQLiteQueryBuilder;

/**
 * contentprovider for all {@link Category}-Data
 * 
 * 
 */
public class CategoryContentProvider extends VenueContentProvider {

	/**
	 * Starts as Uri.EMPTY and is filled lazily by getCONTENT_URI; the EMPTY value is what tells
	 * the getter to try again.
	 */
	protected static Uri CONTENT_URI = Uri.EMPTY;

	//url params
	public static String URI_CATEGORY_BY_ID = "byid/" + "^1";
	/**
	 * Registered as a plain path with no id segment, unlike the three patterns that hold the '^1'
	 * placeholder.
	 */
	public static String URI_CATEGORIES = "forlist/";
	public static String URI_CATEGORIES_BY_EXHIBITOR_ID = "categoriesByExhibitorId/^1";
	public static String URI_CATEGORIES_BY_PRODUCT_ID = "categoriesByProductId/^1";


	//UriMatcher
	private static final int GET_CATEGORY_BY_ID = 100;
	private static final int GET_CATEGORIES = 101;
	private static final int GET_CATEGORIES_BY_EXHIBITOR_ID = 102;
	private static final int GET_CATEGORIES_BY_PRODUCT_ID = 103;
	/**
	 * Passed to buildQueryForCount to choose which column the count sub-select reads; any other
	 * value, such as -1, sums both columns.
	 */
	public static final int EXHIBITOR_COUNT = 222;
	public static final int PRODUCT_COUNT = 111;
	/**
	 * Correlated sub-select giving the number of direct children of each row, found by matching
	 * parent_id to the outer product_categories.id, so it only works where the outer table is
	 * named product_categories.
	 */
	private static final String SUBCATEGORIES_COUNT = " (SELECT COUNT(c.id) from product_categories AS c where "
		+ " c.parent_id == product_categories.id) AS "
		+ "subcategory_count";


	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreate() {
		// contentDB is only read in this class, never assigned, so the return value below reflects
		// whatever the superclass set up here.
		super.onCreate();
		uriMatcher.addURI(AUTHORITY, URI_CATEGORIES, GET_CATEGORIES);
		// '#' is UriMatcher's wildcard for a numeric path segment; it is handed to buildUrl
		// together with the pattern that holds '^1'.
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_CATEGORY_BY_ID, "#"), GET_CATEGORY_BY_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_CATEGORIES_BY_EXHIBITOR_ID, "#"), GET_CATEGORIES_BY_EXHIBITOR_ID);
		uriMatcher.addURI(AUTHORITY, buildUrl(URI_CATEGORIES_BY_PRODUCT_ID, "#"), GET_CATEGORIES_BY_PRODUCT_ID);
		
		// Reports failure when no database is available after setup.
		return contentDB != null;
	}

	/**
	 * getter for {@link CONTENT_URI}
	 * 
	 * @return the cONTENT_URI
	 */
	public static Uri getCONTENT_URI() {
		// Compared by reference with Uri.EMPTY, the same object stored on failure, so a failed
		// lookup leaves the getter ready to retry on the next call.
		if(CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
			try {
				// Overwrites the static AUTHORITY with the one looked up for this provider's
				// simple class name.
				AUTHORITY = getAuthority(VenueApp.getAppContext(), CategoryContentProvider.class.getSimpleName());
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
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {

		//if the database is unavailable, try to reopen it and give up if that fails
		if(contentDB == null || !contentDB.isOpen()) {
			Logs.wtf(this, "contentDB == null. trying to reset it...");
			// When the database cannot be reopened, the query returns null rather than throwing.
			if(!setContentDBAgain(getContext())) {return null;}
		}
		
		final long start = System.currentTimeMillis();

		Cursor c = null;
		logQuery(getClass().getSimpleName(), uri, projection, selection, selectionArgs, sort);

		
		// Each of the first three groups also accepts a code that is not declared in this class,
		// so either code reaches the same builder.
		switch(uriMatcher.match(uri)) {
			case GET_FOR_LIST:
			case GET_CATEGORIES:{
				c = getForList(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_BY_ID:
			case GET_CATEGORY_BY_ID:{
				c = getCategoryById(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_BY_EXHIBITOR_ID:
			case GET_CATEGORIES_BY_EXHIBITOR_ID:{
				c = getByExhibitorId(uri, projection, selection, selectionArgs, sort);
			} break;

			case GET_CATEGORIES_BY_PRODUCT_ID:{
				c = getByProductId(uri, projection, selection, selectionArgs, sort);
			} break;

			// An unknown URI is not rejected: it runs the caller's projection, selection, args and
			// sort straight against product_categories.
			default :{
				c = contentDB.query("product_categories", projection, selection, selectionArgs, null, null, sort);

			} break;
		}
		
		// Registers the cursor with the ContentResolver, so a change notified on this URI tells
		// the cursor's observers to reload.
		if(c != null) c.setNotificationUri(getContext().getContentResolver(), uri);
		
		Logs.v(getClass().getSimpleName(), "Query for " + uri + " finished in " + (System.currentTimeMillis() - start) + "ms. Cursor:" + c);
		return c;
	}
	


	/**
	 * builds the sub-select that counts the joined objects of a category
	 * 
	 * @param counted_object
	 */
	protected String buildQueryForCount(final int counted_object) {
		String sql;
		switch(counted_object) {
			// Each branch ends with ' AS ' so that the caller appends the alias; for example
			// buildQueryForCount(-1) + "count" gives (SELECT exhibitorjoinshierarchical +
			// productjoinshierarchical ) AS count.
			case EXHIBITOR_COUNT: {
				sql = "(SELECT " +
						"exhibitorjoinshierarchical" + " )" + " AS ";
			} break;

			case PRODUCT_COUNT: {
				sql = "(SELECT " +
						"productjoinshierarchical" + " )" + " AS ";
			} break;

			default: {
				sql = "(SELECT " +
						"exhibitorjoinshierarchical" + " + " +
						"productjoinshierarchical" + " )" + " AS ";
			} break;
		}
		return sql;
	}

	/**
	 * queries the db for the {@link ProductCategory} with the id given in the uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getCategoryById(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		// The caller's selection is joined with AND to the id filter, and the id is appended as
		// the last argument. For example, "label = ?" with ["x"] becomes "label = ? AND
		// (product_categories.id = ? )" with ["x", "5"].
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();

		qb.setTables("product_categories");
		qb.setDistinct(true);

		final String id = String.valueOf(uri.getPathSegments().get(1));

		String where;
		if(selection != null) {
			where = selection + " AND (";
		} else {
			where = " (";
		}
		where += "product_categories.id = ? ) ";

		
		// Casting sorttext to a number makes "10" sort after "9" instead of before it; label
		// breaks ties.
		String orderBy = " CAST(product_categories.sorttext AS NUMBER)" + ", " + "product_categories.label";
		if(sort != null) orderBy = sort;
		
		return qb.query(contentDB, projection, where, appendArg(selectionArgs, id), null, null, orderBy);		

	}

	/**
	 * returns a copy of the given arguments with the given value added at the end
	 * 
	 * @param args
	 * @param arg
	 */
	private static String[] appendArg(final String[] args, final String arg) {
		// A null array is treated as empty and gives a one-element result; otherwise the input is
		// left unchanged and a new array one longer is returned, so ["a"] with "7" yields ["a",
		// "7"].
		if(args == null) { return new String[] { arg }; }
		final String[] result = new String[args.length + 1];
		System.arraycopy(args, 0, result, 0, args.length);
		result[args.length] = arg;
		return result;
	}


	

	/**
	 * queries the db for {@link ProductCategory}-data
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getForList(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		String sortBy;

		//build table definitions
		String countExhibitors = "(SELECT exhibitorjoinshierarchical + productjoinshierarchical ) AS ";
		String subcategories = "  (SELECT COUNT(c.id) from product_categories AS c where  c.parent_id == product_categories.id) AS " + "subcategory_count";
		
		// The count alias defined here is what the WHERE clause below filters on; count is the sum
		// of the two join columns of each row.
		String[] proj = {
			"product_categories.id AS _id",
			countExhibitors + "count",
			subcategories,
			"label",
			"searchtext",
			"hierarchy",
			"sorttext"
		};
		
		
		String selectionForList;
				
		// Wraps the caller's selection in parentheses so that an OR inside it cannot escape the
		// count > 0 condition.
		if(selection == null) {
			selectionForList = "count > 0 ";
		} else {
			selectionForList = " ( " + selection + " )  AND " + "count > 0 ";
		}

		String[] args = null;
		// The fixed count > 0 part has no placeholder, so arguments are bound only when the
		// caller's selection has one; otherwise selectionArgs are dropped.
		if(selectionForList.contains("?")) { args = selectionArgs; }

		if(sort == null){
			sortBy = " CAST(product_categories.sorttext AS NUMBER)" + ", " + "product_categories.label";
		} else {
			sortBy = sort;
		}

		return contentDB.query("product_categories", proj, selectionForList, args, null, null, sortBy);
	}
	

	/**
	 * queries the db for {@link ProductCategory}-data to a given exhibitorId
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getByExhibitorId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();

		// Each category is joined to its exhibitor link rows; because the exhibitor filter sits in
		// the WHERE clause, categories with no link row are left out.
		qb.setTables("product_categories" + " LEFT OUTER JOIN " + "prodcat_exhi" +
			" ON (" + "product_categories.id" +
			" = " + "prodcat_exhi.product_category_id" + ") ");
		// DISTINCT collapses repeated join rows that describe the same category.
		qb.setDistinct(true);
		final String id = String.valueOf(uri.getPathSegments().get(1));
		// -1 matches neither count constant, so count is the sum of both columns.
		final String countProducts = buildQueryForCount(-1);

		//generate query
		String[] proj = {
			"product_categories.id AS _id",
			countProducts + "count",
			SUBCATEGORIES_COUNT,
			"product_categories.label",
			"product_categories.sorttext",
			"product_categories.hierarchy"
		};

		String where;
		if(selection != null) {
			where = selection + " AND (";
		} else {
			where = " (";
		}
		where += " prodcat_exhi.exhibitor_id  == ?" +
			"  AND " + "count > 0 ) ";

		// The id placeholder comes after the caller's selection, so the caller's args go first and
		// the id last; with no selection the args are just [id].
		String[] args = null;
		if(selection != null && selection.contains("?")) { args = selectionArgs; }
		args = appendArg(args, id);

		
		String orderBy = " CAST(product_categories.sorttext AS NUMBER)" + ", " + "product_categories.label";
		if(sort != null) orderBy = sort;
		
		return qb.query(contentDB, proj, where, args, null, null, orderBy);		

	}

	
	
	

	/**
	 * queries the db for {@link ProductCategory}-data to a given productId
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sort
	 */
	protected Cursor getByProductId(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		final VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();

		// Same shape as getByExhibitorId, but the link table is prodcat_product and the filter is
		// on product_id.
		qb.setTables("product_categories" + " LEFT OUTER JOIN " + "prodcat_product" +
			" ON (" + "product_categories.id" +
			" = " + "prodcat_product.product_category_id" + ") ");
		qb.setDistinct(true);
		final String id = String.valueOf(uri.getPathSegments().get(1));
		final String countProducts = buildQueryForCount(-1);

		//generate query
		String[] proj = {
			"product_categories.id AS _id",
			countProducts + "count",
			SUBCATEGORIES_COUNT,
			"product_categories.label",
			"product_categories.sorttext",
			"product_categories.hierarchy"
		};

		String where;
		if(selection != null) {
			where = selection + " AND (";
		} else {
			where = " (";
		}
		where += " prodcat_product.product_id = ?" +
			"  AND " + "count > 0 ) ";

		// As in getByExhibitorId, the caller's args are kept only when the selection has a
		// placeholder, and the product id is appended last to match the final '?'.
		String[] args = null;
		if(selection != null && selection.contains("?")) { args = selectionArgs; }
		args = appendArg(args, id);

		
		String orderBy = " CAST(product_categories.sorttext AS NUMBER)" + ", " + "product_categories.label";
		if(sort != null) orderBy = sort;
		
		return qb.query(contentDB, proj, where, args, null, null, orderBy);		
	}
	
}
