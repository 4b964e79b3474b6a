/*
 * Shows a tour's header, its description and a list of its tour points, with a start button that
 * opens the map in tour mode. reloadDetails restarts two loaders with the same argument bundle.
 * One loads the tour row into the header texts, and the other feeds the tour point list adapter.
 * initViews must run first so the list, header, footer and adapter exist before any results
 * arrive. Tapping a tour point opens the exhibitor, talk or product detail screen, chosen by the
 * row's view type.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.contentproviders.TourContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.TourPointDirectListCursorAdapter;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.TourPointParcable;
import com.prisaza.dm.android.venuelib.model.Tour;
import com.prisaza.dm.android.venuelib.ui.tour.TourListFooter;
import com.prisaza.dm.android.venuelib.ui.tour.TourListHeader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Fragment that contains details of tour and a list of its tourpoints.
 */
public class TourDetailFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tour point list loader id. It must differ from the base class's LOADERID_BYID, because both
     * run on the same loader manager.
     */
    protected static final int LOADERID_TOURPOINTS_FOR_LIST = 1000;

    protected ListView tourpointsList;
    protected TourListHeader tourListHeader;
    protected TourListFooter tourListFooter;
    protected Tour mTour;
    /**
     * Reused for every start tap. Its points are replaced from the adapter each time before it is
     * handed to the map.
     */
    protected TourPointParcable mTourPointParcable = new TourPointParcable();
    protected TourPointDirectListCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before delegating to the base class's onCreateView.
        BOOKMARK_TYPE = 8;
        LAYOUT_DETAILS_RES_ID = R.layout.content_tourdetail;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View v) {
        tourpointsList = (ListView) v.findViewById(R.id.content_detail_tourlist);
        tourListHeader = new TourListHeader(mContext);
        // Header and footer are added as non-selectable, so taps on them are not treated as item
        // clicks.
        tourpointsList.addHeaderView(tourListHeader, null, false);

        tourListFooter = new TourListFooter(mContext);
        tourpointsList.addFooterView(tourListFooter, null, false);

        tourListFooter.findViewById(R.id.content_tourdetail_button_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Packs the adapter's current POI data into the parcelable and opens the map in
                // tour mode.
                mTourPointParcable.setTourPoints(adapter.getPoiDataArray());
                Bundle extras = new Bundle();
                extras.putParcelable(TourPointParcable.class.getSimpleName(), mTourPointParcable);
                extras.putInt("MAP_MODE", MapConstants.MAP_MODE_TOUR);
                mListener.onVenueListItemSelected(UriEnum.MAP, extras);
            }
        });
        // The adapter starts with no cursor. setTourpointsList swaps one in when the loader
        // finishes.
        adapter = setTourpointsListAdapter(null);
        tourpointsList.setAdapter(adapter);
        tourpointsList.setOnItemClickListener(setTourpointsItemClickListener());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Both queries key on the tour id passed under "argument_id". A missing entry reads as 0.
        final long tourId = args.getLong("argument_id");
        Loader<Cursor> loader = null;

        Uri uri;
        switch (id) {
            case LOADERID_BYID:
                // The ^1 in the path template and the tour id are both handed to buildUrl to form
                // the provider path.
                uri = Uri.withAppendedPath(TourContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl("byid/^1", String.valueOf(tourId)));
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;

            case LOADERID_TOURPOINTS_FOR_LIST:
                uri = Uri.withAppendedPath(TourContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl("tourpoint/forlist/^1", String.valueOf(tourId)));
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case LOADERID_BYID:
                // An empty result leaves the current tour and header unchanged.
                if (c != null && c.moveToFirst()) {
                    mTour = new Tour();
                    mTour.setValuesFromCursor(c);
                    setTourDetails(mTour);
                }

                break;
            case LOADERID_TOURPOINTS_FOR_LIST:
                // The cursor is handed over even when null or empty, so the list and footer
                // reflect the latest load.
                setTourpointsList(c);
                break;

            default:
                break;
        }
    }

    @Override
    public void reloadDetails(Bundle args) {
        // Both loaders restart with the same bundle, so the header and the list always belong to
        // the same tour id.
        getLoaderManager().restartLoader(LOADERID_BYID, args, this);
        getLoaderManager().restartLoader(LOADERID_TOURPOINTS_FOR_LIST, args, this);
    }

    protected void setTourDetails(Tour tour) {
        if (tour != null) {
            mTour = tour;

            // -1 is passed as the third argument to setTextToTextView for both header lines.
            setTextToTextView(FormatHelper.handleLineBreakAndNull(tour.mName), R.id.content_header_headline, -1);
            setTextToTextView(FormatHelper.handleLineBreakAndNull(tour.mDuration), R.id.content_header_subheadline, -1);
            setTextToMoreTextView(FormatHelper.handleLineBreakAndNull(tour.mDescription), R.id.content_detail_description);
        }
    }

    protected void setTourpointsList(Cursor c) {
        // Does nothing if the views are not built yet.
        if (tourpointsList != null) {
            adapter.swapCursor(c);

            if (c != null && c.getCount() > 0) {
                // The footer, with its start button, shows only when the tour has at least one
                // point.
                tourListFooter.setVisibility(View.VISIBLE);
            } else {
                tourListFooter.setVisibility(View.GONE);
            }
        }
    }

    protected TourPointDirectListCursorAdapter setTourpointsListAdapter(Cursor c) {
        return new TourPointDirectListCursorAdapter(mContext, c);
    }

    protected AdapterView.OnItemClickListener setTourpointsItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemViewType = -1;

                if (adapter != null) {
                    // ListView positions count the header row, so it is subtracted. With one
                    // header, a tap at position 1 reads adapter row 0. Without an adapter the type
                    // stays -1 and nothing opens.
                    itemViewType = adapter.getItemViewType(position - tourpointsList.getHeaderViewsCount());
                }

                // Starts from a copy of the fragment arguments. The detail screen then receives a
                // one-item id list that contains only the tapped id, at position 0.
                Bundle data = new Bundle(getArguments());
                data.putLong("argument_id", id);
                data.putLongArray("argument_idList", new long[]{id});
                data.putInt("argument_position", 0);

                // View types 0, 1 and 2 open exhibitor, talk and product details. Any other type
                // does nothing.
                switch (itemViewType) {
                    case 0:
                        data.putString("name_id", "Exhibitor");
                        mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, data);
                        break;
                    case 1:
                        data.putString("name_id", "Talk");
                        mListener.onVenueListItemSelected(UriEnum.TALK_DETAIL, data);
                        break;
                    case 2:
                        data.putString("name_id", "Product");
                        mListener.onVenueListItemSelected(UriEnum.PRODUCT_DETAIL, data);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only logs. The adapter keeps its last cursor.
        Logs.v(getTag(), "onLoaderReset");
    }

    @Override
    protected boolean isNeedShowNavigation() {
        return false;
    }
}
