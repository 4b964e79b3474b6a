/*
 * Holds the contacts table name and its column names as constants; no query or position map is
 * defined for this table.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public final class ContactTable {
	public static final String TABLE_NAME = "contacts";

	/**
	 * Contains all the columns of the {@link ContactTable#TABLE_NAME} table
	 */
	public interface Col {
		public static final String ID = "_id";
		public static final String PERSON_ID = "person_id";
		public static final String EXHIBITOR_CONTACTS_ID = "exhibitor_contacts_id";
		public static final String EMAIL = "email";
		public static final String URL = "url";
		public static final String MOBILE_PHONE = "mobile_phone";
		public static final String PHONE = "phone";
		public static final String FAX = "fax";
	}

}
