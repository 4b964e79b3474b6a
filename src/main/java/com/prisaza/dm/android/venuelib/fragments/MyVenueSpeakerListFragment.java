/*
 * Lists only bookmarked speakers. createLoader narrows the parent speaker query to the ids held by
 * a bookmark component created in onCreate, and the adapter built in setAdapter shares that
 * component. Each finished load fills idList from the cursor's first column before swapping the
 * cursor in. A row tap sends that list, the position and a bookmark flag to the speaker detail,
 * and quick-action clicks on the component reload the list through onItemClick.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.SpeakerListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueSpeakerListFragment extends SpeakerListFragment implements QuickAction.OnActionItemClickListener {

	/**
	 * Created in onCreate before super.onCreate and read by both setAdapter and createLoader, so
	 * both rely on onCreate having run.
	 */
	private BookmarkComponent bookmarkComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bookmarkComponent = new BookmarkComponent(mContext,
				6);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Used without a null check, so the layout must contain this view. Tapping it opens the
		// full speaker list with name_id set to Speaker.
		View addMoreView = v.findViewById(R.id.myvenue_addmore);
		addMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				args.putString("name_id", "Speaker");
				mListener.onVenueListItemSelected(UriEnum.SPEAKER_LIST, args);
			}
		});
		return v;
	}

	/**
	 * Update the view with new data by the cursor
	 *
	 * @param result Cursor
	 */
	@Override
	protected void updateVenueList(Cursor result) {
		// swapCursor returns the previous cursor without closing it; loaderReset clears the
		// adapter through changeCursor instead.
		mCursorAdapter.swapCursor(result);
	}

	@Override
	public CursorLoader createLoader(int id, Bundle args) {
		// Ids are joined with " , ", so bookmarked ids 4 and 11 give _id IN (4 , 11). The column
		// is unqualified here, unlike the session and talk lists.
		String legacyIds = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());
		String bookmarkSelection = "_id" + " IN " +
								   "(" + legacyIds + ")";

		CursorLoader cl = super.createLoader(id, args);
		String selection = cl.getSelection();
		// The clause is ANDed onto the parent's selection so its filters still apply, and it is
		// used alone when the parent sets none.
		if (selection != null) {
			cl.setSelection(selection + " AND (" + bookmarkSelection + ")");
		} else {
			cl.setSelection(bookmarkSelection);
		} 
		return cl;
	}
	
	/**
	 * Update data when load finished
	 * 
	 * @param loader Loader
	 * @param result Cursor
	 */
	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor result) {
		// make id list for intent extra
		if (result != null && result.moveToFirst()) {
			// Stores column 0 of each row as its id in cursor order; for example, rows holding 5,
			// 2 and 9 give idList {5, 2, 9}. A null or empty cursor leaves idList as the previous
			// load set it.
			idList = new long[result.getCount()];
			for (int i = 0; i < idList.length; i++) {
				idList[i] = result.getLong(0);
				result.moveToNext();
			}
		} else {
			Logs.d(TAG, "onLoadFinished: No results");
		}
		updateVenueList(result);
	}

	/**
	 * For cleaning up, no references to the Cursor
	 * 
	 * @param loader Loader
	 */
	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// changeCursor closes the cursor it replaces, leaving the adapter holding none.
		mCursorAdapter.changeCursor(null);
	}

	/**
	 * Load my layout here
	 * 
	 * @return int
	 */
	@Override
	public int setLayoutId() {
		return R.layout.myvenue_speakerlist;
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
		// An activityTitle argument overrides the default speaker header.
		if (args != null && args.containsKey("activityTitle")) {
			titleText = args.getString("activityTitle");
		} else {
			titleText = getString(R.string.myvenue_speakerlist_header_text);
		}
		return titleText;
	}

	/**
	 * Set simple cursor adapter panameter
	 * 
	 * @return SimpleCursorAdapter
	 */
	@Override
	public SimpleCursorAdapter setAdapter() {
		bookmarkComponent.setExternalActionItemClickListener(this);
		return new SpeakerListCursorAdapter(mContext, null, bookmarkComponent);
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
		// Action id 1 restarts LOADER_ALL, which calls createLoader again and so reads the current
		// bookmark ids.
		if (actionId == 1) {
			getLoaderManager().restartLoader(LOADER_ALL,
					getArguments(), this);
		}
	}

	@Override
	public void onListItemClick(final AdapterView<?> l, View v, final int position, final long id) {
		Bundle args = new Bundle();
		args.putLong("argument_id", id);
		args.putLongArray("argument_idList", idList);
		args.putInt("argument_position", position);
		args.putString("name_id", getNameIdExtra());
		// pass on this fragment's bookmark flag
		Bundle fragmentArgs = getArguments();
		// Copies this fragment's bookmark_enabled argument to the detail. It is false when the
		// fragment has no arguments or the key is absent, since Bundle.getBoolean defaults to
		// false.
		args.putBoolean("bookmark_enabled",
				fragmentArgs != null && fragmentArgs.getBoolean("bookmark_enabled"));

		mListener.onVenueListItemSelected(UriEnum.MY_SPEAKER_DETAIL, args);
	}
}
