/*
 * Builds the SQL WHERE condition and sort settings for talk listings, and carries them across
 * Android parcels. A constructor binds the helper to a table through init, which sets the sort and
 * search columns. The setters then store the track, location and language filters. getSelection
 * turns these, plus the inherited search, hall and type filters, into one condition string.
 * writeToParcel and the Parcel constructor must handle the three extra fields in the same order,
 * after the superclass state.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prisaza.dm.android.venuelib.R;

public class TalkQueryHelper extends QueryHelper {

	/**
	 * Rebuilds helpers through the Parcel constructor, so the fields come back only in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<TalkQueryHelper> CREATOR = new Parcelable.Creator<TalkQueryHelper>() {

		public TalkQueryHelper createFromParcel(Parcel in) {
			return new TalkQueryHelper(in);
		}

		public TalkQueryHelper[] newArray(int size) {
			return new TalkQueryHelper[size];
		}
	};

	protected String track;
	/**
	 * Both filter arrays start empty, and their setters turn null into an empty array, so
	 * getSelection hands them on without a null check.
	 */
	protected String[] locations = new String[] {};
	protected String[] languages = new String[] {};

	public TalkQueryHelper() {
		super();
		init("talks");
	}

	/**
	 * Reads track, then locations, then languages, matching writeToParcel; swapping any two reads
	 * would put data into the wrong field.
	 */
	protected TalkQueryHelper(Parcel in) {
		super(in);
		this.track = in.readString();
		this.locations = in.createStringArray();
		this.languages = in.createStringArray();
	}

	/**
	 * @param tableName
	 *            to bind this QueryHelper to a specific table
	 */
	public TalkQueryHelper(final String tableName) {
		super();
		init(tableName);
	}

	@Override
	public String getSelection() {

		// Starting with an always-true term lets each filter be appended as an AND clause without
		// tracking whether one came first; with no filters the result is just ' 1==1 '.
		final StringBuilder sel = new StringBuilder(" 1==1 ");

		if (!TextUtils.isEmpty(search)) {

			// The search text passes through replaceSingleQuotes and is wrapped in % wildcards, so
			// the LIKE matches it anywhere in the name column set by init.
			sel.append(" AND " + searchColumnName + " like '%" + replaceSingleQuotes(search) + "%' ");

		}
		if (!TextUtils.isEmpty(track)) {
			// This clause names the talks table directly, whatever table the constructor received.
			sel.append(" AND talks.track = '" + replaceSingleQuotes(track) + "' ");
		}

		// getSelectionString supplies the part that follows the column name; an empty result adds
		// no condition, and the same pattern repeats for types, languages and locations.
		String selection = getSelectionString(halls);
		if (!TextUtils.isEmpty(selection)) {
			selection = "area_name" + selection;
			sel.append(" AND " + selection);
		}

		selection = getSelectionString(types);
		if (!TextUtils.isEmpty(selection)) {
			selection = "type_id" + selection;
			sel.append(" AND " + selection);
		}

		selection = getSelectionString(languages);
		if (!TextUtils.isEmpty(selection)) {
			selection = "language" + selection;
			sel.append(" AND " + selection);
		}

		selection = getSelectionString(locations);
		if (!TextUtils.isEmpty(selection)) {
			selection = "location" + selection;
			sel.append(" AND " + selection);
		}

		return sel.toString();
	}

	public QueryHelper setLocations(final String[] _locations) {
		this.locations = _locations;

		if (this.locations == null) {
			this.locations = new String[] {};
		}

		return this;
	}

	public String[] getLocations() {
		return this.locations;
	}

	public QueryHelper setLanguages(final String[] _countries) {
		this.languages = _countries;

		if (this.languages == null) {
			this.languages = new String[] {};
		}

		return this;
	}

	public String[] getLanguages() {
		return this.languages;
	}

	public QueryHelper setTrack(final String _track) {
		this.track = _track;
		return this;
	}

	/**
	 * inits the default members
	 * 
	 * @param table
	 *            which table to use
	 */
	private void init(final String table) {
		// Both sort keys use sort_time, so the A-Z and distance orders are the same for talks.
		this.sortAZ = table + ".sort_time";
		this.sortDistance = table + ".sort_time";
		this.searchColumnName = table + ".name";
		this.filterViewId = R.id.filtersort_talks;
	}

	@Override
	public boolean isSelected() {
		// track is not checked here, so a helper whose only filter is a track reports whatever the
		// superclass reports.
		return super.isSelected() || (this.locations != null && this.locations.length > 0)
				|| (this.languages != null && this.languages.length > 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.track);
		dest.writeStringArray(this.locations);
		dest.writeStringArray(this.languages);
	}
}
