/*
 * Lists facilities from the provider's "listformap/" path, showing name and area name per row,
 * with the selection and sort taken from a QueryHelper in the loader bundle. A category label from
 * the fragment arguments is handed to a FacilityQueryHelper in getDataFromArguments. A tap reads
 * the row's x, y and floor values and opens the facility map in translation mode at the configured
 * facility zoom, centred on that point.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.graphics.PointF;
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
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.contentproviders.FacilityContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.FacilityQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

// this list fragment displays the facilities data in a listview
public class FacilityListFragment extends BaseListFragment {

    /**
     * Argument key for the category label: FacilityCategoryListFragment writes it and
     * getDataFromArguments here reads it.
     */
    public static final String FACILITY_CATEGORY_LABEL = "FACILITY_CATEGORY_LABEL";

    public static final String EXTRA_SHOW_VICINITY = "EXTRA_SHOW_VICINITY";

    /**
     * Overwritten from the arguments, and becomes null when the key is absent.
     */
    private String label = "";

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
        String sort = null;
        Uri uri = Uri.withAppendedPath(FacilityContentProvider.getCONTENT_URI(), "listformap/");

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
        // An empty or null result is only logged; updateVenueList still receives it.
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
        // These defaults are sent unchanged when no cursor is found at the position, so the map
        // then opens at (0, 0) on floor 0.
        int mapMode = MapConstants.MAP_MODE_TRANSLATION;

        float zoomLevel = VenueApp.getMapSettings().zoomLevelFacility;
        PointF mCoordinate = new PointF();
        float floor = 0.0f;

        Cursor c = (Cursor) parent.getItemAtPosition(position);
        if (c != null) {
            float x = c.getFloat(c.getColumnIndex("x"));
            float y = c.getFloat(c.getColumnIndex("y"));

            mCoordinate = MapDataHelper.createPixelCoordinate(x, y);
            // 99999 marks a missing position
            if (mCoordinate == null || (mCoordinate.x == MapConstants.DEFAULT_INVALID_COORDINATE && mCoordinate.y == MapConstants.DEFAULT_INVALID_COORDINATE)) {
                mCoordinate = new PointF(0.0f, 0.0f);
            }
            // getColumnIndex returns -1 when the cursor has no floor column, so such rows default
            // to floor 0.
            int floorIndex = c.getColumnIndex("floor");
            if (floorIndex != -1) {
                floor = c.getFloat(floorIndex);
            } else {
                floor = 0.0f;
            }
        }
        Bundle arguments = new Bundle();
        arguments.putInt("MAP_MODE", mapMode);
        arguments.putFloat("COORDINATE_X", mCoordinate.x);
        arguments.putFloat("COORDINATE_Y", mCoordinate.y);
        arguments.putFloat("COORDINATE_Z", floor);
        arguments.putFloat(MapConstants.zoomLevel, zoomLevel);
        // Unlike the other list fragments, the name id here is the fixed string "Map" rather than
        // getNameIdExtra().
        arguments.putString("name_id", "Map");
        mListener.onVenueListItemSelected(UriEnum.MAP_FACILITY, arguments);
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new FacilityQueryHelper();
    }

    @Override
    protected void getDataFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            label = bundle.getString(FACILITY_CATEGORY_LABEL);
            // The label reaches the query only when mQueryHelper is a FacilityQueryHelper, the
            // type getNewQueryHelper returns; any other helper is left unchanged and an error is
            // logged.
            if (mQueryHelper instanceof FacilityQueryHelper) {
                FacilityQueryHelper filterHelper = (FacilityQueryHelper) mQueryHelper;
                filterHelper.setLabel(label);
            } else {
                Logs.e("For Facilities QueryHelper must will been is FacilityQueryHelper");
            }
        }
    }


    @Override
    public SimpleCursorAdapter setAdapter() {
        // Binds the name and area_name columns to the headline and subheadline views; the cursor
        // arrives later from the loader.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext,
                R.layout.list_item_facility,
                null,
                new String[]{"name", "area_name"},
                new int[]{R.id.content_facility_headline, R.id.content_facility_subheadline},
                Integer.MIN_VALUE);

        return adapter;
    }
}
