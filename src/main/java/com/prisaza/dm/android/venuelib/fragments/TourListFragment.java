package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.TourContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TourQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.TourListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Lists tours from the tour content provider, optionally filtered and sorted by a TourQueryHelper
 * passed under "KEY_FILTER_OPTIONS". When the load finishes, the row ids are saved into idList
 * before the list is refreshed. A tap opens the tour detail screen with the full id list and the
 * tapped position, so the detail view can move between tours.
 */
public class TourListFragment extends BaseListFragment {

	@Override
	public int setLayoutId() {
		return R.layout.content_tourlist;
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle data = new Bundle();
		data.putLong("argument_id", id);
		// Passes every tour id in the current list plus the tapped position, not just the tapped
		// id.
		data.putLongArray("argument_idList", idList);
		data.putInt("argument_position", position);
		data.putString("name_id", getNameIdExtra());
	
		mListener.onVenueListItemSelected(UriEnum.OPEN_TOUR_DETAIL, data);
	}
	@Override
	public CursorAdapter setAdapter() {
        return new TourListCursorAdapter(getBaseFragmentActivity(), null);
    }

	@Override
	protected QueryHelper getNewQueryHelper() {
		return new TourQueryHelper();
	}

	@Override
	public CursorLoader createLoader(int id, Bundle args) {

        String selection = null;
        String sortOrder = null;
        Uri uri = Uri.withAppendedPath(TourContentProvider.getCONTENT_URI(), "forlist/");

        if (args != null) {
            // Without a filter helper in the args, selection and sort stay null and every tour is
            // loaded in the provider's order.
            QueryHelper queryHelper = (QueryHelper) args.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sortOrder = queryHelper.getSort();
            }
        }

        return new CursorLoader(mContext, uri, null, selection, null, sortOrder);
	}

	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor data) {
        // idList is refreshed before the list shows the new cursor, so a later tap sends ids
        // matching the displayed rows.
        idList = getIdListFromCursor(data);
        updateVenueList(data);
    }

	@Override
	public void loaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets.
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(null);
        }
    }

	@Override
	public String setTitleText() {
		return getString(R.string.content_tour_header_text);
	}
}
