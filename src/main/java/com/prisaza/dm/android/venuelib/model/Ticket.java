/*
 * Maps one ticket row to public fields using column positions from
 * TicketTable.DomainObjectCursor.IDX. toString reports only the id and the rich ticket link.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.venuelib.database.schema.TicketTable;

public class Ticket extends DomainObject
{
	public long mId;
	public Boolean mAlreadyValid;
	public String mBarcodeText;
	public String mRegistrationCode;
	public String mTitle;
	public String mType;
	public String mRichTicketLink;
	
	@Override
	public void setValuesFromCursor(Cursor c)
	{
		mId= c.getLong(TicketTable.DomainObjectCursor.IDX.get("_id"));
		// already_valid is read as text and parsed with Boolean.valueOf, which gives true only for
		// "true" in any letter case. So "1", "yes" and null all give false.
		mAlreadyValid= Boolean.valueOf(c.getString(TicketTable.DomainObjectCursor.IDX.get("already_valid")));
		mBarcodeText= c.getString(TicketTable.DomainObjectCursor.IDX.get("barcode_text"));
		mRegistrationCode= c.getString(TicketTable.DomainObjectCursor.IDX.get("registration_code"));
		mTitle= c.getString(TicketTable.DomainObjectCursor.IDX.get("title"));
		mType= c.getString(TicketTable.DomainObjectCursor.IDX.get("type"));
		mRichTicketLink= c.getString(TicketTable.DomainObjectCursor.IDX.get("rich_ticket_link"));
	}

    @Override
    public String toString() {
        return "id:" + mId + " richTicketLink:" + mRichTicketLink;
    }
}
