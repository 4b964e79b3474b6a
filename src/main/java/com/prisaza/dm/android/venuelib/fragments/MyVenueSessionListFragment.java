/*
 * Shows only bookmarked sessions by narrowing the parent session query to the ids the bookmark
 * component reports, and displays the current reminder setting above the list. createLoader
 * appends the bookmark filter to whatever selection the parent builds. setAdapter creates the
 * bookmark component and the EventListCursorAdapter that uses it, and quick-action clicks from
 * that component come back to onItemClick to reload. A row tap opens the session detail with the
 * loaded id list, the reminder text opens reminder settings, and add-more opens the full session
 * list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.StringHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.ReminderSettingFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.database.queryhelpers.MySessionQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueSessionListFragment extends SessionListFragment implements QuickAction.OnActionItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Used without null checks, so the layout from setLayoutId must contain both the reminder
		// text and the add-more view. Tapping the text starts the reminder settings activity
		// resolved by VenueApp.getTarget, with request code 0.
		TextView tv = (TextView)v.findViewById(R.id.content_reminder_setting);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = VenueApp.getTarget(mContext, ReminderSettingFragmentActivity.class.getSimpleName());
				startActivityForResultFragment(intent, 0);
			}
		});

		View addMoreView = v.findViewById(R.id.myvenue_addmore);
		addMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				args.putString("name_id", "Session");
				mListener.onVenueListItemSelected(UriEnum.SESSION_LIST, args);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored value of -1 means no reminder is set and shows the no-reminder text; any other
		// value is formatted by StringHelper.getSizeString. The value is read on every resume, so
		// a change made in the settings screen shows on return.
		int time = PropertyManager.getInstance().getInt("reminder_service_time");
		String resultString;
		if(time != -1){
			resultString = StringHelper.getSizeString(mContext, time);
		} else {
			resultString = getString(R.string.content_reminder_no_reminder);
		}
		// getView is non-null here because onCreateView has already returned by the time onResume
		// runs.
		TextView tv = (TextView)getView().findViewById(R.id.content_reminder_setting);
		tv.setText(resultString);
	}

	@Override
	public CursorLoader createLoader(int id, Bundle args) {
		// Reads the inherited bookmarkComponent, which setAdapter assigns, so createLoader relies
		// on setAdapter having run first. Ids are joined with " , ", so ids 3 and 8 give the
		// clause sessions._id IN (3 , 8).
		String legacyIds = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());
		String bookmarkSelection = "sessions._id"
				+ " IN (" + legacyIds + ")";

		CursorLoader cl = super.createLoader(id, args);
		String selection = cl.getSelection();
		// The bookmark clause is ANDed onto the parent's selection so existing filters still
		// apply. A parent selection of title LIKE ? becomes title LIKE ? AND (sessions._id IN (3 ,
		// 8)); with no parent selection the clause stands alone. The parent's selection arguments
		// are left unchanged.
		if (selection != null) {
			cl.setSelection(selection + " AND (" + bookmarkSelection + ")");
		} else {
			cl.setSelection(bookmarkSelection);
		} 
		return cl;
	}

	/**
	 * Set custom title for action bar
	 * 
	 * @return String
	 */
	@Override
	public String setTitleText() {
		String titleText;
		Bundle args = getArguments();
		if (args != null && args.containsKey("activityTitle")) {
			titleText = args.getString("activityTitle");
		} else {
			titleText = getString(R.string.myvenue_sessionlist_header_text);
		}
		return titleText;
	}

	@Override
	public int setLayoutId() {
		return R.layout.myvenue_eventlist;
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// Makes a new component on each setAdapter call and registers this fragment as its
		// quick-action listener before the adapter receives it.
		bookmarkComponent = new BookmarkComponent(mContext,
				5);
		bookmarkComponent.setExternalActionItemClickListener(this);

		EventListCursorAdapter cursorAdapter = new EventListCursorAdapter(
				mContext, null, EventListCursorAdapter.DEFAULT_FROM,
				bookmarkComponent);
		return cursorAdapter;
	}

	/**
	 * Handle onItemClick in action item
	 * 
	 * @param source QuickAction
	 * @param pos int
	 * @param actionId int
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Action id 1 reloads LOADER_ALL with the fragment arguments, which runs createLoader
		// again and so reads the bookmark ids afresh.
		if (actionId == 1) {
			getLoaderManager().restartLoader(LOADER_ALL,
					getArguments(), this);
		}
	}

	@Override
	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		Bundle innerArguments = new Bundle();
		innerArguments.putLong("argument_id", id);
		// Passes the loaded id list and the tapped position so the session detail can page through
		// the same results.
		innerArguments.putLongArray("argument_idList", idList);
		innerArguments.putInt("argument_position", position);
		innerArguments.putString("name_id", getNameIdExtra());

		mListener.onVenueListItemSelected(UriEnum.MY_SESSION_DETAIL, innerArguments);
	}

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new MySessionQueryHelper();
	}
}
