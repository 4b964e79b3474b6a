/*
 * Carries one feed entry's four text fields, any of which may be null, and can travel in a Parcel
 * between Android components.
 */
package com.prisaza.dm.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feed entry.
 */
public class RSSItem implements Parcelable {

	private String title;
	private String link;
	private String description;
	private String date;

	public RSSItem(String title, String link, String description, String date) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order title, link, description, date must match the read order in
		// createFromParcel, or the fields come back swapped.
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(description);
		dest.writeString(date);
	}

	public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() {
		public RSSItem createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the four reads run in the same order
			// as the writes and land in the constructor's matching slots.
			return new RSSItem(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public RSSItem[] newArray(int size) {
			return new RSSItem[size];
		}
	};
}
