/*
 * Keeps tours and their points in a separate database file that, like the bookmark file, is
 * attached to the content database connection under the alias "tr" and queried as "tr.mytour" or
 * "tr.mytourpoint". getDB creates the schema on first use, attaches once and caches the shared
 * connection in a static field; managedClose and close clear it so the next getDB attaches again.
 */
package com.prisaza.dm.android.venuelib.database.adapters;

import android.content.Context;

import com.prisaza.dm.android.common.database.AbstractInternalDatabaseAdapter;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.download.AttachDatabaseHelper;

public class MyTourAdapter extends AbstractInternalDatabaseAdapter
{
	public static final String TOUR_DATABASE_ALIAS = "tr";

	/**
	 * Shared by every instance and holds the content connection with the tour file attached, not a
	 * connection to the tour file itself.
	 */
	protected static ISQLiteDatabase tourDatabase = null;

	public static String getTableNameWithDatabaseAlias(String tableName)
	{
		return TOUR_DATABASE_ALIAS + "." + tableName;
	}

	public MyTourAdapter(Context context)
	{
		super(context, context.getString(R.string.MYTOUR_DATABASE_NAME));
		initOpenHelperCommands();
	}

	public MyTourAdapter()
	{
		// Unlike the other constructor, this one passes 5 as a third argument to the superclass.
		super(VenueApp.getAppContext(), VenueApp.getAppContext().getString(R.string.MYTOUR_DATABASE_NAME), 5);
		initOpenHelperCommands();
	}

	private void initOpenHelperCommands()
	{
		onCreateCommands.add("CREATE TABLE mytour ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "description TEXT" +
				");");
		onCreateCommands.add("CREATE TABLE mytourpoint ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type TEXT,"
				+ "my_tour_id INTEGER,"
				+ "objectid INTEGER,"
				+ "position INTEGER" +
				");");
		// An upgrade drops both tables, discarding stored tours and points.
		onUpgradeCommands.add("DROP TABLE IF EXISTS mytour;");
		onUpgradeCommands.add("DROP TABLE IF EXISTS mytourpoint;");
}


	@Override
	public ISQLiteDatabase getDB()
	{
		/* the tour database needs to be attached to the content database connection */
		if(tourDatabase != null && tourDatabase.isOpen()){

			return tourDatabase;
		}else{

			// Opened separately so the create and upgrade SQL runs against the tour file before it
			// is attached; this connection is closed again below.
			ISQLiteDatabase db = VenueApp.getSQLite(VenueApp.getAppContext(), mDatabaseName, 1);
			db.managedOpen(onCreateCommands, onUpgradeCommands);

			ISQLiteDatabase contentDb = ContentAdapter.getDB();

			/* attaching all tables of the tour database */
			if (!AttachDatabaseHelper.isAttached(contentDb, TOUR_DATABASE_ALIAS)){
				AttachDatabaseHelper.attachDatabase(contentDb, db.getPath(), TOUR_DATABASE_ALIAS);
			}

			tourDatabase = contentDb;

			/* closing original tour db connection */
			db.managedClose();

			return tourDatabase;
		}
	}


	@Override
	public void managedClose()
	{
		if(tourDatabase != null){
			tourDatabase.managedClose();
		}
		tourDatabase = null;
	}

	public void close()
	{
		if(tourDatabase != null){
			tourDatabase.managedClose();
		}
		tourDatabase = null;
	}
}
