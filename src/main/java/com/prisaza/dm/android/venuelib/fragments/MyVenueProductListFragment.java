/*
 * Lists products from the bookmark-aware product URI and lets the user re-sort them, add more, or
 * open one. Each finished load goes through loadFinish, which records every row's id in idList and
 * then swaps the cursor into the ProductListCursorAdapter together with the current query helper.
 * onListItemClick forwards idList and the tapped position so the detail screen can step through
 * the same results. The bookmark component is shared with the adapter and reports quick-action
 * clicks back to onItemClick, which reloads the list.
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
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.MyVenueProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.dialogs.QuickAction;
import com.prisaza.dm.android.venuelib.listadapters.ProductListCursorAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class MyVenueProductListFragment extends ProductListFragment
		implements QuickAction.OnActionItemClickListener {

	/**
	 * Created in onCreate and handed to the adapter in setAdapter, which dereferences it, so it
	 * must exist before setAdapter runs.
	 */
	private BookmarkComponent bookmarkComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned ahead of super.onCreate, so any setAdapter call made during the parent's
		// onCreate already finds it non-null.
		bookmarkComponent = new BookmarkComponent(mContext,
				1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the search with the text currently in the search box, so the list is reloaded
		// each time the fragment resumes.
		search(searchView.getText().toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Used without a null check, so the layout from setLayoutId must contain this view.
        // Tapping it opens the general product list with name_id set to Product.
        View addMoreView = v.findViewById(R.id.myvenue_addmore);
        addMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle args = new Bundle();
				args.putString("name_id", "Product");
				mListener.onVenueListItemSelected(UriEnum.PRODUCT_LIST, args);
			}
		});


        // The sort controls are optional in the layout and are wired only when present. Each one
        // changes the query helper's sort strategy and restarts LOADER_ALL with a bundle built
        // from that helper, so the new order comes from a fresh query rather than from reordering
        // the current cursor.
        View sortAZ = v.findViewById(R.id.myvenue_searchbar_filter_alphabetically);
        if (sortAZ != null) {
            sortAZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQueryHelper.setSortStrategy(QueryHelper.SORT.SORT_AZ);
                    getLoaderManager().restartLoader(LOADER_ALL,
                            getBundleWithQueryHelper(), MyVenueProductListFragment.this);
                }
            });
        }

        View sortDistance = v.findViewById(R.id.myvenue_searchbar_filter_hall);
        if( sortDistance != null) {
            sortDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQueryHelper.setSortStrategy(QueryHelper.SORT.SORT_DISTANCE);
                    getLoaderManager().restartLoader(LOADER_ALL,
                            getBundleWithQueryHelper(), MyVenueProductListFragment.this);
                }
            });
        }

        return v;
    }

	/**
	 * Update the view with new data by the cursor
	 *
     * @param result Cursor
	 */
	@Override
	protected void updateVenueList(Cursor result) {
        ((ProductListCursorAdapter)mCursorAdapter).swapCursor( result, mQueryHelper);
    }

	@Override
	protected QueryHelper getNewQueryHelper() {
		// Supplies the query helper whose sort strategy the sort buttons change and which
		// updateVenueList passes to the adapter with each cursor.
		return new MyVenueProductQueryHelper();
	}

	@Override
	protected String getUri() {
		return ProductContentProvider.URI_FOR_LIST_WITH_BOOKMARKS;
	}

	/**
	 * Update data when load finished
	 *
	 * @param loader Loader
	 * @param result Cursor
	 */
	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor result) {
		// make id list for intent extra
		if (result != null && result.moveToFirst()) {
			// Makes one slot per row and takes column 0 of each row as its id. For example, three
			// rows whose first column holds 7, 9 and 12 give idList {7, 9, 12} in cursor order,
			// matching list positions 0 to 2.
			idList = new long[result.getCount()];
			for (int i = 0; i < idList.length; i++) {
				idList[i] = result.getLong(0);
				result.moveToNext();
			}
		} else {
			// With a null or empty cursor, idList keeps whatever the previous load stored, while
			// the adapter still receives the result.
			Logs.d(TAG, "onLoadFinished: No results");
		}
		updateVenueList(result);
	}

    /**
     * For cleaning up, no references to the Cursor
     *
     * @param loader Loader
     */
    @Override
    public void loaderReset(Loader<Cursor> loader) {
        // changeCursor closes the cursor it replaces, leaving the adapter with none, unlike the
        // swapCursor used in updateVenueList.
        mCursorAdapter.changeCursor(null);
    }

    /**
     * Load my layout here
     *
     * @return int
     */
    @Override
    public int setLayoutId() {
        return R.layout.myvenue_productlist;
    }

    /**
     * Set custom title for action bar
     *
     * @return String
     */
    @Override
    public String setTitleText() {
        String titleText;
        Bundle args = getArguments();
        // An activityTitle argument overrides the default product header string.
        if (args != null && args.containsKey("activityTitle")) {
        	titleText = args.getString("activityTitle");
        } else {
        	titleText = getString(R.string.myvenue_productlist_header_text);
        }
        return titleText;
    }

    /**
     * Set simple cursor adapter panameter
     *
     * @return SimpleCursorAdapter
     */
    @Override
    public SimpleCursorAdapter setAdapter() {
    	// Registers this fragment for the component's quick-action clicks before the adapter
    	// receives the component, so those clicks reach onItemClick.
    	bookmarkComponent.setExternalActionItemClickListener(this);
        return new ProductListCursorAdapter(mContext, null, bookmarkComponent);
    }


	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Action id 1 reloads LOADER_ALL with the fragment's own arguments, not the query-helper
		// bundle that the sort buttons pass.
		if (actionId == 1) {
			getLoaderManager().restartLoader(LOADER_ALL,
					getArguments(), this);
		}
	}

	@Override
	public void onListItemClick(final AdapterView<?> l, View v,
			final int position, final long id) {
		Bundle args = new Bundle();
		args.putLong("argument_id", id);
		// idList and position together let the detail screen step through the same ordered results
		// that the list shows.
		args.putLongArray("argument_idList", idList);
		args.putInt("argument_position", position);
		args.putString("name_id", getNameIdExtra());

		mListener.onVenueListItemSelected(UriEnum.MY_PRODUCT_DETAIL, args);
	}
}
