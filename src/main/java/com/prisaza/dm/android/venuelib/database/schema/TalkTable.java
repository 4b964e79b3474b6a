/*
 * Names the columns of the talks table and builds a FROM clause that joins each talk to its event
 * type. Like the sessions table it offers epoch-millisecond expressions for the start and end
 * dates, and it holds no queries of its own.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public final class TalkTable {
    public final static String TABLE_NAME = "talks";
    /**
     * Col.TYPE_ID and TalkTypesTable.PRIMARY_KEY are compile-time constants, so the text is fixed
     * when compiled: talks LEFT OUTER JOIN event_types ON (type_id=event_types._id). The left
     * outer join keeps talks whose type_id is NULL or matches no event type, with NULL in the
     * type's columns.
     */
    public final static String LEFT_JOIN_EVENT_TYPE = TABLE_NAME
            + " LEFT OUTER JOIN " + TalkTypesTable.TABLE_NAME + " ON "
            + "(" + Col.TYPE_ID
            + "=" + TalkTypesTable.TABLE_NAME + "." + TalkTypesTable.PRIMARY_KEY + ")";

    public final static String PRIMARY_KEY = "_id";

    public interface Col {

        /**
         * SESSION_ID holds the text parent_id, so SQL built from it reads the parent_id column.
         */
        public final static String SESSION_ID = "parent_id";
        public final static String TYPE_ID = "type_id";

        public final static String NAME = "name";
        public final static String SUB_TITLE = "sub_title";
        public final static String LANGUAGE = "language";
        public final static String TRACK = "track";
        public final static String DESCRIPTION = "description";
        public final static String SPEAKERS = "speakers";
        public final static String MD5CHECKSUM = "md5checksum";

        public final static String IMAGE_URI = "image_uri";
        public final static String URL = "url";
        public final static String LEGACY_ID = "legacyid";

        // **************** Location
        public final static String X = "x";
        public final static String Y = "y";

        public static final String LOCATION = "location";
        public static final String GEOID = "geo_id";
        public static final String AREA_LEGACYID = "area_legacyid";
        public static final String AREA_NAME = "area_name";
        public static final String POI_NAME = "poi_name";
        // *******************************************

        // **************** Time
        public static final String START_EPOCH
                = "(strftime('%s', " + Col.START_DATE + ") * 1000) AS start_epoch";
        /**
         * strftime('%s', date) gives whole seconds since 1970-01-01 UTC and the product turns them
         * into milliseconds, e.g. '1970-01-01 00:01:00' gives 60000; a NULL or unparsable date
         * gives NULL.
         */
        public static final String END_EPOCH = "(strftime('%s', " + Col.END_DATE + ") * 1000) AS "
                + "end_epoch";

        public final static String DAY = "day";
        public final static String START_DATE = "start_date";
        public final static String START_TIME_VALID = "start_time_valid";
        public final static String END_DATE = "end_date";
        public final static String END_TIME_VALID = "end_time_valid";

        public static final String SORT_TIME = "sort_time";
        public static final String SORT_START_DAY = "sort_startday";
        public static final String SORT_END_DAY = "sort_endday";
        public static final String LEVEL = "floor";
        // *******************************************

        public static final String COMPANY_NAME = "company_name";
        public static final String SPONSOR = "sponsor";
        public static final String SEARCHTEXT = "searchtext";
        public static final String FEE = "fee";

        public static final String CP = "micro_app";

        public static final String SIMULTANEOUS_TRANSLATION = "simultaneous_translation";

    }

}
