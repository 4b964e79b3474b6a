/*
 * Shows only bookmarked talks together with the current reminder setting, built on
 * TalkListFragment. setAdapter creates the bookmark component and a TalkListCursorAdapter around
 * it, and createLoader later narrows the parent query to that component's ids. Quick-action clicks
 * return through onItemClick to reload. A row tap opens the talk detail with the loaded id list
 * and position, the reminder text opens reminder settings, and add-more opens the full talk list.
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
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.TalkListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueTalkListFragment extends TalkListFragment implements QuickAction.OnActionItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);


		// Used without null checks, so the event-list layout must contain both the reminder text
		// and the add-more view. The reminder tap starts the settings activity with request code
		// 0.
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
				args.putString("name_id", "Talk");
				mListener.onVenueListItemSelected(UriEnum.TALK_LIST, args);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a value changed in the settings screen appears on return.
		// Values other than -1 are formatted by StringHelper.getSizeString.
		int time = PropertyManager.getInstance().getInt("reminder_service_time");
		// -1 means no reminder time is set
		String resultString;
		if(time != -1){
		 resultString = StringHelper.getSizeString(mContext, time);
		} else {
			resultString = getString(R.string.content_reminder_no_reminder);
		}
		TextView tv = (TextView)getView().findViewById(R.id.content_reminder_setting);
		tv.setText(resultString);
	}

	@Override
	public CursorLoader createLoader(int id, Bundle args) {
		// Reads the inherited bookmarkComponent, which setAdapter assigns, so this needs
		// setAdapter to have run. Ids are joined with " , ", so ids 2 and 6 give talks._id IN (2 ,
		// 6).
		String legacyIds = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());

		String bookmarkSelection = "talks._id" + " IN " +
								   "(" + legacyIds + ")";

		CursorLoader cl = super.createLoader(id, args);
		String selection = cl.getSelection();
		// The clause is ANDed onto the parent's selection so its filters still hold, or used alone
		// when there is none.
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
			titleText = getString(R.string.myvenue_talklist_header_text);
		}
		return titleText;
	}

	@Override
	public int setLayoutId() {
		return R.layout.myvenue_eventlist;
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// Makes a new component on each setAdapter call, and this fragment is registered for its
		// quick-action clicks before the adapter gets it.
		bookmarkComponent = new BookmarkComponent(mContext,
				4);
		bookmarkComponent.setExternalActionItemClickListener(this);

		// Declared as EventListCursorAdapter, the type TalkListCursorAdapter is assigned to here,
		// and returned as the list's SimpleCursorAdapter.
		EventListCursorAdapter cursorAdapter = new TalkListCursorAdapter(
				mContext, null, TalkListCursorAdapter.DEFAULT_FROM,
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
		// Action id 1 reloads LOADER_ALL, which rebuilds the selection from the current bookmark
		// ids.
		if (actionId == 1) {
			getLoaderManager().restartLoader(LOADER_ALL,
					getArguments(), this);
		}
	}

	@Override
	public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		Bundle innerArguments = new Bundle();
		innerArguments.putLong("argument_id", id);
		// The id list and position let the talk detail page through the same results the list
		// shows.
		innerArguments.putLongArray("argument_idList", idList);
		innerArguments.putInt("argument_position", position);
		innerArguments.putString("name_id", getNameIdExtra());

		mListener.onVenueListItemSelected(UriEnum.MY_TALK_DETAIL, innerArguments);
	}

}
