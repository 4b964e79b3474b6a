/*
 * Looks up single rows and copies them into domain objects. Each finder runs a query or raw SQL
 * through the inherited VenueStatements helpers, then passes the cursor to fillDomainObject. That
 * method copies the first row into the caller-supplied object and closes the cursor. Callers
 * create the empty object themselves and get the same instance back, whether or not a row was
 * found.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import android.database.Cursor;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.venuelib.model.DomainObject;

public class DomainQueries extends VenueStatements {

    public static Cursor findById(ISQLiteDatabase db, String tableName, String[] columnNames, long id) {

        // The id is bound as text against _id. The returned cursor is left open for the caller.
        String[] selectionArgs = {String.valueOf(id)};

        return query(db, tableName, columnNames, "_id = ?", selectionArgs, null);
    }

    public static <T extends DomainObject> T findDomainObjectById(ISQLiteDatabase db, String tableName,
                                                                  String[] columns, long id, T domainobject) {
        Cursor c = findById(db, tableName, columns, id);
        return fillDomainObject(domainobject, c);
    }

    public static <T extends DomainObject> T findDomainObject(ISQLiteDatabase db, String sql, T domainObject) {
        Cursor c = rawQuery(db, sql, null);
        return fillDomainObject(domainObject, c);
    }
    public static <T extends DomainObject> T findDomainObjectById(ISQLiteDatabase db, String sql, long id, T domainObject) {
        // sql must contain exactly one '?' placeholder, which receives the id as text.
        String[] selectionArgs = {String.valueOf(id)};
        Cursor c = rawQuery(db, sql, selectionArgs);
        return fillDomainObject(domainObject, c);
    }
    public static <T extends DomainObject> T findDomainObjectByName(ISQLiteDatabase db, String sql, String name, T domainObject) {
        // sql must contain exactly one '?' placeholder, which receives name unchanged.
        String[] selectionArgs = {name};
        Cursor c = rawQuery(db, sql, selectionArgs);
        return fillDomainObject(domainObject, c);
    }
    /**
     * Only the first row is read; extra rows are ignored. A null or empty cursor leaves the object
     * untouched, and any non-null cursor is closed, so it cannot be reused afterwards.
     */
    public static <T extends DomainObject> T fillDomainObject(T domainObject, Cursor c) {
        if (c != null) {
            if (c.moveToFirst()) {
                domainObject.setValuesFromCursor(c);
            }
            c.close();

        }
        return domainObject;
    }
}
