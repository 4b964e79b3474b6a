/*
 * Keeps bookmarks in a separate database file that is reached through the content database
 * connection under the alias "bm". getDB opens the bookmark file once with the create and upgrade
 * SQL so its schema exists, attaches that file to the connection returned by ContentAdapter.getDB,
 * caches the shared connection in a static field and closes its own connection. Callers then
 * address tables such as "bm.bookmarks" through getTableNameWithDatabaseAlias. managedClose and
 * close clear the cache, so the next getDB attaches again.
 */
package com.prisaza.dm.android.venuelib.database.adapters;

import android.content.Context;

import com.prisaza.dm.android.common.database.AbstractInternalDatabaseAdapter;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.download.AttachDatabaseHelper;

public class BookmarkAdapter extends AbstractInternalDatabaseAdapter
{
	public static final String BOOKMARK_DATABASE_ALIAS = "bm";

	/**
	 * Static, so every instance shares it; it holds the content connection with the bookmark file
	 * attached, not a connection to the bookmark file itself.
	 */
	protected static ISQLiteDatabase bookmarkDatabase = null;

	public static String getTableNameWithDatabaseAlias(String tableName)
	{
		return BOOKMARK_DATABASE_ALIAS + "." + tableName;
	}

	private void initOpenHelperCommands()
	{
		// UNIQUE (legacyId, type) ON CONFLICT REPLACE means inserting a row whose legacyId and
		// type match an existing row deletes the old row and stores the new one.
		onCreateCommands.add("CREATE TABLE bookmarks ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "legacyId TEXT,"
				+ "label TEXT,"
				+ "type INTEGER,"
				+ "status INTEGER,"
				+ "synchronized INTEGER,"
				+ "memo TEXT, UNIQUE ( legacyId,type) ON CONFLICT REPLACE" +
				");");

		onCreateCommands.add("CREATE TABLE richbookmarkitems ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "notetype INTEGER,"
				+ "noteurl TEXT, "
				+ "legacyId TEXT, "
				+ "bookmark_type INTEGER)" +
				"");

		onCreateCommands.add("CREATE INDEX bookmark_deleted ON bookmarks (status)");

		// An upgrade drops both tables and the indexes, discarding stored bookmarks.
		onUpgradeCommands.add("DROP TABLE IF EXISTS bookmarks;");
		onUpgradeCommands.add("DROP TABLE IF EXISTS richbookmarkitems;");
		onUpgradeCommands.add("DROP INDEX IF EXISTS bookmark_value_type");
		onUpgradeCommands.add("DROP INDEX IF EXISTS bookmark_deleted");
	}

	public BookmarkAdapter(Context context)
	{
		super(context, context.getString(R.string.BOOKMARK_DATABASE_NAME));

		initOpenHelperCommands();
	}// Constructor

	public BookmarkAdapter()
	{
		super(VenueApp.getAppContext(), VenueApp.getAppContext().getString(R.string.BOOKMARK_DATABASE_NAME));
		initOpenHelperCommands();
	}

	@Override
	public ISQLiteDatabase getDB()
	{
		/* the bookmark database needs to be attached to the content database connection */
		if (bookmarkDatabase != null && bookmarkDatabase.isOpen())
		{
			return bookmarkDatabase;
		} else
		{
			ISQLiteDatabase db = VenueApp.getSQLite(VenueApp.getAppContext(), mDatabaseName, 1);
			db.managedOpen(onCreateCommands, onUpgradeCommands);

			ISQLiteDatabase contentDb = ContentAdapter.getDB();

			/* attaching all tables of the bookmark database */
			if (!AttachDatabaseHelper.isAttached(contentDb, BOOKMARK_DATABASE_ALIAS))
			{
				AttachDatabaseHelper.attachDatabase(contentDb, db.getPath(), BOOKMARK_DATABASE_ALIAS);
			}

			bookmarkDatabase = contentDb;

			/* closing original bookmark db connection */
			db.managedClose();

			return bookmarkDatabase;
		}
	}

	@Override
	public void managedClose()
	{
		if (bookmarkDatabase != null)
		{
			bookmarkDatabase.managedClose();
		}
		bookmarkDatabase = null;
	}

	public void close()
	{
		if (bookmarkDatabase != null)
		{
			bookmarkDatabase.managedClose();
		}
		bookmarkDatabase = null;
	}
}// class
