/*
 * Lists trademarks from the exhibitor content provider's trademark URI and hands a tapped row's ID
 * to the listener. onCreateView hides the filter button and restarts the LOADER_ALL loader with
 * the fragment arguments. createLoader turns those arguments into a query, and loadFinish collects
 * the row IDs and passes the cursor on to the list. The selection and sort order come from a
 * QueryHelper, either supplied in the arguments or held by the fragment.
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

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TrademarkQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.TrademarkListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Fragment presenting the trademark list.
 */
public class TrademarkListFragment extends AbstractDomainListFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		Bundle bundle = getArguments();
		
		// The filter button is both disabled and hidden.
		setFilterButtonClickable(false);
		
		setFilterButtonVisibilityGone(true);
		
		// init the loader
		getLoaderManager().restartLoader(LOADER_ALL, bundle, this);
		
		return v;
	}
	
	@Override
	protected void getDataFromArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
		}
	}
	
	@Override
	public CursorLoader createLoader(int id, Bundle bundle) {
		CursorLoader loader = null;
		
		Uri tm_Uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), ExhibitorContentProvider.URI_TRADEMARKS_FOR_LIST);
		String selection = null;
		String sort = null;
		
		// With no bundle, selection and sort stay null, so the query is unfiltered and in the
		// provider's default order.
		if (bundle != null) {

			// A QueryHelper passed under "KEY_FILTER_OPTIONS" takes precedence over mQueryHelper.
			QueryHelper queryHelper = (QueryHelper) 
			bundle.getParcelable("KEY_FILTER_OPTIONS");
			
			if (queryHelper != null) {
				selection = queryHelper.getSelection();
				sort = queryHelper.getSort();
			} else {
				if (mQueryHelper != null) {
					selection = mQueryHelper.getSelection();
					sort = mQueryHelper.getSort();
				}
			}
		}
		loader = new CursorLoader(mContext, tm_Uri, null, selection, null, sort);

		return loader;
	}
	
	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			// idList is replaced only when rows exist, so an empty result keeps the previous list.
			// The cursor is still handed on below in either case.
			idList = getIdListFromCursor(cursor);
		} else {
			Logs.d(TAG, "onLoadFinished: no results");
		}
		updateVenueList(cursor);
	}

	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// Releases the cursor from the adapter when the loader's data is reset.
		mCursorAdapter.swapCursor(null);
	}

	

	@Override
	public int setLayoutId() {
		return R.layout.content_trademarklist;
	}

	@Override
	public String setTitleText() {
		Bundle arguments = getArguments();
		String title = null;
		// An "activityTitle" argument overrides the default trademark header text.
		if (arguments != null && arguments.containsKey("activityTitle")) {
			title = arguments.getString("activityTitle");
		}	
		else title = getString(R.string.content_trademark_header_text);
		return title;
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		return new TrademarkListCursorAdapter(mContext, null);
	}

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new TrademarkQueryHelper();
	}
	

	@Override
	public void onListItemClick(AdapterView<?> l, final View v, final int position, final long id) {
		Bundle bundle = new Bundle();

		// set our custom tag
		UriEnum uriEnum = UriEnum.TRADEMARK_LIST_CLICKED;
		// The clicked row's adapter ID is sent as EXTRA_TRADEMARK_ID, tagged with
		// TRADEMARK_LIST_CLICKED.
		bundle.putLong("EXTRA_TRADEMARK_ID", id);
		// let our BaseActivity handle this
		this.mListener.onVenueListItemSelected(uriEnum, bundle);

	}

}
