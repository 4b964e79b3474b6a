/*
 * Builds the SQL WHERE clause and ORDER BY strings for exhibitor lists, reading from the
 * exhibitors_ft full-text table alongside exhibitors. The constructor fills the sort strings once.
 * getSort and getSortStrategy switch to full-text ranking order whenever isRankedSearch holds, and
 * otherwise defer to the superclass. getSelection turns the inherited filter state (search text,
 * custom filter, halls, countries, states, ihks, location) into conditions joined by AND.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;

public abstract class AbstractExhibitorQueryHelper extends QueryHelper {

    @Override
    public String getSort() {
        return (isRankedSearch())?sortRanking:super.getSort();
    }

    @Override
    public SORT getSortStrategy() {
        return (isRankedSearch())?SORT.SORT_RANKING:super.getSortStrategy();
    }

    public AbstractExhibitorQueryHelper() {
        // getSortAZ is called during construction, so an override runs before the subclass's own
        // fields are initialized and must not depend on them.
        sortAZ = getSortAZ();
        sortDistance = "exhibitors_ft.area_name ASC , " +sortAZ;
        searchColumnName = "exhibitors_ft.searchtext";
        sortWeight = ContentAdapter.getCustomSortStringWeights("exhibitors_ft");
        // sortWeight is spliced in right after offsets(exhibitors_ft), so it supplies any extra
        // arguments to the ranking function. Rows order by that rank descending, then by name.
        sortRanking = "hdm_do_ranking(matchinfo(exhibitors_ft, 'pcxnals')"
                + ", offsets(exhibitors_ft)" +sortWeight+ ")  DESC, exhibitors_ft.name ASC";
    }

    protected String getSortAZ(){
        return "exhibitors_ft.name COLLATE LOCALIZED ASC";
    }

    public AbstractExhibitorQueryHelper(Parcel in) {
        // Only super(in) runs here, not the no-arg constructor, so the sort strings built there
        // are not rebuilt on this path.
        super(in);
    }

    @Override
    public String getSelection() {
        // Seeding with an always-true term lets every filter prepend " AND" without checking
        // whether it is first. With no filters set, the clause matches all rows.
        StringBuilder where = new StringBuilder(" 1 == 1");

        if (!TextUtils.isEmpty(search)) {
            // When ranking is available, the search becomes a full-text prefix match: "abc" gives
            // MATCH '(abc*)'. Otherwise it is a substring LIKE on searchtext.
            if(CommonApp.isRankingAvailable()){
                where.append(" AND exhibitors_ft MATCH  '(" + replaceSingleQuotes(search) + "*)' ");
            }else{
                where.append(" AND " + searchColumnName + " like  '%" + replaceSingleQuotes(search) + "%' ");
            }
        }

        if (!TextUtils.isEmpty(customFilter)) {
            where.append(" AND " + customFilter + " ");
        }

        String selection = getSelectionString(halls);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND exhibitors_ft.area_name" + selection);
        }

        selection = getSelectionString(countries);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND exhibitors_ft.country" + selection);
        }

        selection = getSelectionString(states);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND exhibitors_ft.state" + selection);
        }

        selection = getSelectionString(ihks);
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND exhibitors.ihkname" + selection);
        }

        // Restricts rows to the x/y area from getLocationSelection and also requires the floor to
        // equal z.
        if (isValidLocation()) {
            where.append(" AND " + getLocationSelection("exhibitors", "x", "y") + " ");
            where.append(" AND exhibitors.floor = '" + z + "' ");
        }

        return where.toString();
    }

}
