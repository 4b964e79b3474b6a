/*
 * Holds one contact person row, filled from a cursor. Positions come from
 * PersonTable.DomainObjectCursorForContactPerson.IDX by column name. Every text field passes
 * through FormatHelper.handleLineBreakAndNull, while the row id and exhibitor id are read as
 * longs.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.database.schema.PersonTable;

public class ContactPerson extends DomainObject {
	/**
	 * mId and mExhibitorID are the numeric fields; every other field holds formatted text.
	 */
	public long mId;
	public long mExhibitorID;
	public String mCompany;
	public String mFirstName;
	public String mLastName;
	public String mEmail;
	public String mPhone;
	public String mFax;
	public String mMobilePhone;

	@Override
	public void setValuesFromCursor(Cursor cursor) {
		mId = cursor.getLong(PersonTable.DomainObjectCursorForContactPerson.IDX.get("_id"));
		mCompany = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("company")));
		mFirstName = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("firstname")));
		mLastName = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("lastname")));
		// Links the person to an exhibitor by id; it is read raw, without formatting.
		mExhibitorID = cursor.getLong(PersonTable.DomainObjectCursorForContactPerson.IDX.get("exhibitor_id"));
		mEmail = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("email")));
		mFax = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("fax")));
		mPhone = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("phone")));
		mMobilePhone = FormatHelper.handleLineBreakAndNull(cursor.getString(PersonTable.DomainObjectCursorForContactPerson.IDX.get("mobile_phone")));
	}	

}
