/*
 * Defines the mytourpoint table: its create and drop statements, the type values that tell which
 * table a row's objectid points into, and FROM-clause joins that resolve those ids. Each row
 * carries a my_tour_id, an objectid and a position, so one tour is a set of rows sharing
 * my_tour_id.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public class MyTourPointTable {
    public final static String TABLE_NAME = "mytourpoint";
    public final static String PRIMARY_KEY = "_id";
    /**
     * AUTOINCREMENT makes SQLite hand out increasing _id values that are not reused after deletes;
     * type is TEXT and is matched against the TYPE_NAME_ values below.
     */
    public final static String CREATE_TABLE_STATEMENT =
            "CREATE TABLE " + MyTourPointTable.TABLE_NAME + " ("
                    + MyTourPointTable.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MyTourPointTable.Col.TYPE + " TEXT,"
                    + MyTourPointTable.Col.MY_TOUR_ID + " INTEGER,"
                    + MyTourPointTable.Col.OBJECT_ID + " INTEGER,"
                    + MyTourPointTable.Col.POSITION + " INTEGER"
                    + ");";
    public final static String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS " + MyTourPointTable.TABLE_NAME + ";";

    public final static String TYPE_NAME_EXHIBITOR = "exhibitor";
    public final static String TYPE_NAME_PRODUCT = "product";
    public final static String TYPE_NAME_TALK = "talk";
    public final static String TYPE_NAME_EVENT = "event";

    /**
     * Both joins filter on type as well as the id, since an objectid value can name a row in more
     * than one table; JOIN_EXHIBITOR expands to "mytourpoint JOIN exhibitors ON
     * (objectid=exhibitors._id AND type = 'exhibitor')".
     */
    public final static String JOIN_EXHIBITOR = TABLE_NAME + " JOIN exhibitors ON (" + Col.OBJECT_ID + "=exhibitors._id AND " + Col.TYPE + " = '" + TYPE_NAME_EXHIBITOR + "')";
    public final static String JOIN_EVENT = TABLE_NAME + " JOIN events ON (" + Col.OBJECT_ID + "=events._id AND " + Col.TYPE + " = '" + TYPE_NAME_EVENT + "')";

    public interface Col {
        public final static String TYPE = "type";
        public final static String MY_TOUR_ID = "my_tour_id";
        public final static String OBJECT_ID = "objectid";
        public final static String POSITION = "position";
    }

    public final static String MAX_POSITION = "max_position";

    public final static String JOINED_NAME = "name";
    public final static String JOINED_X = "x";
    public final static String JOINED_Y = "y";
    public final static String JOINED_FLOOR = "floor";
    public final static String JOINED_AREA_NAME = "area_name";

    public static void main(String[] args) {
        System.out.printf(JOIN_EXHIBITOR);
    }
}
