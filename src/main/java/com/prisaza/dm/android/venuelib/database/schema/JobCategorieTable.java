/*
 * Names the jobcategories table and provides one query that lists every category ordered by
 * hierarchy. The stored key column is id; ALIASES records that _id maps to it, and the query
 * renames id to _id so readers see the key under that name. IDX gives each column's position in
 * that query's result.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobCategorieTable {
    public static final String TABLE_NAME = "jobcategories";
    public static final String PRIMARY_KEY = "_id";
    /**
     * Maps the exposed key name _id to the stored column id; the map is wrapped as unmodifiable.
     */
    public static final Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                {
                    put(PRIMARY_KEY, "id");

                }
            });

    public interface Col {
        public static final String LABEL = "label";
        public static final String HIERARCHY = "hierarchy";
        public static final String MD5CHECKSUM = "md5checksum";
        public static final String JOB_OFFER_COUNT = "job_offer_count";

    }

    public interface DomainObjectCursor {
        /**
         * Takes no arguments and returns five columns in the order _id, label, hierarchy,
         * job_offer_count, md5checksum, matching IDX positions 0 to 4.
         */
        public static final String QUERY_ALL_CATEGORIES = "SELECT "
                + TABLE_NAME + ".id AS _id,"
                + TABLE_NAME + "." + Col.LABEL + ","
                + TABLE_NAME + "." + Col.HIERARCHY + ","
                + TABLE_NAME + "." + Col.JOB_OFFER_COUNT + ","
                + TABLE_NAME + "." + Col.MD5CHECKSUM
                + " FROM " + TABLE_NAME
                + " ORDER BY " + TABLE_NAME + "." + Col.HIERARCHY;

        public static final String[] COL = new String[]{
                PRIMARY_KEY,
                Col.LABEL,
                Col.HIERARCHY,
                Col.JOB_OFFER_COUNT
        };

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.LABEL, 1);
                        put(Col.HIERARCHY, 2);
                        put(Col.JOB_OFFER_COUNT, 3);
                        put(Col.MD5CHECKSUM, 4);

                    }
                });
    }
}
