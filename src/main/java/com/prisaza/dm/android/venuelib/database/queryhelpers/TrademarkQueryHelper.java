/*
 * Supplies query settings for the trademarks full-text table. The constructor sets an A-Z sort
 * with localized collation and sets name as the search column. getSelection adds a LIKE clause on
 * that column when search text is present. No fields are parcelled beyond the superclass state.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class TrademarkQueryHelper extends QueryHelper {

	public static final Parcelable.Creator<TrademarkQueryHelper> CREATOR = new Parcelable.Creator<TrademarkQueryHelper>() {

		public TrademarkQueryHelper createFromParcel(Parcel in) {
			return new TrademarkQueryHelper(in);
		}

		public TrademarkQueryHelper[] newArray(int size) {
			return new TrademarkQueryHelper[size];
		}
	};

	public TrademarkQueryHelper() {
		super();
		this.sortAZ = "trademarks_ft.name COLLATE LOCALIZED ASC";
		this.searchColumnName = "trademarks_ft.name";
		this.filterViewId = R.id.filtersort_trademark;
	}

	@Override
	public String getSelection() {
		final StringBuilder sel = new StringBuilder(" 1 == 1");

		if (!TextUtils.isEmpty(this.search)) {
			// The search text passes through replaceSingleQuotes and sits between % wildcards, so
			// a match anywhere in the name qualifies; empty or null search leaves just ' 1 == 1'.
			sel.append(" AND " + this.searchColumnName + " like  '%" + replaceSingleQuotes(this.search) + "%' ");
		}

		return sel.toString();
	}

	protected TrademarkQueryHelper(Parcel in) {
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
