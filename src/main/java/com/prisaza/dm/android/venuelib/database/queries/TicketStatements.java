/*
 * Stores and reads Ticket objects in the "tickets" table. insertOrReplaceTicket flattens a ticket
 * through getValues and writes the id returned by ManipulationStatements back into the same
 * object. getTicketById fills a fresh Ticket through DomainQueries. getAllTickets returns a cursor
 * sorted by registration code.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.database.adapters.TicketAdapter;
import com.prisaza.dm.android.venuelib.database.schema.TicketTable;
import com.prisaza.dm.android.venuelib.model.Ticket;

public class TicketStatements {
	
	public static Ticket insertOrReplaceTicket( ISQLiteDatabase database, Ticket ticket ) {
		ticket.mId = ManipulationStatements.insertOrReplace( database, 
											"tickets", 
											TicketTable.InsertCol.COL, 
											getValues( ticket ) );
		return ticket;
	}

	/**
	 * The array order must match TicketTable.InsertCol.COL, because values are matched to columns
	 * by position. mAlreadyValid is turned into text by String.valueOf.
	 */
	private static String[] getValues( Ticket ticket ) {
		final String[] values = new String[] {
			ticket.mRegistrationCode,
			ticket.mBarcodeText,
			String.valueOf( ticket.mAlreadyValid ),
			ticket.mTitle,
			ticket.mType,
			ticket.mRichTicketLink
		};
		return values;
	}

	/**
	 * Uses a new TicketAdapter's database instead of taking one as a parameter.
	 */
	public static Ticket getTicketById( long ticketId ) {
		Ticket ticket = new Ticket(); 
		ticket = DomainQueries.findDomainObjectById( new TicketAdapter().getDB(), "tickets",
				TicketTable.DomainObjectCursor.COL , ticketId, ticket );
		return ticket;
	}
	
	public static Cursor getAllTickets( ISQLiteDatabase database ) {
		return CursorListQueries.getAllOrderByNoCase( database, "tickets", TicketTable.AllCursor.COL, "registration_code" );
	}
	
	
}
