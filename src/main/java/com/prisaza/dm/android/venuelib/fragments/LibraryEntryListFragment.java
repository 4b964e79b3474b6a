/*
 * Lists library entries from the conference content provider and opens the detail screen for a
 * tapped entry. onCreateView restarts the loader, createLoader builds the query from a QueryHelper
 * found in the arguments, and loadFinish records the row ids and hands the cursor to the adapter.
 * The ids kept in idList are passed with the tapped position to the detail screen, so that screen
 * works on the same result set.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.LibraryEntryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.BookmarkAllCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.LibraryEntryListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class LibraryEntryListFragment extends AbstractDomainListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// restartLoader rather than initLoader, so every new view runs the query again with the
		// current arguments under loader id LOADER_ALL.
		getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
		return v;
	}

	@Override
	public CursorLoader createLoader(int id, Bundle bundle) {
		String selection = null;
		String sort = null;

		Uri uri = Uri.withAppendedPath(
				ConferenceContentProvider.getCONTENT_URI(),
				"libraryentries");

		// With no arguments, or no filter options under KEY_FILTER_OPTIONS, selection and sort
		// stay null, so the provider returns every entry in its default order.
		if (bundle != null) {
			QueryHelper queryHelper = (QueryHelper) bundle
					.getParcelable("KEY_FILTER_OPTIONS");
			if (queryHelper != null) {
				selection = queryHelper.getSelection();
				sort = queryHelper.getSort();
			}
		}
		return new CursorLoader(mContext, uri, null, selection, null, sort);
	}

	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor result) {
		// idList is refreshed together with the list, so the ids and the position passed by
		// onListItemClick describe the same result set.
		idList = getIdListFromCursor(result);
		updateVenueList(result);
	}

	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
		// close.
		mCursorAdapter.swapCursor(null);
	}

	@Override
	public int setLayoutId() {
		return R.layout.content_libraryentrylist;
	}

	@Override
	public String setTitleText() {
		String title = null;

		Bundle bundle = getArguments();
		// An activityTitle supplied by the caller takes precedence over the default header string.
		if (bundle != null && bundle.containsKey("activityTitle")) {
			title = bundle.getString("activityTitle");
		} else {
			title = getString(R.string.content_libraryentrylist_header_text);
		}
		return title;
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// The adapter starts without a cursor; updateVenueList gives it one when a load finishes.
		LibraryEntryListCursorAdapter adapter = new LibraryEntryListCursorAdapter(
				getBaseFragmentActivity(), null, new BookmarkComponent(getActivity(), 7));
		adapter.setShowBookmarkAll(false);
		adapter.disableSectionHeaders();
		return adapter;
	}

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new LibraryEntryQueryHelper();
	}

	@Override
	public void onListItemClick(AdapterView<?> l, View v, int position,
			long id) {
		Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
		// Copying the arguments leaves the fragment's own Bundle unchanged, while the detail
		// screen gets the original filter keys plus the selection keys added below.
		Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
		bundle.putLong("argument_id", id);
		bundle.putLongArray("argument_idList", idList);
		bundle.putInt("argument_position", position);
		bundle.putString("name_id", getNameIdExtra());
		bundle.putString(
				"item_name",
				FormatHelper.handleLineBreakAndNull(cursor.getString(cursor
						.getColumnIndex("title"))));
		mListener.onVenueListItemSelected(UriEnum.LIBRARY_ENTRY_DETAIL, bundle);
	}

	@Override
	protected void updateVenueList(Cursor result) {
		// Nothing happens when no adapter exists yet. Otherwise the adapter is cast to
		// BookmarkAllCursorAdapter to use the swapCursor overload that also takes the current
		// mQueryHelper, and then the list view is redrawn.
		if (null != mCursorAdapter) {
			((BookmarkAllCursorAdapter) mCursorAdapter).swapCursor(result,
					mQueryHelper);
			invalidateListView();
		}
	}
}
