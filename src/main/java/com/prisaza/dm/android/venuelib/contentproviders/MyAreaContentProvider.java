package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter;

/**
 * Base for the bookmark-related providers. It builds the authority, the UriMatcher and the
 * BookmarkAdapter, and leaves query() to subclasses. insert, update and delete do nothing here.
 */
public abstract class MyAreaContentProvider extends ContentProvider {

	// Following are constants for the URI-Matcher

	/**
	 *  getAll
	 */
	protected static final int GET_ALL = 1;
	
	/**
	 *  getById
	 */
	protected static final int GET_BY_ID = 2;
	
	
	/**
	 *  getForList
	 */
	protected static final int GET_FOR_LIST = 3;

	
	/**
	 *  getNearby
	 */
	protected static final int GET_NEARBY = 4;

	
	/**
	 *  rich bookmarking
	 */
	protected static final int RICH_BOOKMARK = 7;
	
	/**
	 *  only bookmarking
	 */
	protected static final int ONLY_RICH_BOOKMARK = 9;
	
	/**
	 *  clear bookmark table
	 */
	protected static final int CLEAR_CACHE = 8;
	
	
	/**
	 *  getCache
	 */
	protected static final int GET_CACHE = 5;
	
	
	/**
	 *  getCount
	 */
	protected static final int GET_COUNT = 6;
	
	/**
	 *  getCount bookmarks
	 */
	protected static final int GET_BOOKMARK_COUNT = 10;
	
	/**
	 * Prefix of all subclass authorities. The app name and the subclass name
	 * are attached at the end
	 */
	protected static String AUTHORITY_PREFIX = "com.prisaza.dm.android.venue.contentproviders.";

	/**
	 * String of the authority.
	 */
	protected static String AUTHORITY = "";
	
	// ----------------------------------------------------------------------
	// ------------Static Methods-------------------------------------------
	// ----------------------------------------------------------------------
	
	/*
	 * Returns the unique authority for this content provider.
	 */
	protected static String getAuthority(Context context, String subclassName) {
		
		// With an app name of "Venue" and subclass "FacilityContentProvider", this yields
		// "com.prisaza.dm.android.venue.contentproviders.Venue.FacilityContentProvider". It must
		// equal the authority declared for the provider, or resolver calls won't reach it.
		return AUTHORITY_PREFIX + context.getString(R.string.app_name) + "." + subclassName;
	}
	
	// ----------------------------------------------------------------------
	// ------------Variables-------------------------------------------
	// ----------------------------------------------------------------------
	
	
	/*
	 * The URI Matcher used by this content provider.
	 */
	protected UriMatcher uriMatcher;

	/**
	 * BookmarkAdapter that will provide access to the database
	 */
	protected BookmarkAdapter bookmarkDB;
	
	/**
	 * Authority of this content provider
	 */
	protected String authority;
	
	// ----------------------------------------------------------------------
	// ------------Methods-------------------------------------------
	// ----------------------------------------------------------------------

	/**
	 * Sets the authority, sets up the UriMatcher and creates the bookmark
	 * adapter.
	 * 
	 * @param authority
	 */
	public boolean onCreate(String authority) {
		// This is an overload, not the framework's onCreate(). A subclass has to call it with its
		// authority before uriMatcher or bookmarkDB is used.
		this.authority = authority;
		
		addUrisToUriMatcher(authority);
		
		bookmarkDB = new BookmarkAdapter(getContext());	
		
		return (bookmarkDB != null);
	}
	
	// ----------------------------------------------------------------------
	// ------------Private Methods-------------------------------------------
	// ----------------------------------------------------------------------
	
	/**
	 * Sets up the UriMatcher.
	 * 
	 * @param authority
	 */
	private void addUrisToUriMatcher(String authority) {
		// Unmatched URIs return NO_MATCH (-1). "#" matches only a numeric segment, so e.g.
		// "byid/abc" does not match GET_BY_ID.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "all", GET_ALL);
		uriMatcher.addURI(authority, "byid/#", GET_BY_ID);
		uriMatcher.addURI(authority, "forlist", GET_FOR_LIST);
		uriMatcher.addURI(authority, "nearby/#/#/#", GET_NEARBY);
		uriMatcher.addURI(authority, "cache/#", GET_CACHE);
		uriMatcher.addURI(authority, "count", GET_COUNT);
		uriMatcher.addURI(authority, "bookmark_count", GET_BOOKMARK_COUNT);
		uriMatcher.addURI(authority, "richbookmarking/", RICH_BOOKMARK);
		uriMatcher.addURI(authority, "clearCache", CLEAR_CACHE);
		uriMatcher.addURI(authority, "only_richbookmark", ONLY_RICH_BOOKMARK);
	}

	// ----------------------------------------------------------------------
	// ------------Methods-------------------------------------------
	// ----------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public abstract Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Does nothing
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {

		// builds the type-string for the URI match
		String type;
		// Only the six codes below have a MIME type. Any other matched code, such as
		// RICH_BOOKMARK, CLEAR_CACHE, GET_BOOKMARK_COUNT or ONLY_RICH_BOOKMARK, ends in the
		// exception below.
		switch (uriMatcher.match(uri)) {
		case GET_ALL:
			// "dir" types mark multi-row results and "item" types mark a single row, following the
			// Android cursor MIME convention.
			type = "vnd.android.cursor.dir/" + authority;
			break;
		case GET_BY_ID:
			type = "vnd.android.cursor.item/" + authority;
			break;
		case GET_FOR_LIST:
			type = "vnd.android.cursor.dir/" + authority;
			break;
		case GET_NEARBY:
			type = "vnd.android.cursor.dir/" + authority;
			break;
		case GET_CACHE:
			type = "vnd.android.cursor.item/" + authority;
			break;
		case GET_COUNT:
			type = "vnd.android.cursor.item/" + authority;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Reports zero deleted rows regardless of URI.
		return 0;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 * android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Reports zero updated rows regardless of URI.
		return 0;
	}
}
