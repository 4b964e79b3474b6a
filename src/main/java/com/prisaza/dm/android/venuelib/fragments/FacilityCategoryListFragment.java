/*
 * Shows facility categories in a list loaded from the provider's "categories/" path, with the
 * selection and sort taken from an optional QueryHelper in the loader bundle. The load starts when
 * the view is created, and results reach the adapter through updateVenueList. Tapping a row opens
 * the facility list narrowed to that category label. The filter button is hidden.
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
import com.prisaza.dm.android.venuelib.contentproviders.FacilityContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.FacilityCategoryListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class FacilityCategoryListFragment extends BaseListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // init category list, creates and executes a CursorLoader
        getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        return v;
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_facility_categorylist;
    }

    @Override
    public String setTitleText() {
        return getString(R.string.content_facilitylist_header_text);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {

        // Without a QueryHelper in the bundle, selection and sort stay null, so the provider gets
        // no WHERE clause and uses its default order.
        String selection = null;
        String sort = null;
        Uri uri = Uri.withAppendedPath(FacilityContentProvider.getCONTENT_URI(), "categories/");

        if (bundle != null) {
            QueryHelper queryHelper = bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
        }
        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }

    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor result) {
        // moveToFirst fails on an empty cursor, so idList is rebuilt only when there is at least
        // one row and otherwise keeps its earlier value; the adapter is updated in both cases.
        if (result != null && result.moveToFirst()) {
            // create list with IDs for later use
            idList = getIdListFromCursor(result);
        } else {
            // no entries
            Logs.d(TAG, "onLoadFinished: no results");
        }
        // inform Adapter, that data changed, UI will be updated
        updateVenueList(result);
    }

    @Override
    public void loaderReset(Loader<Cursor> loader) {
        mCursorAdapter.swapCursor(null);
    }

    @Override
    protected void initView(ViewGroup view) {
        super.initView(view);
        // no filter dialog for category list
        setFilterButtonVisibilityGone(true);
    }

    @Override
    public void onFilterSortChanged(Bundle newFilterBundles) {
        // nicht vorhanden
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The item's string form becomes the category label; FacilityListFragment reads it back
        // from FACILITY_CATEGORY_LABEL in getDataFromArguments and sets it on its
        // FacilityQueryHelper.
        String label = parent.getItemAtPosition(position).toString();
        Bundle arguments = new Bundle();
        arguments.putString(FacilityListFragment.FACILITY_CATEGORY_LABEL, label);
        arguments.putString("name_id", getNameIdExtra());
        mListener.onVenueListItemSelected(UriEnum.FACILITY_LIST, arguments);
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        return new FacilityCategoryListCursorAdapter(mContext, null, true, false);
    }
}
