/*
 * Supplies query settings for the tours table. init makes name the sort and search column.
 * getSelection always returns an always-true condition, so inherited search text never narrows a
 * tour query. Parcelling adds no fields beyond the superclass state.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;

public class TourQueryHelper extends QueryHelper {

	public static final Parcelable.Creator<TourQueryHelper> CREATOR = new Parcelable.Creator<TourQueryHelper>() {

		public TourQueryHelper createFromParcel(Parcel in) {
			return new TourQueryHelper(in);
		}

		public TourQueryHelper[] newArray(int size) {
			return new TourQueryHelper[size];
		}
	};

	public TourQueryHelper() {
		super();
		init("tours");
	}

	@Override
	public String getSelection() {
		final StringBuilder sel = new StringBuilder(" 1 == 1");

		return sel.toString();
	}

	/**
	 * inits the default members
	 * 
	 * @param table
	 *            which table to use
	 */
	private void init(final String table) {
		this.sortAZ = table + ".name";
		this.sortDistance = table + ".name";
		this.searchColumnName = table + ".name";
	}

	protected TourQueryHelper(Parcel in) {
		// Reads only superclass state, matching writeToParcel, which writes nothing extra.
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
