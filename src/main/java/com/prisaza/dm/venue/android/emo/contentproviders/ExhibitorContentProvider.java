/*
 * Serves exhibitor lists from the exhibitors_ft table joined to exhibitors on id, with columns
 * taken from both tables. getForList builds the query from getProjectionForList plus the caller's
 * selection, arguments and sort. A missing sort, or a sort by full-text name, is replaced by
 * short-name order.
 */
package com.prisaza.dm.venue.android.emo.contentproviders;

import android.database.Cursor;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.queries.VenueSQLiteQueryBuilder;

/**
 * Content provider used to access exhibitors (implemented by selecting data
 * from the exhibitors_ft table)
 */
public class ExhibitorContentProvider extends com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider {

    @Override
    protected Cursor getForList(String selection, String[] selectionArgs, String sort) {

        VenueSQLiteQueryBuilder qb = new VenueSQLiteQueryBuilder();
        String tables = "exhibitors_ft INNER JOIN exhibitors ON (exhibitors_ft.id = exhibitors.id)";
        qb.setTables(tables);

        String[] projection = getProjectionForList();

        // default to sort order by short name, if there is none
        if ((sort == null) || "exhibitors_ft.name COLLATE LOCALIZED ASC".equals(sort)) {
            sort = "short_name COLLATE LOCALIZED ASC";
        }

        Logs.v(getClass().getSimpleName(), "Uri matched! you are looking for an exhibitor list!");

        return qb.query(contentDB, projection, selection, selectionArgs, null, null, sort);
    }

    @Override
    protected String[] getProjectionForList() {
        // Each column is aliased so callers see plain names whichever table it comes from; _id
        // carries the exhibitor id, as Android cursor adapters expect.
        return (new String[]{
                "exhibitors_ft.id AS _id",
                "exhibitors.name AS name",
                "exhibitors.short_name AS short_name",
                "exhibitors_ft.area_name AS area_name",
                "exhibitors_ft.poi_name AS poi_name",
                "exhibitors_ft.legacyid AS legacyid",
                "exhibitors_ft.area_legacyid AS area_legacyid",
                "exhibitors_ft.main_booth AS main_booth",
                "exhibitors.booth_prio AS booth_prio",
                "exhibitors_ft.logo AS logo"
        });
    }

}
