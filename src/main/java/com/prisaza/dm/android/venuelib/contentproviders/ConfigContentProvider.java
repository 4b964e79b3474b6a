/*
 * Exposes parts of the app's Config object as read-only cursors instead of database rows. onCreate
 * builds a fresh matcher for five fixed paths. query fetches VenueApp.getConfig(), picks the menu
 * object for the matched path, and getConfig wraps it in a DataExchangeCursor through a Bundle
 * keyed by that path. Insert, update and delete change nothing, and getType gives no type.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.prisaza.dm.android.venuelib.application.Config;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.io.Serializable;

/**
 * ContentProvider for all config-data that relates to the venueListFragments.
 * 
 * 
 */
public class ConfigContentProvider extends VenueContentProvider {

	//Path strings for URIMatcher
	public static final String PATH_MAIN_MENU = "menu";
	public static final String PATH_SPONSOR = "sponsor";
	public static final String PATH_STARTSCREEN_MENU = "startscreen";
	public static final String PATH_MYVENUE_MENU = "myvenue";
	public static final String PATH_MAP = "map";
	

	private static final int MAIN_MENU = 1;
	private static final int MAP = 2;
	private static final int SPONSOR = 3;
	private static final int STARTSCREEN = 4;
	private static final int MYVENUE = 5;
	
	protected static Uri CONTENT_URI = Uri.EMPTY;

	/** matches uri with code implementation*/
	protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 

	/**
	 * getter for {@link #CONTENT_URI}. Is created, if it's EMPTY
	 * @return the content uri
	 */
	public static Uri getCONTENT_URI() {
		// A failed lookup stores Uri.EMPTY again, so the next call retries.
		if(CONTENT_URI == null || CONTENT_URI == Uri.EMPTY) {
			try {
				AUTHORITY = VenueContentProvider.getAuthority(VenueApp.getAppContext(), ConfigContentProvider.class.getSimpleName());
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
		// A new matcher replaces the static one on every onCreate, so patterns are never
		// registered twice into the same instance.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, PATH_MAIN_MENU, MAIN_MENU);
		uriMatcher.addURI(AUTHORITY, PATH_MAP, MAP);
		uriMatcher.addURI(AUTHORITY, PATH_SPONSOR, SPONSOR);
		uriMatcher.addURI(AUTHORITY, PATH_STARTSCREEN_MENU, STARTSCREEN);
		uriMatcher.addURI(AUTHORITY, PATH_MYVENUE_MENU, MYVENUE);
		
		// Reports success without checking contentDB, because these queries read the config
		// object, not the database.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor c = null;
		final Config config = VenueApp.getConfig();
		// Without a config object, every path returns null.
		if(config != null) {
			switch(uriMatcher.match(uri)) {
	
				case MAIN_MENU:
					c = getConfig(PATH_MAIN_MENU, config.getMainMenu());
					break;

				case STARTSCREEN:
					c = getConfig(PATH_STARTSCREEN_MENU, config.getStartScreenMenu());
					break;
	
				case MYVENUE:
					c = getConfig(PATH_MYVENUE_MENU, config.getMyVenueMenu());
					break;
	
				// Paths with no case here, including map and sponsor, return null.
				default:
					break;
			}
		}
		return c;
	}

	/**
	 * This returns the given {@link Serializable} into a {@link Cursor}.
	 * 
	 * @param key
	 * @param config_item
	 */
	protected Cursor getConfig(final String key, final Serializable config_item) {
		final DataExchangeCursor cursor = new DataExchangeCursor();
		final Bundle hm = new Bundle();

		// The item is stored under the path constant, for example "menu" for the main menu, so
		// anyone reading the cursor's bundle must use the same key.
		hm.putSerializable(key, config_item);

		cursor.respond(hm);

		return cursor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(final Uri uri) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		// No row is created; null is returned instead of a new URI.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Nothing is removed, so zero rows are reported.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// Nothing is changed, so zero rows are reported.
		return 0;
	}




}
