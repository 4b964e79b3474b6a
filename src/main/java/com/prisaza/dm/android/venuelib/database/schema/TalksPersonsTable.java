/*
 * Names a link table pairing talk ids with person ids, with no key constant or queries.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public class TalksPersonsTable {
    public final static String TABLE_NAME = "talks_persons";

    public interface Col {
        public final static String TALK_ID = "talk_id";
        public final static String PERSON_ID = "person_id";
    }
}
