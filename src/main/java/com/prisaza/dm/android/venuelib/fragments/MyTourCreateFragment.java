/*
 * Lets the user name a new tour, stores it through the tour content provider, and then opens the
 * tour's detail screen and the activity for choosing its contents. Tapping done with a non-empty
 * title inserts the tour, replaces this screen with the detail screen for the new id, and starts
 * MyTourChoosingListActivity with that id and name. Pressing back with a non-empty title also
 * inserts a tour before the normal back handling.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.MyTourChoosingListActivity;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyTourCreateFragment extends BaseContentFragment {
	
	public static final String CREATE_NEW = "create_new";
	
	private View mContentView;
	
	private EditText title;
	private TextView doneButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.content_mytourcreate, container,
				false);
		
		initViews(mContentView);
		
		return mContentView;
	}
	
	protected void initViews(View v) {
		title = (EditText) v.findViewById(R.id.my_tout_create_title_edittext);
		doneButton = (TextView) v.findViewById(R.id.my_tout_create_submit_button);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty title the button does nothing.
				if( TextUtils.isEmpty(title.getText()) == false) {
					long id = MyTourCreateFragment.this.insertTour(title.getText().toString(), "");
					
					// The detail screen gets a one-element id list, so the new tour is at position
					// 0 and there are no other tours to page through.
					long[] idList = new long[] { id };
					
					Bundle bundle = new Bundle();
					bundle.putLong("argument_id", id);
					bundle.putLongArray("argument_idList", idList);
					bundle.putInt("argument_position", 0);
					bundle.putString("name_id",
							MyTourCreateFragment.this.getNameIdExtra());

					// The latest transaction is removed before the detail screen opens, so going
					// back from the detail screen does not return to this form.
					MyTourCreateFragment.this.getBaseFragmentActivity().removeTheLatestTransaction();
					MyTourCreateFragment.this.mListener.onVenueListItemSelected(UriEnum.MY_TOUR_DETAIL, bundle);
					
					Intent intent = new Intent(MyTourCreateFragment.this.getBaseFragmentActivity(), MyTourChoosingListActivity.class);
					Bundle bundlePick = new Bundle();
					bundlePick.putLong("my_tour_id", id);
					bundlePick.putString("my_tour_name", title.getText().toString());
					intent.putExtras(bundlePick);
					
					MyTourCreateFragment.this.getBaseFragmentActivity().startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		if(TextUtils.isEmpty(title.getText()) == false) {
			this.insertTour(title.getText().toString(), "");
		}
		return super.onBackPressed();
	}
	
	private long insertTour(String title, String description) {
		ContentValues myTourValues = getContentValues(title, description);

		Uri insertUri = mContext.getContentResolver().insert(
				Uri.withAppendedPath(
						MyTourContentProvider.getCONTENT_URI(),
						"insert_tour"),
				myTourValues);
		// the id of the new tour is the last path segment of the returned uri
		return Long.valueOf(insertUri.getPathSegments().get(insertUri.getPathSegments().size() - 1));
	}
	
	private ContentValues getContentValues(String title, String description) {
		ContentValues myTourValues = new ContentValues();
		// Both callers pass an empty description, so only the name carries data.
		myTourValues.put("name", title);
		myTourValues.put("description", description);

		return myTourValues;
	}

	@Override
	public String setTitleText() {
		return null;
	}

	@Override
	protected boolean isNeedShowNavigation() {
		boolean result = true;

		if (getArguments() != null) {
			// Each flag defaults to true when there are no arguments or the key is absent.
			result = getArguments().getBoolean(
					"is_need_show_details_info", true);
		}
		return result;
	}

	@Override
	protected boolean isMyVenueNeed() {
		boolean result = true;

		if (getArguments() != null) {
			result = getArguments().getBoolean(
					"is_need_show_my_venue", true);
		}

		return result;
	}
}
