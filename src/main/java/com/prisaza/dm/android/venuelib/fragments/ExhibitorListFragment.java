package com.prisaza.dm.android.venuelib.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.FormatHelper;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.BoothListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

/**
 * Exhibitor list. In MODE_NORMAL a click opens the exhibitor detail. In MODE_SET_POSITION a click
 * loads that exhibitor's booths and sends booth coordinates up through mListener.
 */
public class ExhibitorListFragment extends AbstractDomainListFragment {

    /**
     * the argument key for the mode this list is started with
     */
    public static final String MODE = "the_mode_to_start_this_list";

    /**
     * loader id for loading the booths of an exhibitor
     */
    public static final int GET_BOOTH_LIST = 1234;
    /**
     * How the list act
     */
    public static final String MODE_SET_POSITION = "mode_for_positioning_at_an_exhibitor_booth";
    /**
     * list -> detailview mode
     */
    public static final String MODE_NORMAL = "mode_for_normal_exhibitor_listing";
    public static final String EXTRA_TRADEMARK_ID = "EXTRA_TRADEMARK_ID";
    public static final String PRODUCT_CATEGORY_ID = "PRODUCT_CATEGORY_ID";
    public static final String BOOTH_ID = "booth_id";
    public static final String EXHIBITOR_ID = "exhibitor_id";

    /**
     * the argument key name for the cursor adapter to load with ---> to search the Exhibitors that carry a given tag e.g. "tag1"
     */
    public static final String KEY_FILTER = "filter";
    /**
     * If list gets called and just searched after the booth-name, it returns the actual booth coordinates in the
     * method "loadBoothDialog" ...., this is the by the caller calling activity called Handler
     */
    private Handler returnCoordinatesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // coordinates as 2d values
            Cursor cursor = (Cursor) msg.obj;
            // A cursor with no rows is only logged, and the listener is not called.
            if (cursor.moveToFirst()) {
                // parse
                Point3F coordinateAsMapdata = MapDataHelper.createPixelCoordinate(new Point3F(cursor.getDouble(cursor.getColumnIndex("x")),
                        cursor.getDouble(cursor.getColumnIndex("y")),
                        cursor.getInt(cursor.getColumnIndex("floor"))));
                Logs.d(ExhibitorListFragment.class, "Cursor : " + coordinateAsMapdata);

                // generate a new Bundle
                Bundle arguments  = new Bundle();
                // The COORDINATE_X, COORDINATE_Y and COORDINATE_Z keys are shared by all three
                // coordinate paths, so the receiver reads the same names from each.
                arguments.putFloat("COORDINATE_X", coordinateAsMapdata.getX());
                arguments.putFloat("COORDINATE_Y", coordinateAsMapdata.getY());
                arguments.putFloat("COORDINATE_Z", coordinateAsMapdata.getZ());

                // UP to parent
                mListener.onVenueListItemSelected(UriEnum.SET_POSITION, arguments);
            }else{
                Logs.e("Cursor cant move to first");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // LOADER_ALL is not GET_BOOTH_LIST, so loadFinish treats its result as the exhibitor list.
        getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        return v;
    }



    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        String selection = null;
        String sort = null;


