/*
 * Shows a venue floor map and, when the user taps a point of interest, small panels with the
 * exhibitors and sessions found there. On start it either opens the floor named in the arguments
 * directly, or first looks up the floor and legacy id of a booth, facility or session location and
 * then opens the map with that point highlighted. The map view reports taps through onPoiClicked
 * and onUnselect. Those calls restart the two detail loaders or hide the panels. Every query
 * result arrives in onLoadFinished, which branches on the loader id to either start the map or
 * fill a panel.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.FacilityContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.SessionQueryHelper;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.tiledmap.MapClickCallbacks;
import com.prisaza.dm.android.venuelib.tiledmap.MapView;
import com.prisaza.dm.android.venuelib.utilities.ImageLoader;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class TiledMapFragment extends BaseContentFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MapClickCallbacks {
    /**
     * Loader ids. onLoadFinished tells the results apart by these ids, so each query kind needs
     * its own value.
     */
    protected static final int LOADER_BY_BOOTH_ID = 1;
    protected static final int LOADER_BY_FACITLITY_ID = 2;
    protected static final int LOADER_DETAIL_EXHIBITOR = 3;
    protected static final int LOADER_DETAIL_EVENTS = 4;
    protected static final int LOADER_DETAIL_EVENTS_BOOTH = 5;

    public static final String EXTRA_FLOOR = "floor";
    public static final String EXTRA_POI_ID = "poi_id";
    public static final String EXTRA_POI_LEGACY_ID = "poi_legacy_id";
    public static final String EXTRA_POI_TYPE = "poi_type";

    public static final String TYPE_FACILITIY = "facility";
    public static final String TYPE_BOOTH = "booth";
    public static final String TYPE_SESSION = "session";

    /**
     * Root of the inflated layout. It holds the map view and both detail panels.
     */
    protected ViewGroup contentView;

    protected MapView mapView;

    protected OnVenueListItemSelectedListener itemSelectedListener;

    /**
     * POI type read from the arguments in onStart. It picks which lookup loader runs.
     */
    protected String type;
    /**
     * Panel for the exhibitors at the tapped POI. It is hidden again when the lookup is empty or
     * the map is unselected.
     */
    protected View exhibitorDetailDialog;
    protected View eventDetailDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain map_view, map_detail_events and map_detail_exhibitor. The casts
        // and later calls rely on all three.
        contentView = (ViewGroup) inflater.inflate(R.layout.map_tiled, container, false);

        mapView = (MapView) contentView.findViewById(R.id.map_view);
        eventDetailDialog  = contentView.findViewById(R.id.map_detail_events);
        exhibitorDetailDialog  = contentView.findViewById(R.id.map_detail_exhibitor);
        // The fragment is registered as the map's click callback so taps reach onPoiClicked and
        // onUnselect.
        mapView.setTiledMapClickCallbacks(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();

        // A floor argument takes precedence over a POI id. If both are present, no lookup runs and
        // the map opens with nothing highlighted.
        if (arguments.containsKey(EXTRA_FLOOR)) {
            String url = getUrl(getArguments().getString(EXTRA_FLOOR));

            // Posted to the map view so that startMap runs later on the UI thread, after the
            // current start pass, rather than inside onStart.
            mapView.post(new LoadMap(url));
        } else if (arguments.containsKey(EXTRA_POI_ID)) {
            // A POI id without a type is rejected. A type matching none of the three constants
            // starts no loader, so the map then stays empty.
            type = arguments.getString(EXTRA_POI_TYPE);

            if (type == null) {
                throw new IllegalArgumentException(TAG + ":" + EXTRA_POI_TYPE + " is not set.");
            }

            if (TYPE_BOOTH.equals(type)) {
                // restartLoader drops any earlier loader with the same id, so the lookup runs
                // again on every onStart. The fragment arguments are passed as the loader args.
                getLoaderManager().restartLoader(LOADER_BY_BOOTH_ID, arguments, this);
            }
            if (TYPE_FACILITIY.equals(type)) {
                getLoaderManager().restartLoader(LOADER_BY_FACITLITY_ID, arguments, this);
            }
            if (TYPE_SESSION.equals(type)) {
                getLoaderManager().restartLoader(LOADER_DETAIL_EVENTS_BOOTH, arguments, this);
            }
        }
    }

    private String getUrl(String floor) {
        // The page path is built from the configured folder. For example, floor "2" gives folder +
        // "map_2.html", and a null or empty floor falls back to "map_0.html".
        return PropertyManager.getInstance().getString("tiled_map_folder") + "map_"
                + (TextUtils.isEmpty(floor) ? "0" : floor) + ".html";
    }

    @Override
    public String setTitleText() {
        return getArguments().getString("activityTitle");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_BY_BOOTH_ID: {
                // The booth id comes from the fragment arguments, the same bundle onStart passed
                // in.
                String boothId = getArguments().getString(EXTRA_POI_ID);
                // Column order matters: onLoadFinished reads the legacy id at index 0 and the
                // floor at index 1.
                String[] projection = new String[]{
                        "booth_legacyid",
                        "floor"
                };
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                                VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_BOOTH_BY_BOOTH_ID, boothId)), projection, null, null, null);
                break;
            }
            case LOADER_BY_FACITLITY_ID: {
                String poiId = getArguments().getString(EXTRA_POI_ID);
                String[] projection = new String[]{
                        "poi_legacyid",
                        "floor"
                };
                // The facility id is appended directly after "byid/". The projection keeps the
                // same legacy-id-then-floor order as the booth query.
                loader = new CursorLoader(getActivity(),
                        Uri.withAppendedPath(FacilityContentProvider.getCONTENT_URI(), "byid/" + poiId),
                        projection, null, null, null);
                break;
            }
            case LOADER_DETAIL_EXHIBITOR: {
                loader = loadExhibitorDetails(args);

                break;
            }

            case LOADER_DETAIL_EVENTS: {
                loader = loadSessionDetails(args);

                break;
            }
            // Uses the same session query as a tapped POI. onLoadFinished, however, also starts
            // the map for this id.
            case LOADER_DETAIL_EVENTS_BOOTH: {
                loader = loadSessionDetails(args);

                break;
            }
        }
        // An id not handled above returns a null loader.
        return loader;
    }

    private Loader<Cursor> loadExhibitorDetails(Bundle args) {
        Loader<Cursor> loader;
        // The legacy id of the tapped POI is carried under "selected_poi_legacy_id" in the bundle
        // given to restartLoader.
        String legacyId = args.getString("selected_poi_legacy_id");
        String[] projection = new String[] {
                "_id",
                "name",
                "area_name",
                "logo",
                "booth_id"
        };
        String argumentsByPoiLegacyId[] = {
                legacyId
        };

        // The selection is null. The legacy id travels only in the selection arguments, for the
        // provider route named by URI_EXHIBITORS_BY_POI_LEGACY_ID.
        loader = new CursorLoader(getActivity(),
                Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(),
                ExhibitorContentProvider.URI_EXHIBITORS_BY_POI_LEGACY_ID), projection,
                null, argumentsByPoiLegacyId, null);
        return loader;
    }

    protected Loader<Cursor> loadSessionDetails(Bundle args) {
        String legacyId = args.getString("selected_poi_legacy_id");
        String where = "";
        Loader<Cursor> loader;
        String[] projection = new String[] {
                "_id",
                "name",
                "area_name",
                "start_date",
                "end_date",
                "poi_name",
                "geo_id"
        };

        // Sessions located at the facility with the given legacy id
        where += "geo_id IN (SELECT _id FROM facilities WHERE legacyid = ?)";

        // Sessions are listed by start date, so the first row is the earliest session at that
        // location.
        String sort = "start_date";
        String whereArgs[] = {
                legacyId
        };

        loader = new CursorLoader(getActivity(),
                Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "sessions/forlist"), projection,
                where, whereArgs, sort);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        String legacyId;
        String floor;
        String url;
        // A null result does nothing. An empty one leaves the map as it is and hides the panel of
        // its detail lookup.
        if (result != null && (result.moveToFirst() || loader.getId() == LOADER_DETAIL_EXHIBITOR
                || loader.getId() == LOADER_DETAIL_EVENTS)) {
            // The branch is chosen by loader id. The lookups for a booth or facility open the map
            // on the floor they found. The two detail lookups fill their panels.
            switch (loader.getId()) {
                case LOADER_BY_BOOTH_ID:
                case LOADER_BY_FACITLITY_ID: {
                    // Reads columns by position, relying on the projection order set in
                    // onCreateLoader.
                    legacyId = result.getString(0);
                    floor = result.getString(1);
                    url = getUrl(floor);
                    mapView.startMap(url, legacyId);
                    break;
                }
                case LOADER_DETAIL_EXHIBITOR: {
                    showExhibitorsDetail(result);
                    break;
                }
                case LOADER_DETAIL_EVENTS: {
                    showEventDetail(result);
                    break;
                }
                case LOADER_DETAIL_EVENTS_BOOTH: {
                    // Taken from the fragment arguments the lookup used, because this projection
                    // has no legacy id column. The map opens on floor 0 and highlights that POI.
                    String facilityLegacyId = getArguments().getString("selected_poi_legacy_id");
                    url = getUrl("0");
                    mapView.startMap(url, facilityLegacyId);
                    showEventDetail(result);
                    break;
                }
            }
        }
    }

    private void showExhibitorsDetail(final Cursor cursor) {
        // Read before the null check below. An empty result gives -1, which the click handler then
        // passes as booth_id.
        final long boothId = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("booth_id")) : -1;

        // The host activity is cast again here, shadowing the field. The click handler uses this
        // local reference.
        final OnVenueListItemSelectedListener itemSelectedListener = (OnVenueListItemSelectedListener) getActivity();
        exhibitorDetailDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();

                args.putLong("booth_id", boothId);

                // A tap on the panel opens the exhibitor list for the first row's booth.
                itemSelectedListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, args);
            }
        });

        if (cursor != null && cursor.moveToFirst()) {
            if (exhibitorDetailDialog.getVisibility() != View.VISIBLE)
                exhibitorDetailDialog.setVisibility(View.VISIBLE);
            ImageView logo = (ImageView) exhibitorDetailDialog.findViewById(R.id.content_list_logo);
            ImageView bookmarkButton = (ImageView) exhibitorDetailDialog.findViewById(R.id.content_list_bookmark);
            TextView exhibitorName = (TextView) exhibitorDetailDialog.findViewById(R.id.name);
            TextView exhibitorDescription = (TextView) exhibitorDetailDialog.findViewById(R.id.description);

            // Show Logo
            setLogo(cursor, exhibitorDetailDialog, logo);

            // Show Bookmark
            setBookmarkOnClickListener(cursor, bookmarkButton, logo);

            String exhibitorNameDisplay = FormatHelper.handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("name")));

            // When several exhibitors share the POI, the first name is shown with the number of
            // the others. For example, three rows give "Name ( +2)".
            if (cursor.getCount() > 1) {
                exhibitorNameDisplay = exhibitorNameDisplay + " ( +" + String.valueOf(cursor.getCount() - 1) + ")";
            }
            exhibitorName.setText(exhibitorNameDisplay);
            exhibitorDescription.setText(FormatHelper
                    .handleLineBreakAndNull(cursor.getString(cursor.getColumnIndex("area_name"))));
        } else {
            exhibitorDetailDialog.setVisibility(View.GONE);
        }
    }

    protected void setLogo(Cursor cursor, View v, ImageView logo) {
        String logoUrl = cursor.getString(cursor.getColumnIndex("logo"));
        // An empty or null logo URL shows the exhibitor placeholder instead of calling the image
        // loader.
        if (!TextUtils.isEmpty(logoUrl)) {
            ImageLoader.displayImage(
                    logoUrl, logo,
                    R.drawable.content_list_exhibitor_placeholder,
                    R.drawable.content_list_logo_background,
                    mContext.getString(R.string.logo_load_method));
        } else {
            logo.setImageResource(R.drawable.content_list_exhibitor_placeholder);
        }
    }

    protected void setBookmarkOnClickListener(Cursor cursor, ImageView bookmarkButton, View v) {
        BookmarkComponent bookmarkComponent = new BookmarkComponent(getActivity(), Bookmark.EXHIBITOR_TYPE);
        Bundle data = new Bundle();
        // The row's "_id" is what the bookmark component receives under the key "legacy_id".
        data.putString("legacy_id",
                cursor.getString(cursor.getColumnIndex("_id")));
        data.putInt("bookmark_type_id", Bookmark.EXHIBITOR_TYPE);
        bookmarkComponent.setOnBookmarkClickListener(bookmarkButton, v, data);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnVenueListItemSelectedListener, or this cast throws
        // ClassCastException when the fragment attaches.
        itemSelectedListener = (OnVenueListItemSelectedListener) activity;
    }

    private void showEventDetail(final Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            if (eventDetailDialog.getVisibility() != View.VISIBLE) {
                eventDetailDialog.setVisibility(View.VISIBLE);
            }
            // The handler keeps a reference to this cursor and reads from it when tapped.
            eventDetailDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEventDetailDialogClicked(cursor);
                }
            });

            ImageView logo = (ImageView) eventDetailDialog.findViewById(R.id.content_list_logo);
            logo.setImageResource(R.drawable.content_list_event_placeholder);

            TextView name = (TextView) eventDetailDialog.findViewById(R.id.name);
            // The panel text is the map_dialog_events template, with ^1 replaced by the number of
            // sessions found. For example, 4 rows fill in "4".
            name.setText(TextUtils.expandTemplate(getString(R.string.map_dialog_events), String.valueOf(cursor.getCount())));
        } else {
            eventDetailDialog.setVisibility(View.GONE);
        }
    }

    protected void onEventDetailDialogClicked(Cursor cursor) {
        Bundle arguments = new Bundle();

        SessionQueryHelper queryHelper = new SessionQueryHelper();
        // Reads geo_id from the cursor's current row, which showEventDetail placed on the first
        // row.
        String geoId = cursor.getString(cursor.getColumnIndex("geo_id"));

        queryHelper.setPois(new String[]{geoId});

        // Opens the session list filtered to that one POI through a SessionQueryHelper passed
        // under "KEY_FILTER_OPTIONS".
        arguments.putParcelable("KEY_FILTER_OPTIONS", queryHelper);

        itemSelectedListener.onVenueListItemSelected(UriEnum.SESSION_LIST, arguments);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPoiClicked(Bundle arguments) {
        // Both lookups restart with the tapped POI's bundle, which must hold
        // "selected_poi_legacy_id". Each one fills or hides its own panel when it finishes.
        getLoaderManager().restartLoader(LOADER_DETAIL_EXHIBITOR, arguments, TiledMapFragment.this);
        getLoaderManager().restartLoader(LOADER_DETAIL_EVENTS, arguments, TiledMapFragment.this);
    }

    @Override
    public void onUnselect() {
        // Hiding is posted to the UI thread, so this works even if the map calls back from another
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exhibitorDetailDialog.setVisibility(View.GONE);
                eventDetailDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deferred start of the map at a given page URL, with no POI highlighted.
     */
    class LoadMap implements Runnable {
        private String url;

        LoadMap(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            mapView.startMap(url, null);
        }
    }
}
