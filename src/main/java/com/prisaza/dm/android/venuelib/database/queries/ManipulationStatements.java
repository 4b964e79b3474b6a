package com.prisaza.dm.android.venuelib.database.queries;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.StringUtil;

/**
 * Builds insert statements in which values are bound as parameters. Table and column names are
 * written into the SQL text exactly as given.
 */
public class ManipulationStatements extends VenueStatements
{

    /**
     * Inserts one single row into the database table tableName, with the column
     * identified by colName being set to the value colValue.
     */
    public static long insertOrReplace( ISQLiteDatabase db, String tableName, String colName, String colValue )
    {
        // Wraps the single name and value in one-element arrays so the shared insert path can be
        // used.
        final String[] colNames = new String[] { colName };
        final String[] colValues = new String[] { colValue };
        return insert( db, tableName, colNames, colValues, "INSERT OR REPLACE" );
    }

    /**
     * Inserts one single row into the database table tableName with columns being
     * replaced if there is already an entry with the same primary key.
     * 
     * @param alreadyEncodedColNames
     *            the column names
     * @param alreadyEncodedColValues
     *            the values of the columns
     */
    public static long insertOrReplace( ISQLiteDatabase db, String tableName, String[] alreadyEncodedColNames, String[] alreadyEncodedColValues )
    {
        return insert( db, tableName, alreadyEncodedColNames, alreadyEncodedColValues, "INSERT OR REPLACE" );
    }

    /**
     * Inserts one single row into the database table tableName, with columns being
     * ignored if there is already an entry with the same primary key.
     * 
     * @param alreadyEncodedColNames
     *            the column names
     * @param alreadyEncodedColValues
     *            the values of the columns
     */
    public static long insertOrIgnore( ISQLiteDatabase db, String tableName, String[] alreadyEncodedColNames, String[] alreadyEncodedColValues )
    {
        return insert( db, tableName, alreadyEncodedColNames, alreadyEncodedColValues, "INSERT OR IGNORE" );
    }

    public static long insertOrUpdate( ISQLiteDatabase db, String tableName, String[] alreadyEncodedColNames, String[] alreadyEncodedColValues )
    {
        return insert( db, tableName, alreadyEncodedColNames, alreadyEncodedColValues, "INSERT OR REPLACE" );
    }

    /**
     * Truncates the given table.
     */
    public static long truncate( ISQLiteDatabase db, String table )
    {
        // A null where clause and null arguments make this apply to every row of the table.
        return ManipulationStatements.executeDelete( db, table, null, null );
    }

    private static long insert( ISQLiteDatabase db, String tableName, String[] alreadyEncodedColNames, String[] alreadyEncodedColValues, String beginOfStatement )
    {
        // The placeholder count follows the values array, so names and values must have the same
        // length and the same order. beginOfStatement is inserted verbatim and decides the
        // conflict behaviour.
        String sql = beginOfStatement + " INTO " + tableName + " (" + StringUtil.arrayToString( alreadyEncodedColNames, "," ) + ") " + "VALUES ("
                + getQuestionMarks( alreadyEncodedColValues.length ) + ")";
        Logs.d( "UpdateBookmarkTask", sql );
        // The value from executeStatementWithBind is returned unchanged.
        return db.executeStatementWithBind( sql, alreadyEncodedColValues );
    }

}