        // The default path suffix comes from getUri, "forlist/", which subclasses can override.
        Uri uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), getUri());

        if (bundle != null) {
            QueryHelper queryHelper = (QueryHelper) bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }

            // first get Id of booth
            if (bundle.containsKey(BOOTH_ID)) {
                // These checks run in order and each one replaces uri. A trademark id wins over a
                // booth id, and GET_BOOTH_LIST wins over both. Selection and sort still apply to
                // whichever uri remains.
                Logs.v("BoothID was set:" + bundle.getLong(BOOTH_ID));
                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_EXHIBITORS_BY_BOOTH_ID_NEW, String.valueOf(bundle.getLong(BOOTH_ID))));
            }

            // can handle the Extra Trademark ID
            if (bundle.containsKey(EXTRA_TRADEMARK_ID)) {
                Logs.v("TrademarkId was set:" + bundle.getLong(EXTRA_TRADEMARK_ID));
                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_EXHIBITORS_BY_TRADEMARK_ID, String.valueOf(bundle.getLong(EXTRA_TRADEMARK_ID))));
            }
            
            // The bundle from onListItemClick holds only EXHIBITOR_ID, so this query carries no
            // selection or sort.
            if (id == GET_BOOTH_LIST) {
                // second get the bundled ExhibitorId, and then get the related booths (via returned coordinates)
                Logs.v("ExhibitorID was set:" + bundle.getLong(EXHIBITOR_ID));
                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(ExhibitorContentProvider.URI_BOOTHS_BY_EXHIBITOR_ID, String.valueOf(bundle.getLong(EXHIBITOR_ID))));
            }
        }
        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }

    @Override
    protected void getDataFromArguments() {
        // ExhibitorList gets its tag via arguments
        if (getArguments() != null && getArguments().containsKey(KEY_FILTER)) {
            if (mQueryHelper instanceof ExhibitorQueryHelper) {
                ExhibitorQueryHelper exhibitorQueryHelper = (ExhibitorQueryHelper) mQueryHelper;
                exhibitorQueryHelper.setCustomFilter(getArguments().getString(KEY_FILTER));
            }

        }

    }

    /**
     * Loads the Adapter depending on the given Loader
     *
     * @param loader the Loader
     * @param result the Cursor
     */
    @Override
    public void loadFinish(Loader<Cursor> loader, Cursor result) {

        // decide to display the booth-list based on the loader id
        if (loader.getId() == GET_BOOTH_LIST) {
            // will display booth list if needed
            loadBoothDialog(result);
        } else {

            // Every result except the booth loader's refreshes idList and the adapter together, so
            // click positions match the ids passed to the detail screen.
            idList = getIdListFromCursor(result);
            updateVenueList(result);

        }

    }



    public void returnCoordinates(final Exhibitor exhibitor) {

        // Starts from a copy of the fragment arguments, so the original extras travel with the
        // coordinates.
        Bundle arguments  = new Bundle(getArguments());

        // put the coordinated into the arguments
        if (exhibitor.mCoordinate != null) {
            arguments.putFloat("COORDINATE_X", exhibitor.mCoordinate.x);
            arguments.putFloat("COORDINATE_Y", exhibitor.mCoordinate.y);
            // Z carries the exhibitor's level, not a third spatial value.
            arguments.putFloat("COORDINATE_Z", exhibitor.mLevel);
        }

        // UP to parent...
        mListener.onVenueListItemSelected(UriEnum.SET_POSITION, arguments);
    }

    /**
     * will used by the returnCoordinates, if needed.... to set the position, if the booth dialog is needed
     *
     * @param adapter the adapter the needed map coordinates are at the actual first point
     */
    public void returnCoordinates(final SimpleCursorAdapter adapter) {
        // coordinates as 2d values
        Point3F coordinateAsMapdata = MapDataHelper.createPixelCoordinate(new Point3F(adapter.getCursor().getDouble(adapter.getCursor().getColumnIndex("x")),
                adapter.getCursor().getDouble(adapter.getCursor().getColumnIndex("y")),
                adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("floor"))));

        // Reads x, y and floor from whichever row the adapter's cursor currently points at, then
        // converts them with MapDataHelper.createPixelCoordinate.
        Logs.d(ExhibitorListFragment.class, "Cursor : " + coordinateAsMapdata);

        // generate a new Bundle
        Bundle arguments  = new Bundle();
        arguments.putFloat("COORDINATE_X", coordinateAsMapdata.getX());
        arguments.putFloat("COORDINATE_Y", coordinateAsMapdata.getY());
        arguments.putFloat("COORDINATE_Z", coordinateAsMapdata.getZ());

        // UP to parent...
        mListener.onVenueListItemSelected(UriEnum.SET_POSITION, arguments);
    }


    @Override
    public void loaderReset(Loader<Cursor> loader) {
        mCursorAdapter.swapCursor(null);
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_exhibitorlist;
    }

    @Override
    public String setTitleText() {
        String title;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("activityTitle")) {
            title = bundle.getString("activityTitle");
        } else {
            title = getString(R.string.content_exhibitorlist_header_text);
        }
        return title;
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        Logs.e("Here in Venue SimpleCursorAdapter setAdapter()");
        ExhibitorListCursorAdapter ad = new ExhibitorListCursorAdapter(getBaseFragmentActivity(), null, new BookmarkComponent(getActivity(),0));
        ad.setShowBookmarkAll(true);
        return ad;
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new ExhibitorQueryHelper();
    }


    @Override
    public void onListItemClick(final AdapterView<?> adapter, final View v, final int position,final long id) {
        // The clicked row supplies the item name passed to the detail screen.
        final Cursor c = (Cursor) mCursorAdapter.getItem(position);

        // This works on a copy of the arguments, so the detail screen receives the original extras
        // plus the item keys. A missing or empty mode falls back to normal.
        Bundle arguments  = new Bundle(getArguments());

        // retrieve the mode
        String mode = arguments.getString(MODE);
        // set default mode
        if (TextUtils.isEmpty(mode)) {
            mode = MODE_NORMAL; // default behaviour
        }

        // list-> detailview mode
        if (mode.equals(MODE_NORMAL)) {

            arguments.putLong("argument_id", id);
            arguments.putLongArray("argument_idList", idList);
            arguments.putInt("argument_position", position);
            arguments.putString("name_id", getNameIdExtra());
            arguments.putString("item_name", FormatHelper.handleLineBreakAndNull(c.getString(c.getColumnIndex("name"))));
            mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_DETAIL, arguments);


        } else if (mode.equals(MODE_SET_POSITION)) {
            // find coordinates, then back
            Bundle boothBundle = new Bundle();
            // This is a fresh bundle rather than the arguments, so the booth, trademark and filter
            // keys cannot redirect the booth query in createLoader.
            boothBundle.putLong(EXHIBITOR_ID, id);

            // start and handle loading from loadFinish
            getLoaderManager().restartLoader(GET_BOOTH_LIST, boothBundle, this);
        }
    }

    protected String getUri() {
        return "forlist/";
    }

    /**
     * will instantiate a new Dialog, and a new BoothListCursorAdapter to display to choose between the given booth list
     *
     * @param cursor the cursor with booth related items
     */
    protected void loadBoothDialog(Cursor cursor) {
        // check if only one booth is related
        if (cursor.getCount() == 1) {
            // no dialog needed, just go back
            Message message = new Message();
            // With exactly one booth, no dialog is needed. The handler reads the first row and
            // reports its coordinates. Zero rows also takes the dialog branch, which then shows an
            // empty list.
            message.obj = cursor;
            // handleMessage runs later on the handler's thread, not during this call.
            returnCoordinatesHandler.sendMessage(message);
        } else {
            // do create a booth list

            // main layout declare
            final Dialog boothListDialog = new Dialog(getActivity(), R.style.venuedialog);
            boothListDialog.setContentView(R.layout.dialog_exhibitor_boothlist);

            // list view activation
            ListView boothList = (ListView) boothListDialog.findViewById(R.id.layout_booth_list);

            // instantiate a new cursor adapter
            final BoothListCursorAdapter boothListCursorAdapter = new BoothListCursorAdapter(getActivity(), cursor, R.layout.list_item_booths);
            boothListCursorAdapter.setViewBinder (new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    // Every bound column passes through handleLineBreakAndNull before display.
                    String name = cursor.getString(columnIndex);
                    ((TextView) view).setText(FormatHelper.handleLineBreakAndNull(name));
                    return true;
                }
            });
            // now hook up cursor adapter to list view
            boothList.setAdapter(boothListCursorAdapter);
            boothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // kill actual dialog...
                    boothListDialog.dismiss();
                    // use the booth from current selected
                    boothListCursorAdapter.getCursor().moveToPosition(position);
                    returnCoordinates(boothListCursorAdapter);
                }
            });

            //  display booth dialog
            boothListDialog.show();
        }
    }

    @Override
    protected void updateVenueList(Cursor result) {
        if (mCursorAdapter != null) {

            // With a query helper, the adapter's two-argument swap receives it. Otherwise the base
            // update is used.
            if(mQueryHelper != null){
               ((ExhibitorListCursorAdapter) mCursorAdapter).swapCursor(result, mQueryHelper);
                invalidateListView();
            } else {
                super.updateVenueList(result);
            }


        }
    }

    /**
     * fetches required data from database to get position the exhibitor
     */
    protected class FetchBoothsFromDatabaseTask extends AsyncTask<Long, Void, Exhibitor> {

        /**
         * A async task to fetch the exhibitor for the given id
         *
         * @param ids the first entry is the id of the exhibitor
         * @return the exhibitor, or null if none was found
         */
        @Override
        protected Exhibitor doInBackground(final Long... ids) {
            // Only ids[0] is used, so execute must be given at least one id.
            return ExhibitorQueries.getExhibitorById(ContentAdapter.getDB(), ids[0]);
        }

        @Override
        protected void onPostExecute(Exhibitor e) {
            // A missing exhibitor is only logged, and no coordinates are sent.
            if (e != null) {
                returnCoordinates(e);
            } else {
                Logs.e("Error! no exhibitor found for this id");
            }
        }
    }


}
