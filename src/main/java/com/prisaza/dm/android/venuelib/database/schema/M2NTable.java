/*
 * Holds the table and column names of the m2n table as string constants; rows carry a gleft_id and
 * gright_id, a class column for each side, and a type id and name.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public class M2NTable {
    public final static String TABLE_NAME = "m2n";
    public final static String PRIMARY_KEY = "_id";

    public interface Col {
        public final static String GLEFT_ID = "gleft_id";
        public final static String GRIGHT_ID = "gright_id";
        public final static String LEFTCLASS = "leftclass";
        public final static String RIGHTCLASS = "rightclass";
        public final static String GTYPE_ID = "gtype_id";
        public final static String TYPE_NAME = "type_name";
    }
}
