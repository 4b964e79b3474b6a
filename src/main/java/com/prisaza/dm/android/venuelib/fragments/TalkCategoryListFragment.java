/*
 * Lists talk categories from the event provider's event_types path; clicking one opens the talk
 * list filtered to that category. createLoader builds the query from an optional filter helper in
 * the loader bundle. loadFinish passes each cursor to updateVenueList, and the click handler
 * builds a new talk query helper for the chosen row.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkCategoriesQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.SessionCategoriesListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class TalkCategoryListFragment extends BaseListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public CursorLoader createLoader(int id, Bundle args) {
		// creates variables needed for cursor: selection, uri and sort
		Uri baseUri;
		// Without args, or without a helper under KEY_FILTER_OPTIONS, selection and sort stay
		// null, so all types load in provider order.
		String select = null;
		String sortOrder = null;
		baseUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(),
				"event_types");

		if (args != null) {
			QueryHelper helper = (QueryHelper) args.getParcelable("KEY_FILTER_OPTIONS");
			if (helper != null) {
				select = helper.getSelection();
				sortOrder = helper.getSort();
			}
		}


		return new CursorLoader(mContext, baseUri, null /*
														 * PROJECTION
														 */, select, null,
				sortOrder);
	}

	@Override
	public void onListItemClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		// For a cursor adapter the item is the cursor moved to the clicked row. Its _id value
		// becomes the only type in the filter, so a row with _id 7 opens the talk list filtered by
		// types {"7"}.
		Object item = mCursorAdapter.getItem(pos);

		if (item != null && item instanceof Cursor) {
			int IdColumnIndex = ((Cursor) item).getColumnIndex("_id");
			String theChosenType = ((Cursor) item).getString(IdColumnIndex);
			String[] types = { theChosenType };

			TalkQueryHelper queryHelper = new TalkQueryHelper();
			queryHelper.setTypes(types);

			Bundle b = new Bundle();
			b.putString("name_id", "Talk");

			b.putParcelable("KEY_FILTER_OPTIONS", queryHelper);
			mListener.onVenueListItemSelected(UriEnum.TALK_LIST, b);
		}
	}

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new TalkCategoriesQueryHelper();
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		// sets adapter on simpleListFragment
		SimpleCursorAdapter eventTypesListCursorAdapter = new SessionCategoriesListCursorAdapter(
				mContext, null);
		return eventTypesListCursorAdapter;
	}

	/**
	 * Updates the UI
	 */
	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor cursor) {
		updateVenueList(cursor);
	}

	/**
	 * Left empty because this fragment keeps no cursor reference of its own.
	 */
	@Override
	public void loaderReset(Loader<Cursor> loader) {
	}

	@Override
	public int setLayoutId() {
		return R.layout.content_list_session_types;
	}

	@Override
	public String setTitleText() {
		return getString(R.string.content_sessiontypeslist_header_text);
	}

}
