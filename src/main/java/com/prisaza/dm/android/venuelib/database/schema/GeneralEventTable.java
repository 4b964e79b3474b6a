/*
 * Names the events table, its key and its columns, plus a shared date formatter; it holds no
 * queries or position maps. Two column constants are SQL expressions rather than plain names and
 * belong inside a SELECT list.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.text.SimpleDateFormat;

public final class GeneralEventTable {
    public static final String TABLE_NAME = "events";
    public static final String PRIMARY_KEY = "_id";
    public static final String MIN_START_DATE = "min";
    public static final String MAX_START_DATE = "max";

    @SuppressWarnings("unused")
    public static final String EVENT_TYPE = "event_type";

    /**
     * The pattern yields eight digits for year, month and day with no separators, so the text
     * order of formatted values equals their date order. SimpleDateFormat keeps mutable state and
     * is not synchronized, so callers on several threads must coordinate their use of this single
     * static instance.
     */
    public static final SimpleDateFormat FORMAT_SORT_DATE = new SimpleDateFormat(
            "yyyyMMdd");

    public interface Col {
        public static final String LEGACY_ID = "legacyid";
        public static final String GEOID = "geo_id";
        public static final String TYPE_ID = "type_id";
        public static final String PARENT_ID = "parent_id";
        /**
         * LEVEL maps to the floor column.
         */
        public static final String LEVEL = "floor";
        public static final String DAY = "day";
        public static final String TRACK = "track";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String LANGUAGE = "language";
        public static final String START_TIME_VALID = "start_time_valid";
        public static final String END_TIME_VALID = "end_time_valid";
        public static final String START_DATE = "start_date";
        /**
         * strftime('%s', ...) gives whole seconds since the Unix epoch for start_date, and
         * multiplying by 1000 turns that into milliseconds under the alias start_epoch. A
         * start_date one day after the epoch start gives 86400, then 86400000. An unparseable
         * start_date makes strftime return NULL, so start_epoch is NULL.
         */
        public static final String START_EPOCH = "(strftime('%s', start_date) * 1000) AS start_epoch";
        public static final String END_DATE = "end_date";
        /**
         * Applies the same seconds-to-milliseconds conversion to end_date and exposes it as
         * end_epoch.
         */
        public static final String END_EPOCH = "(strftime('%s', end_date) * 1000) AS end_epoch";
        public static final String X = "x";
        public static final String Y = "y";
        public static final String IMAGE_URI = "image_uri";
        public static final String POI_NAME = "poi_name";
        public static final String AREA_NAME = "area_name";
        public static final String AREA_LEGACYID = "area_legacyid";
        public static final String COMPANY_NAME = "company_name";
        public static final String FEE = "fee";
        public static final String SORT_TIME = "sort_time";
        public static final String SORT_START_DAY = "sort_startday";
        public static final String SORT_END_DAY = "sort_endday";
        public static final String URL = "url";
        public static final String LOCATION = "location";
        public static final String SPEAKERS = "speakers";
        public static final String SUB_TITLE = "sub_title";
        public static final String SEARCHTEXT = "searchtext";
        public static final String MD5CHECKSUM = "md5checksum";
        public static final String SPONSOR = "sponsor";
        public static final String CP = "micro_app";
        public static final String SIMULTANEOUS_TRANSLATION = "simultaneous_translation";

    }
}
