/*
 * Reads and updates database metadata. getDBMetaInfo fills a DBMetaInfo from the first dbmetainfo
 * row, and setLocalVersion writes a new dbversion to the row whose dbname matches.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.content.ContentValues;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.model.DBMetaInfo;

public class DBMetaInfoQueries {

    public static DBMetaInfo getDBMetaInfo(ISQLiteDatabase db) {
        // If the table has no rows, the new DBMetaInfo comes back unfilled rather than null.
        return DomainQueries.findDomainObject(db, "SELECT dbname,dbschemaversion,dbversion,flag,language FROM dbmetainfo",
                new DBMetaInfo());
    }

    public static boolean setLocalVersion(ISQLiteDatabase db, String dbName, int dbVersion) {
        boolean successfull = true;

        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("dbversion", dbVersion);

        int rowsAffected = ManipulationStatements.executeUpdate(db,
                "dbmetainfo",
                valuesToUpdate,
                "dbname=?",
                new String[]{dbName});

        // Success means exactly one row changed. Zero matches, or several rows sharing a dbname,
        // are logged and reported as false.
        if (rowsAffected != 1) {
            Logs.e(DBMetaInfoQueries.class.getName(), "problem updating meta info + rows affected:" + rowsAffected);
            successfull = false;
        }

        return successfull;
    }
}
