/*
 * Stores ticket records in its own database file, not attached to the content connection. Each
 * constructor creates the connection with version 1 and stores it in a static field shared by all
 * instances; getDB opens it on first use with the schema commands, and managedClose or close clear
 * the field, which only a constructor sets again.
 */
package com.prisaza.dm.android.venuelib.database.adapters;

import android.content.Context;

import com.prisaza.dm.android.common.database.AbstractInternalDatabaseAdapter;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;

public class TicketAdapter extends AbstractInternalDatabaseAdapter
{
	protected static ISQLiteDatabase ticketDatabase = null;

	private void initOpenHelperCommands()
	{
		// Because registration_code is UNIQUE ON CONFLICT REPLACE, saving a ticket with an
		// existing code replaces the earlier row.
		onCreateCommands.add("CREATE TABLE tickets ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "registration_code TEXT UNIQUE ON CONFLICT REPLACE,"
				+ "barcode_text TEXT,"
				+ "already_valid INTEGER,"
				+ "title TEXT,"
				+ "type TEXT, "
				+ "rich_ticket_link TEXT" +
				");");
		onUpgradeCommands.add("DROP TABLE IF EXISTS tickets;");
	}

	public TicketAdapter(Context context)
	{
		super(context, context.getString(R.string.TICKET_DATABASE_NAME));
		ticketDatabase = VenueApp.getSQLite(context, mDatabaseName, 1);
		initOpenHelperCommands();
	}// Constructor

	public TicketAdapter()
	{
		super(VenueApp.getAppContext(), VenueApp.getAppContext().getString(R.string.TICKET_DATABASE_NAME));
		ticketDatabase = VenueApp.getSQLite(VenueApp.getAppContext(), VenueApp.getAppContext().getString(R.string.TICKET_DATABASE_NAME), 1);
		initOpenHelperCommands();
	}

	@Override
	public ISQLiteDatabase getDB()
	{
		// The constructors fill the schema lists before any call here, so the first open can
		// create the table.
		if(!ticketDatabase.isOpen()){
			ticketDatabase.managedOpen(onCreateCommands, onUpgradeCommands);
		}
		return ticketDatabase;
	}


	@Override
	public void managedClose()
	{
		if(ticketDatabase != null){
			ticketDatabase.managedClose();
		}
		ticketDatabase = null;
	}

	public void close()
	{
		if(ticketDatabase != null){
			ticketDatabase.managedClose();
		}
		ticketDatabase = null;
	}
}
