/*
 * Drives a searchable, cursor-backed list screen through the support LoaderManager: subclasses
 * supply the layout, adapter, loaders and item-click handling, while this class wires up the list,
 * search field, filter button and map button. The QueryHelper is taken from the arguments or
 * created fresh in onCreate. Every change to the search field writes the text into that helper and
 * restarts a loader with a bundle carrying it. onCreateLoader shows the loading view.
 * onLoadFinished hands the cursor to the subclass, restores the scroll position saved in onPause
 * or on item click, then shows either the list or the no-results view.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.OnFilterSortChangedListener;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseContentFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnFilterSortChangedListener, TextWatcher {
    /**
     * bundle key for queryHelper and possible a list of queryHelpers
     */
    public static final String KEY_FILTER_OPTIONS_SINGLE = "KEY_FILTER_OPTIONS";
    public static final String KEY_FILTER_OPTIONS_MULTI = "KEY_FILTER_OPTIONS_MULTI";
    /**
     * Carries the typed text in the loader bundle only when no QueryHelper is present; see
     * onTextChanged.
     */
    public static final String KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT";
    public static final String KEY_SHOW_SEARCH = "KEY_SHOW_SEARCH";
    public static final int LOADER_SEARCH = 1001;
    public static final int LOADER_ALL = 1002;
    public static final int LOADER_BY_BOOTH_ID = 1003;
    public static final int LOADER_BY_ID = 1004;
    public static final int LOADER_USER_FIRST = 1005;
    
    public static final int LOADER_REPEAT_SEARCH = -1;

    protected static final String LIST_POSITION = "LIST_POSITION";
    protected static final String LIST_TOP = "LIST_TOP";
    /**
     * First visible adapter position; -1 means nothing is saved, and onLoadFinished then leaves
     * the scroll where it is.
     */
    protected int listPosition = -1;
    /**
     * Pixel offset of the first visible row's top edge, paired with listPosition for
     * setSelectionFromTop.
     */
    protected int savedListTop;

    // Layout specific variables
    protected int LAYOUT_CONTENT_RES_ID;

    protected ListView listView;
    protected CursorAdapter mCursorAdapter;
    protected long[] idList = new long[] {};

    // var-Initialize
    protected ViewGroup contentView;
    protected View filterButton;
    protected View mapView;
    protected View noResultView;
    protected View loadingView;

    /**
     * Holds the search text and filter options; after onCreate it is non-null unless
     * onFilterSortChanged replaces it from a bundle that lacks the single-helper key.
     */
    protected QueryHelper mQueryHelper;
    protected OnFilterButtonClickListener mFilterListener;

    protected EditText searchView;
    

    public BaseListFragment() {
        super();
        // Calls the subclass's setLayoutId before the subclass constructor body runs, so an
        // override must return a constant resource id and must not depend on subclass fields.
        LAYOUT_CONTENT_RES_ID = setLayoutId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnFilterButtonClickListener; any other activity
            // makes attach fail with a ClassCastException.
            mFilterListener = (OnFilterButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnVenueListItemSelectedListener.");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what saveListPosition last captured; onCreateView reads the values back.
        outState.putInt(LIST_POSITION, listPosition);
        outState.putInt(LIST_TOP, savedListTop);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check the arguments for a FilterOption Bundle
        Bundle args = getArguments();
        // The null check keeps a helper already assigned to this instance instead of re-reading it
        // from the arguments.
        if (mQueryHelper == null && args != null) {
            mQueryHelper = (QueryHelper) args.getParcelable(KEY_FILTER_OPTIONS_SINGLE);     
        }
        
        if (mQueryHelper == null) {
            // Subclasses override getNewQueryHelper to supply their own helper type; only such a
            // subclass type passes the check in onFilterClick.
            mQueryHelper = getNewQueryHelper();
        }
        
        // Runs after mQueryHelper is set, so an override can read or adjust the helper.
        getDataFromArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = (ViewGroup) inflater.inflate(LAYOUT_CONTENT_RES_ID, container, false);
        
        // Restores the scroll state written by onSaveInstanceState; with no saved state the
        // current field values stay.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(LIST_POSITION, -1);
            savedListTop = savedInstanceState.getInt(LIST_TOP, 0);
        }
        
        initView(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null && mQueryHelper != null) {
            // setText fires the TextWatcher registered in initView, so resuming re-runs
            // onTextChanged and restarts the loader with the helper's current search text.
            searchView.setText(mQueryHelper.getSearch());
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Captures the scroll state so that the next onLoadFinished or onSaveInstanceState can
        // restore it.
        saveListPosition();
    }
    
    protected void getDataFromArguments() {

    }

    protected void initView(ViewGroup view) {
        // The adapter is created anew on every view creation; a null return leaves listView
        // without an adapter until the subclass installs one.
        mCursorAdapter = setAdapter();

        loadingView = view.findViewById(R.id.content_list_loading);
        noResultView = view.findViewById(R.id.content_list_no_results);

        // ListView
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mCursorAdapter);
        listView.setOnItemClickListener(listener);

        // map button
        mapView = view.findViewById(R.id.content_changeview);
        if (mapView != null) {
            mapView.setOnClickListener(mapClickListener);
        }

        // filter button
        filterButton = view.findViewById(R.id.content_searchbar_filter);
        if (filterButton != null) {
            filterButton.setOnClickListener(filterClickListener);
        }

        // search bar
        searchView = (EditText) view.findViewById(R.id.content_searchbar);
        if (searchView != null) {
            searchView.addTextChangedListener(this);
        }
        
        // Hides the search bar only when KEY_SHOW_SEARCH is present and false; missing arguments
        // or a missing key leave it visible.
        if (getArguments() != null && !getArguments().getBoolean(KEY_SHOW_SEARCH, true)) {
            View v = view.findViewById(R.id.search_bar);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            
            v = view.findViewById(R.id.search_bar);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        
    }
    
    private void saveListPosition() {
        if (listView != null) { 
            // Example: if item 12 is the first visible row and is scrolled 30 px above the list
            // top, this stores 12 and -30, which setSelectionFromTop later reproduces.
            listPosition = listView.getFirstVisiblePosition();
            // Save the offset of the first visible item
            View v = listView.getChildAt(0);
            savedListTop = (v == null) ? 0 : v.getTop();
        }
    }

    // May be overriden
    protected QueryHelper getNewQueryHelper() {
        return new QueryHelper();
    }

    protected Bundle getBundleWithQueryHelper() {
        // Writes into the fragment's own arguments bundle when one exists, so the helper is stored
        // back into the arguments as well as returned.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable(KEY_FILTER_OPTIONS_SINGLE, mQueryHelper);

        // The multi key gets a one-element list holding the same helper, for receivers that read a
        // list of helpers.
        List<QueryHelper> list = new ArrayList<QueryHelper>();
        list.add(mQueryHelper);
        bundle.putParcelableArrayList(KEY_FILTER_OPTIONS_MULTI, (ArrayList<QueryHelper>) list);
        return bundle;
    }

    protected View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onFilterClick();
        }
    };

    protected void onFilterClick() {
        if (mFilterListener != null) {
            // check if queryHelper is default helper, only inheritate Helper can use filter
            if (mQueryHelper == null || (QueryHelper.class.equals(mQueryHelper.getClass()))) {
                Logs.e(TAG, " You try use filter button, but didn't present queryHelper for fragment.");
            } else {
                Bundle bundle = getBundleWithQueryHelper();
                mFilterListener.onFilterButtonClick(bundle);
            }
        }
    }

    @Override
    public void onFilterSortChanged(Bundle bundle) {
        if (bundle != null) {
            // When a helper is found, setting its search text fires onTextChanged, which restarts
            // the loader with the new helper.
            mQueryHelper = (QueryHelper) bundle.getParcelable(KEY_FILTER_OPTIONS_SINGLE);
            if (searchView != null && mQueryHelper != null) {
                searchView.setText(mQueryHelper.getSearch());
            }
        }
    }

    protected void setFilterButtonClickable(boolean isClickable) {
        if (filterButton != null)
            filterButton.setClickable(isClickable);

    }

    /**
     * A true argument hides the button with GONE, and false shows it.
     */
    protected void setFilterButtonVisibilityGone(boolean isVisible) {
        if (filterButton != null) {
            if (isVisible)
                filterButton.setVisibility(View.GONE);
            else
                filterButton.setVisibility(View.VISIBLE);
        }

    }

    protected void setMapButtonClickable(boolean isClickable) {
        if (mapView != null)
            mapView.setClickable(isClickable);
    }

    protected View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the coming-soon toast instead of opening the map when the map_availability
            // property is false.
            if (PropertyManager.getInstance().getBoolean("map_availability")) {
                onMapClick();
            } else {
                // Toast info to user
                Toast.makeText(mContext, mContext.getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
            }
        }
    };

    protected void onMapClick() {
        boolean mapAvailable = true;
        try {
            // Defaults to true when reading the property throws, so the map still opens in that
            // case.
            mapAvailable = PropertyManager.getInstance().getBoolean("map_availability");
        } catch (Exception e) {
            Logs.d("");
        }
        if (mapAvailable) {
            Bundle extras = new Bundle();
            extras.putInt("MAP_MODE", MapConstants.MAP_MODE_NORMAL);
            // Asks the inherited listener to open the map screen in normal mode.
            mListener.onVenueListItemSelected(UriEnum.MAP, extras);
        }

    }

    protected void updateVenueList(Cursor result) {
        if (mCursorAdapter != null) {
            // swapCursor hands back the previous cursor without closing it.
            mCursorAdapter.swapCursor(result);
            invalidateListView();
        }
    }

    protected void invalidateListView() {
        if (listView != null) {
            listView.setFastScrollEnabled(true);
            // postInvalidate schedules the redraw on the UI thread.
            listView.postInvalidate();
        }
    }

    // abstract methods to be implemented
    public abstract void loadFinish(Loader<Cursor> loader, Cursor result);

    public abstract void loaderReset(Loader<Cursor> loader);

    public abstract CursorLoader createLoader(int loaderId, Bundle bundle);

    public abstract int setLayoutId();

    public abstract CursorAdapter setAdapter();

    // default item click listener
    protected AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Saving before navigating lets the list return to this row when the loader next
            // delivers.
            saveListPosition();
            onListItemClick(parent, itemView, position, id);
        }
    };
    
    public abstract void onListItemClick(AdapterView<?> parent, View itemView, int position, long id);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Called for each new or restarted loader, so every search shows the loading view and
        // hides the list until onLoadFinished.
        onShowLoading();
        return createLoader(id, bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
    	loadFinish(loader, result); 
        // Runs after loadFinish so that the saved position is applied to the new rows.
        if (listPosition != -1) {
            listView.setSelectionFromTop(listPosition, savedListTop);
        }
    	onHideLoading();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loaderReset(loader);
    }

    protected void onShowLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (noResultView != null) {
        	noResultView.setVisibility(View.INVISIBLE);
        }
        if (listView != null) {
        	listView.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void onHideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView != null) {
        	listView.setVisibility(View.VISIBLE);
        }
        if (noResultView != null && listView != null) {
        	// The empty check reads the list's item count after loadFinish, so a subclass must
        	// have put the cursor into the list's adapter by then.
        	if (listView.getCount() == 0) {
        		noResultView.setVisibility(View.VISIBLE);
        	} else {
        		noResultView.setVisibility(View.INVISIBLE);
        	}
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = "";
        // A null or empty sequence becomes an empty string, so the helper never receives null from
        // this method.
        if (!TextUtils.isEmpty(s)) {
            text = s.toString();
        }
        if (mQueryHelper != null) {
            mQueryHelper.setSearch(text);
            search(text);
        } else if(!TextUtils.isEmpty(text)) {
            // Without a helper, non-empty text goes to LOADER_SEARCH under KEY_SEARCH_TEXT on a
            // copy of the arguments, and empty text reloads LOADER_ALL with the arguments
            // unchanged.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString(KEY_SEARCH_TEXT, text);
            getLoaderManager().restartLoader(LOADER_SEARCH, bundle, this);
        } else {
            getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void search(String searchText) {
        // Ignores searchText: the text is already in mQueryHelper, which getBundleWithQueryHelper
        // places in the bundle for createLoader.
        Bundle bundle = getBundleWithQueryHelper();
        getLoaderManager().restartLoader(LOADER_ALL, bundle, this);
    }
    
}
