/*
 * Shows one RSS entry taken from the fragment arguments, with actions to open its link in an
 * in-app web view and to share it. onCreate reads the item before onCreateView fills the four text
 * views, so the views stay empty when no RSSItem was given.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.rss.RSSItem;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class RSSDetailFragment extends BaseContentFragment {

	/**
	 * Argument key under which the caller must store the RSSItem.
	 */
	public static String EXTRA_RSS_ITEM ="EXTRA_RSS_ITEM";

	protected TextView textDate;
	protected TextView textTitle;
	protected TextView textDescription;
	protected TextView textLink;

	protected RSSItem mItem;


	public RSSDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.content_rss_detail, container, false);

		textDate = (TextView) v.findViewById(R.id.rss_entry_date);
		textTitle = (TextView) v.findViewById(R.id.rss_entry_headline);
		textDescription = (TextView) v.findViewById(R.id.rss_entry_text);
		textLink = (TextView) v.findViewById(R.id.rss_entry_link);

		// Text is set only when an item was supplied, but the listeners below are still attached
		// and check for the item themselves.
		if (mItem != null){
			textDate.setText(mItem.getDate());
			textTitle.setText(mItem.getTitle());
			textDescription.setText(mItem.getDescription());
			textLink.setText(mItem.getLink());
		}

		textLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the entry's link through the listener's generic web view, with the entry
				// title as the screen title.
				if (mItem == null) {
					return;
				}
				Bundle b = new Bundle();
				b.putString("WEB_URL", mItem.getLink());
				b.putString("activityTitle", mItem.getTitle());
				mListener.onVenueListItemSelected(UriEnum.GENERIC_WEB_VIEW, b);
			}
		});

		v.findViewById(R.id.content_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( mItem != null ) {
					// Shares the entry as plain text, with the title as subject and the link as
					// body.
					final Intent theShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					theShareIntent.setType("text/plain");
					theShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					theShareIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT, 
							mItem.getTitle());
					theShareIntent.putExtra(
							android.content.Intent.EXTRA_TEXT, 
							mItem.getLink());
					startActivity(theShareIntent);
				}
			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws if the fragment has no arguments at all. A missing value or one of another type
		// leaves mItem null.
		Parcelable p = getArguments().getParcelable(EXTRA_RSS_ITEM);
		if (p != null && p instanceof RSSItem){
			this.mItem = (RSSItem) p;
		}
	}

	@Override
	public String setTitleText() {
		// With no item, the title is an empty string rather than null.
		return (mItem != null ? mItem.getTitle() : "");
	}
}
