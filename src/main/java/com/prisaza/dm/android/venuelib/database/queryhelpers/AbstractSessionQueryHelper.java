/*
 * Builds WHERE clauses for session lists. Both sort options order by sort_time then name, so
 * distance order gives the same result as A–Z. getSelection ANDs a name substring search with
 * hall, type and point filters.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

public abstract class AbstractSessionQueryHelper extends QueryHelper {

    public AbstractSessionQueryHelper() {
        sortAZ = "sessions.sort_time,sessions.name";
        sortDistance = "sessions.sort_time,sessions.name";
        searchColumnName = "sessions.name";
    }

    public AbstractSessionQueryHelper(Parcel in) {
        super(in);
    }

    @Override
    public String getSelection() {
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            where.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        String selection = getSelectionString(halls);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND area_name" + selection);
        }

        selection = getSelectionString(types);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND type_id" + selection);
        }

        // The pois selection is compared against the geo_id column.
        selection = getSelectionString(pois);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND geo_id" + selection);
        }

        return where.toString();
    }
}
