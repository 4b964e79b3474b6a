/*
 * Lists the user's bookmarked exhibitors by pointing the parent exhibitor list at the
 * bookmark-aware provider URI and a MyVenueExhibitorQueryHelper. A BookmarkComponent is built in
 * onCreate, handed to the cursor adapter in setAdapter, and reports quick-action clicks back to
 * onItemClick, where action 1 restarts the loader. Optional sort buttons change the strategy on
 * mQueryHelper and restart the same loader. Results flow through loadFinish into idList and the
 * adapter. Row taps send the row id, idList, position and exhibitor name to the detail screen.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.MyVenueExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.ui.IndexableListView;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueExhibitorListFragment extends ExhibitorListFragment implements QuickAction.OnActionItemClickListener {

    /**
     * Shared with the adapter. It is assigned in onCreate and only read by setAdapter, which does
     * not create one.
     */
    protected BookmarkComponent bookmarkComponent;
    private ExhibitorListCursorAdapter exhibitorListCursorAdapter;

    public MyVenueExhibitorListFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        //Bookmarks
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.EXHIBITOR_TYPE);
        // The component is assigned before super.onCreate, so it already exists if the parent's
        // setup reaches setAdapter.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(final ViewGroup v) {
        // The alphabet index is hidden after the parent has built the list. The cast requires the
        // parent's listView to be an IndexableListView.
        super.initView(v);
        ((IndexableListView)listView).setIndexVisible(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        View addMoreView = v.findViewById(R.id.myvenue_addmore);
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("name_id", "Exhibitor");
                mListener.onVenueListItemSelected(UriEnum.EXHIBITOR_LIST, arguments);
            }
        });

        View sortAZ = v.findViewById(R.id.myvenue_searchbar_filter_alphabetically);
        // Sort controls are null-checked because the layout may not contain them. Each one sets a
        // strategy on mQueryHelper and restarts LOADER_ALL with getBundleWithQueryHelper, so the
        // new order reaches the query.
        if (sortAZ != null) {
            sortAZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQueryHelper.setSortStrategy(QueryHelper.SORT.SORT_AZ);
                    getLoaderManager().restartLoader(LOADER_ALL, getBundleWithQueryHelper(), MyVenueExhibitorListFragment.this);
                }
            });
        }

        // The hall button selects SORT_DISTANCE.
        View sortDistance = v.findViewById(R.id.myvenue_searchbar_filter_hall);
        if (sortDistance != null) {
            sortDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQueryHelper.setSortStrategy(QueryHelper.SORT.SORT_DISTANCE);
                    getLoaderManager().restartLoader(LOADER_ALL, getBundleWithQueryHelper(), MyVenueExhibitorListFragment.this);
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running search with the text still in the search box re-applies the typed filter each
        // time the fragment resumes.
        if (searchView != null) {
            search(searchView.getText().toString());
        }
    }

    @Override
    public void loadFinish(final Loader<Cursor> loader, final Cursor cursor) {
        // moveToFirst also rejects an empty cursor, so idList is replaced only when at least one
        // row came back. updateVenueList still receives the cursor, including a null or empty one.
        if (cursor != null && cursor.moveToFirst()) {
            Logs.d(TAG, "onLoadFinished: [" + cursor.getCount() + "] results");
            idList = getIdListFromCursor(cursor);
        } else {
            Logs.d(TAG, "onLoadFinished: no results");
        }

        updateVenueList(cursor);
    }

    @Override
    public void loaderReset(final Loader<Cursor> loader) {
        // Swapping in null drops the adapter's reference to the cursor the loader is about to
        // release.
        mCursorAdapter.swapCursor(null);
    }

    @Override
    public int setLayoutId() {
        return R.layout.myvenue_exhibitorlist;
    }

    @Override
    public String setTitleText() {
        Bundle bundle = getArguments();
        String bundleTitleName = null;
        if (bundle != null && bundle.containsKey("activityTitle")) {
            if (bundle.getString("activityTitle") != null) {
                bundleTitleName = bundle.getString("activityTitle");
            }
        } else {
            bundleTitleName = getString(R.string.myvenue_exhibitorlist_header_text);
        }
        return bundleTitleName;
    }


    @Override
    public SimpleCursorAdapter setAdapter() {
        Logs.e(TAG, " Venue SimpleCursorAdapter setAdapter()");
        // Registering this fragment sends the component's action clicks to onItemClick. The
        // adapter gets the same component for its rows.
        bookmarkComponent.setExternalActionItemClickListener(this);
        exhibitorListCursorAdapter = new ExhibitorListCursorAdapter(mContext, null, bookmarkComponent);

        return exhibitorListCursorAdapter;
    }

    @Override
    public void onItemClick(final QuickAction source, final int pos, final int actionId) {
        if (actionId == 1) { //Reload the list
            // The reload passes getArguments, while the sort buttons pass
            // getBundleWithQueryHelper.
            getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        }
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // The name is read from the adapter's cursor at the tapped position, so the loaded cursor
        // needs a "name" column. It travels as item_name alongside the same fields the event list
        // sends.
        Cursor c = (Cursor) mCursorAdapter.getItem(position);
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());
        arguments.putString("item_name", c.getString(c.getColumnIndex("name")));
        mListener.onVenueListItemSelected(UriEnum.MY_EXHIBITOR_DETAIL, arguments);
    }

    @Override
    protected String getUri() {
        // The event list adds an id IN filter to its selection. This fragment instead narrows
        // results only through this URI and the query helper below.
        return ExhibitorContentProvider.URI_FOR_LIST_WITH_BOOKMARKS;
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new MyVenueExhibitorQueryHelper();
    }
}
