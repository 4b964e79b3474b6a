/*
 * Query helper for talk categories: its selection holds only an optional like-search on a label
 * column, and both A–Z and distance sorting order by that same column. The table defaults to
 * event_types and can be given to the second constructor. All state lives in superclass fields, so
 * parceling needs no extra data.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

public class TalkCategoriesQueryHelper extends QueryHelper {

    @Override
    public String getSelection() {
        // Starts from the always-true " 1 == 1" so the search clause can be joined with AND, and
        // with no search nothing is excluded.
        StringBuilder builder = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            // Substring match with quotes doubled, e.g. "a'b" becomes like '%a''b%'.
            builder.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");
        }

        return builder.toString();

    }

    public TalkCategoriesQueryHelper() {
        init("event_types");
    }

    public TalkCategoriesQueryHelper(String tableName){
        init(tableName);
    }

    /**
     * Every string uses the given table name as is, e.g. "topics" gives "topics.label".
     */
    private void init(String tabelname) {
        sortAZ = tabelname + ".label";
        sortDistance = tabelname + ".label";
        searchColumnName = tabelname + ".label";
    }

    protected TalkCategoriesQueryHelper(Parcel parcel) {
        // init is not needed here; the label-based strings are restored from the parcel.
        super(parcel);
    }

    public static final Creator<TalkCategoriesQueryHelper> CREATOR = new Creator<TalkCategoriesQueryHelper>() {

        @Override
        public TalkCategoriesQueryHelper createFromParcel(Parcel source) {
            return new TalkCategoriesQueryHelper(source);
        }

        @Override
        public TalkCategoriesQueryHelper[] newArray(int size) {
            return new TalkCategoriesQueryHelper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
