/*
 * Names the joboffers_ft table, its columns and the projection used to read its rows. ALIASES maps
 * the exposed key _id to the stored id column. AllCursor pairs a three-name projection with each
 * name's position in the result.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JobOfferFTSTable {
    public static final String TABLE_NAME = "joboffers_ft";
    public static final String PRIMARY_KEY = "_id";
    public static final Map<String, String> ALIASES = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                {
                    put(PRIMARY_KEY, "id");

                }
            });

    public interface Col {
        public static final String TITLE = "title";
        public static final String SEARCHTEXT = "searchtext";
        public static final String MD5CHECKSUM = "md5checksum";
    }

    public interface AllCursor {

        /**
         * The order must match IDX: _id at 0, title at 1, searchtext at 2.
         */
        public static final String[] COL = new String[]{
                PRIMARY_KEY,
                Col.TITLE,
                Col.SEARCHTEXT
        };

        public static final Map<String, Integer> IDX = Collections
                .unmodifiableMap(new HashMap<String, Integer>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(PRIMARY_KEY, 0);
                        put(Col.TITLE, 1);
                        put(Col.SEARCHTEXT, 2);

                    }
                });
    }
}
