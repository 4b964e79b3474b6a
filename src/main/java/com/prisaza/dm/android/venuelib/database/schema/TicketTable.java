/*
 * Defines the tickets table: its create and drop statements, the six columns an insert supplies,
 * and two read layouts. AllCursor reads only id, registration code and validity, while
 * DomainObjectCursor reads all seven columns; in both, each IDX position equals the name's index
 * in COL.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The table layout for tickets.
 */
public class TicketTable {
    public final static String PRIMARY_KEY = "_id";

    public final static String TABLE_NAME = "tickets";

    public static interface Col {
        /**
         * The registration code of the ticket.
         */
        public final static String REGISTRATION_CODE = "registration_code";

        /**
         * The barcode text of the ticket.
         */
        public final static String BARCODE_TEXT = "barcode_text";

        /**
         * The validity state of the ticket.
         */
        public final static String ALREADY_VALID = "already_valid";

        /**
         * The ticket title.
         */
        public final static String TITLE = "title";

        /**
         * The ticket type.
         */
        public final static String TYPE = "type";

        /**
         * A link to rich ticket data.
         */
        public final static String RICH_TICKET_LINK = "rich_ticket_link";
    }

    /**
     * _id is left out so SQLite assigns it.
     */
    public static interface InsertCol {
        public final static String[] COL = { Col.REGISTRATION_CODE, Col.BARCODE_TEXT,
                Col.ALREADY_VALID, Col.TITLE, Col.TYPE, Col.RICH_TICKET_LINK };
    }

    public static interface AllCursor {
        /**
         * A lighter projection for lists, without barcode, title, type or link.
         */
        public final static String[] COL = { PRIMARY_KEY, Col.REGISTRATION_CODE, Col.ALREADY_VALID };
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;
                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.REGISTRATION_CODE, 1);
                        put(Col.ALREADY_VALID, 2);
                    }
                });
    }

    public static interface DomainObjectCursor {
        public final static String[] COL = { PRIMARY_KEY, Col.REGISTRATION_CODE, Col.BARCODE_TEXT,
                Col.ALREADY_VALID, Col.TITLE, Col.TYPE, Col.RICH_TICKET_LINK };
        public final static Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;
                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.REGISTRATION_CODE, 1);
                        put(Col.BARCODE_TEXT, 2);
                        put(Col.ALREADY_VALID, 3);
                        put(Col.TITLE, 4);
                        put(Col.TYPE, 5);
                        put(Col.RICH_TICKET_LINK, 6);
                    }
                });
    }

    /**
     * IF EXISTS lets the drop run whether or not the table exists; any stored tickets are lost.
     */
    public final static String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * UNIQUE ON CONFLICT REPLACE makes an insert whose registration_code already exists delete the
     * old row first, so re-inserting code A1 held by row 3 leaves one A1 row with the next _id,
     * e.g. 4 if 3 was the largest. Rows with a NULL code never conflict, since SQLite treats NULLs
     * as distinct in UNIQUE columns.
     */
    public final static String CREATE_TABLE_STATEMENT = "CREATE TABLE " + TABLE_NAME + " ("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Col.REGISTRATION_CODE + " TEXT UNIQUE ON CONFLICT REPLACE," +
            Col.BARCODE_TEXT + " TEXT," +
            Col.ALREADY_VALID + " INTEGER," +
            Col.TITLE + " TEXT," +
            Col.TYPE + " TEXT, " +
            Col.RICH_TICKET_LINK + " TEXT" +
            ");";

}
