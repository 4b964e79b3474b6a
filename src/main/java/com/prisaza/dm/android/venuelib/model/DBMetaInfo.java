/*
 * Holds the database's name, schema version, numeric version, flag and language, read from a
 * cursor through DBMetaInfoTable.DomainObjectCursor.IDX.
 */
package com.prisaza.dm.android.venuelib.model;

import android.database.Cursor;

import com.prisaza.dm.android.venuelib.database.schema.DBMetaInfoTable;

public class DBMetaInfo extends DomainObject {
	public String mDBName;
	public String mDBSchemaVersion;
	public int mDBVersion;
	public String mFlag;
	public String mLanguage;
	
    @Override
    public void setValuesFromCursor(Cursor cursor) {
	    mDBName = cursor.getString(DBMetaInfoTable.DomainObjectCursor.IDX.get("dbname"));
	    mDBSchemaVersion = cursor.getString(DBMetaInfoTable.DomainObjectCursor.IDX.get("dbschemaversion"));
	    mDBVersion = cursor.getInt(DBMetaInfoTable.DomainObjectCursor.IDX.get("dbversion"));
	    mFlag = cursor.getString(DBMetaInfoTable.DomainObjectCursor.IDX.get("flag"));
	    mLanguage = cursor.getString(DBMetaInfoTable.DomainObjectCursor.IDX.get("language"));
    }
    
    @Override
    public String toString() {
    
    	// The debug string leaves out mFlag.
    	return "dbName:" + mDBName + "-dbSchemaVersion:" + mDBSchemaVersion + "-mDBVersion:" + mDBVersion + "-language:" + mLanguage;
    }
}
