/*
 * Names the joboffers_jobcategories link table between job offers and job categories; queries in
 * JobOfferTable reuse its column names. It also holds a counting fragment that takes one category
 * id argument, and a map of column positions.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobOffersJobCategoriesTable {
    public static final String TABLE_NAME = "joboffers_jobcategories";
    public static final String PRIMARY_KEY = "_id";
    /**
     * Maps the exposed key _id to job_offer_id.
     */
    public static final Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                {
                    put(PRIMARY_KEY, Col.JOB_OFFER_ID);
                }
            });

    public interface Col {
        public static final String JOB_OFFER_ID = "job_offer_id";
        public static final String JOB_CATEGORY_ID = "job_category_id";
        public static final String MD5CHECKSUM = "md5checksum";
    }

    public interface DomainObjectCursor {
        /**
         * Counts rows whose job_category_id equals the bound argument. COUNT over a column skips
         * NULL values and yields 0 when nothing matches. The result is named NumberOfJobs, which
         * has no entry in IDX. The string starts at the COUNT expression.
         */
        public static final String QUERY_COUNT_JOBS_BY_CATEGORY_ID = "COUNT (" + TABLE_NAME + "." + Col.JOB_OFFER_ID + ") AS NumberOfJobs FROM " + TABLE_NAME
                + " WHERE " + TABLE_NAME + "." + Col.JOB_CATEGORY_ID + " = ? ";

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.JOB_OFFER_ID, 1);
                        put(Col.JOB_CATEGORY_ID, 2);
                        put(Col.MD5CHECKSUM, 3);
                    }
                });
    }
}
