/*
 * Defines the mytour table, which holds a name and description per tour under an autoincrement
 * _id, with matching create and drop statements.
 */
package com.prisaza.dm.android.venuelib.database.schema;

public class MyTourTable {
    public final static String TABLE_NAME = "mytour";
    public final static String PRIMARY_KEY = "_id";
    public final static String CREATE_TABLE_STATEMENT =
            "CREATE TABLE " + MyTourTable.TABLE_NAME + " ("
                    + MyTourTable.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MyTourTable.Col.NAME + " TEXT,"
                    + MyTourTable.Col.DESCRIPTION + " TEXT"
                    + ");";
    /**
     * IF EXISTS lets the drop run without error when the table was never created.
     */
    public final static String DROP_TABLE_STATEMENT = "DROP TABLE IF EXISTS " + MyTourTable.TABLE_NAME + ";";

    public interface Col {
        public final static String NAME = "name";
        public final static String DESCRIPTION = "description";
    }
}
