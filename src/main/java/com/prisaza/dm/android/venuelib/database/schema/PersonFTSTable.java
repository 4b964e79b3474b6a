/*
 * Names the persons_ft table and its columns, and describes the row layout of a cursor over it.
 * AllCursor pairs a projection with a lookup map, so a query that projects COL can have each value
 * read by column name through IDX.
 */
package com.prisaza.dm.android.venuelib.database.schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PersonFTSTable {
    public final static String TABLE_NAME = "persons_ft";
    public final static String PRIMARY_KEY = "_id";

    public interface Col {
        public final static String SEARCH_TEXT = "searchtext";
        public final static String FIRSTNAME = "firstname";
        public final static String LASTNAME = "lastname";
        public final static String COMPANY = "company";
        public final static String MD5CHECKSUM = "md5checksum";
        public final static String POSITION = "position";
        public final static String IMAGE_URI = "image_uri";
    }

    public interface AllCursor {
        public final static Map<String, Integer> IDX = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = 1L;

            {
                // Positions follow the order of COL, so reordering one without the other makes
                // readers fetch the wrong column; position sits at 3 and company at 4.
                put(PRIMARY_KEY, Integer.valueOf(0));
                put(Col.FIRSTNAME, Integer.valueOf(1));
                put(Col.LASTNAME, Integer.valueOf(2));
                put(Col.POSITION, Integer.valueOf(3));
                put(Col.COMPANY, Integer.valueOf(4));
            }
        });
        public final static String[] COL = {PRIMARY_KEY,
                Col.FIRSTNAME, Col.LASTNAME, Col.POSITION, Col.COMPANY};
    }
}
