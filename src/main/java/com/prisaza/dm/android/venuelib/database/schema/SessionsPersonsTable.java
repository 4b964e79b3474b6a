/*
 * Names a link table pairing session ids with person ids, with no key constant or queries.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public class SessionsPersonsTable {
    public final static String TABLE_NAME = "sessions_persons";

    public interface Col {
        public final static String SESSION_ID = "session_id";
        public final static String PERSON_ID = "person_id";
    }
}
