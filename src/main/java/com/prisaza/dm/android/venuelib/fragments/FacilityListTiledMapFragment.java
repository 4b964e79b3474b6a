/*
 * Lists facilities from the provider's "list/" path with only the id, name and area name columns
 * loaded. Rows are filtered by a QueryHelper selection from the loader bundle but always ordered
 * by the facility sort text. Results reach the adapter through updateVenueList. Tapping a row
 * opens the tiled map for that facility, identified by its row id and the type "facility".
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.prisaza.dm.android.venuelib.database.queryhelpers.FacilityQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class FacilityListTiledMapFragment extends BaseListFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // init FacilityList, creates and executes a CursorLoader
        getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        return v;
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_facilitylist;
    }

    @Override
    public String setTitleText() {
        return getString(R.string.content_facilitylist_header_text);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {

        String selection = null;
        Uri uri = Uri.withAppendedPath(FacilityContentProvider.getCONTENT_URI(), "list/");

        if (bundle != null) {
            QueryHelper queryHelper = bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                queryHelper.getSort();
            }
        }
        // the list is always sorted by the facility sort text
        String[] projection = new String[]{BaseColumns._ID, "name", "area_name"};
        String sortStr = "facilities.sorttext";
        // The projection includes _ID because CursorAdapter requires an "_id" column and takes
        // each row's item id from it; name and area_name are the columns the adapter binds.
        return new CursorLoader(mContext, uri, projection, selection, null, sortStr);
    }

    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor result) {
        if (result == null || !result.moveToFirst()) {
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
        // no filter dialog, therefor button ist gone
        setFilterButtonVisibilityGone(true);
    }

    @Override
    public void onFilterSortChanged(Bundle newFilterBundles) {
        // nicht vorhanden
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The id passed in is the row's _id value, sent as poi_id in string form; nothing is sent
        // when no cursor is found at the position.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        if (c != null) {
            Bundle args = new Bundle();
            args.putString("poi_id", String.valueOf(id));
            args.putString("poi_type", "facility");
            args.putString("name_id", getNameIdExtra());
            mListener.onVenueListItemSelected(UriEnum.TILED_MAP, args);
        }
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new FacilityQueryHelper();
    }

    @Override
    protected void getDataFromArguments() {
        // Reads no argument values and only logs when the helper is not a FacilityQueryHelper,
        // unlike FacilityListFragment, which takes a label here.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!(mQueryHelper instanceof FacilityQueryHelper)) {
                Logs.e("For Facilities QueryHelper must will been is FacilityQueryHelper");
            }
        }
    }


    @Override
    public SimpleCursorAdapter setAdapter() {
        // Same binding as the plain facility list: name to the headline view, area_name to the
        // subheadline view.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                R.layout.list_item_facility,
                null,
                new String[]{"name", "area_name"},
                new int[]{R.id.content_facility_headline, R.id.content_facility_subheadline},
                Integer.MIN_VALUE);

        return adapter;
    }
}
