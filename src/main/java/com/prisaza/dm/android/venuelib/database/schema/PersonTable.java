/*
 * Names the persons table and its columns, and supplies one raw query with its column index map.
 * The query lists the contact persons of an exhibitor by joining persons to contacts, and IDX
 * gives each selected column's position so results can be read by name.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PersonTable {
    public final static String TABLE_NAME = "persons";
    public final static String PRIMARY_KEY = "_id";

    public interface Col {
        public final static String SEARCH_TEXT = "searchtext";
        public final static String FIRSTNAME = "firstname";
        public final static String LASTNAME = "lastname";
        public final static String SALUTATION = "salutation";
        public final static String TITLE = "title";
        public final static String COMPANY = "company";
        public final static String DESCRIPTION = "description";
        public final static String EXHIBITOR_ID = "exhibitor_id";
        public final static String PRODUCT_ID = "product_id";
        public final static String IMAGE_URI = "image_uri";
        public final static String POSITION = "position";
        public final static String CITY = "city";
        public final static String COUNTRY = "country";
        public final static String EMAIL = "email";
        public final static String FAX = "fax";
        public final static String PHONE = "phone";
        public final static String URL = "url";
        public final static String TRACK = "track";
    }

    public interface DomainObjectCursorForContactPerson {
        /**
         * The join is done in the WHERE clause, so a person appears once per matching contacts
         * row, and DISTINCT only collapses rows identical in all nine columns. The single ? takes
         * the exhibitor id: binding 42 returns persons whose exhibitor_id is 42 that have at least
         * one contacts row.
         */
        public final static String QUERY_FROM_EXHIBITOR = "SELECT DISTINCT " +
                TABLE_NAME + "." + PRIMARY_KEY + "," +
                TABLE_NAME + "." + Col.COMPANY + "," +
                TABLE_NAME + "." + Col.FIRSTNAME + "," +
                TABLE_NAME + "." + Col.LASTNAME + "," +
                TABLE_NAME + "." + Col.EXHIBITOR_ID + "," +
                "contacts.email," +
                "contacts.fax," +
                "contacts.phone," +
                "contacts.mobile_phone" +
                " FROM " + TABLE_NAME + ",contacts" +
                " WHERE " +
                TABLE_NAME + "." + PRIMARY_KEY + "=contacts.person_id" +
                " AND " + TABLE_NAME + "." + Col.EXHIBITOR_ID + " = ?";
        /**
         * Positions mirror the SELECT list order; the four contacts columns are keyed by their
         * bare names, so email sits at 5 and mobile_phone at 8.
         */
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                put(PRIMARY_KEY, Integer.valueOf(0));
                put(Col.COMPANY, Integer.valueOf(1));
                put(Col.FIRSTNAME, Integer.valueOf(2));
                put(Col.LASTNAME, Integer.valueOf(3));
                put(Col.EXHIBITOR_ID, Integer.valueOf(4));
                put("email", Integer.valueOf(5));
                put("fax", Integer.valueOf(6));
                put("phone", Integer.valueOf(7));
                put("mobile_phone", Integer.valueOf(8));
            }
        });
    }
}
