/*
 * Names the joboffers_persons table and holds one query that reads its rows for a single job offer
 * id. The key constant is the job_offer_id column itself rather than a separate _id. As a result,
 * the key, the alias entry and the query filter all refer to that one column.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobOffersPersonsTable {
    public static final String TABLE_NAME = "joboffers_persons";
    /**
     * Initialized from the nested Col interface; this reference works because Col.JOB_OFFER_ID is
     * a compile-time constant.
     */
    public static final String PRIMARY_KEY = Col.JOB_OFFER_ID;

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
         * Binds one argument, the job offer id. Because PRIMARY_KEY is job_offer_id, the first two
         * selected columns are the same column, first under the alias job_offer_id and then
         * unaliased, followed by job_category_id and md5checksum.
         */
        public static final String QUERY = "SELECT "
                + JobOffersPersonsTable.TABLE_NAME + "." + PRIMARY_KEY + " AS " + PRIMARY_KEY + ","
                + JobOffersPersonsTable.TABLE_NAME + "." + Col.JOB_OFFER_ID + ","
                + JobOffersPersonsTable.TABLE_NAME + "." + Col.JOB_CATEGORY_ID + ","
                + JobOffersPersonsTable.TABLE_NAME + "." + Col.MD5CHECKSUM

                + " FROM " + JobOffersPersonsTable.TABLE_NAME
                + " WHERE " + JobOffersPersonsTable.TABLE_NAME + "." + JobOffersPersonsTable.Col.JOB_OFFER_ID + " = ?";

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
