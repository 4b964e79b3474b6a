/*
 * Builds the query for a list of session categories, filtered only by search text matching the
 * label column. Both constructors point the A–Z sort, the distance sort and the search column at
 * the label column of one table, by default event_types. Nothing is added to the parcel beyond the
 * superclass fields, which already hold these strings.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

public class SessionCategoriesQueryHelper extends QueryHelper {

    @Override
    public String getSelection() {
        // " 1 == 1" is always true, so every later condition can start with AND, and with no
        // search the query matches every row.
        StringBuilder builder = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            // E.g. search "it's" with the default table gives " AND event_types.label like
            // '%it''s%' ".
            builder.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        return builder.toString();

    }

    public SessionCategoriesQueryHelper() {
        init("event_types");
    }

    public SessionCategoriesQueryHelper(String tableName){
        init(tableName);
    }

    /**
     * Both sorts use the bare column, so no direction or collation is given.
     */
    private void init(String tabelname) {
        sortAZ = tabelname + ".label";
        sortDistance = tabelname + ".label";
        searchColumnName = tabelname + ".label";
    }

    protected SessionCategoriesQueryHelper(Parcel parcel) {
        // Sort strings and search column come back from the parcel, so init is not rerun.
        super(parcel);
    }

    public static final Creator<SessionCategoriesQueryHelper> CREATOR = new Creator<SessionCategoriesQueryHelper>() {

        @Override
        public SessionCategoriesQueryHelper createFromParcel(Parcel source) {
            return new SessionCategoriesQueryHelper(source);
        }

        @Override
        public SessionCategoriesQueryHelper[] newArray(int size) {
            return new SessionCategoriesQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
