/*
 * Shows exhibitors and products in one merged list, optionally limited to a product category taken
 * from the arguments. It replaces the base adapter with a MergeCursorAdapter. Each section of that
 * adapter is kept in insertion order in mSections and owns a cursor filled by the loader with the
 * same id. search clears all sections and restarts both loaders, each with its own QueryHelper,
 * and each finished load re-adds the sections to the adapter. A click is mapped back to its
 * section to open the matching detail screen along with that section's id list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.EventQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;
import com.prisaza.dm.android.venuelib.listadapters.ProductListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryFinishListFragment extends BaseListFragment {
    protected static final int LIST_EXHIBITORS = 2000;
    protected static final int LIST_EVENTS = 2001;
    protected static final int LIST_PRODUCTS = 2002;

    protected MergeCursorAdapter mAdapter;
    
    /**
     * "-1" means no category, and createLoader then uses the unfiltered forlist/ paths.
     */
    protected String productCategoryId = "-1";
    
    /**
     * Keyed by loader id; the LinkedHashMap keeps exhibitors before products whenever the sections
     * are added to the adapter.
     */
    protected Map<Integer, MergelableSection> mSections = new LinkedHashMap<Integer, MergelableSection>();

    protected ExhibitorQueryHelper mExhibitorQueryHelper;
    protected ProductQueryHelper mProductQueryHelper;
    protected EventQueryHelper mEventQueryHelper;

    /**
     * The helpers are created once per fragment instance, and search writes the current text into
     * them before each load.
     */
    public CategoryFinishListFragment() {
        mExhibitorQueryHelper = new ExhibitorQueryHelper();
        mProductQueryHelper = new ProductQueryHelper();
        mEventQueryHelper = new EventQueryHelper();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates the layout and sets listView's adapter to the null that
        // setAdapter returns; the merge adapter is installed a few lines below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	String categoryId = bundle.getString("KEY_PRODUCT_CATEGORY_ID");
        	// A bundle without the category key keeps the no-category value.
        	productCategoryId = categoryId != null ? categoryId : "-1";
            // Requires R.id.sponsor_banner in the layout whenever arguments are present, because
            // the lookup result is not null-checked.
            SponsorBannerView banner = (SponsorBannerView) v.findViewById(R.id.sponsor_banner);
            String hierarchy = bundle.getString("HIERARCHY");
            banner.showExclusiveBanner(hierarchy);
        }
        
        // Created once per fragment and reused when the view is recreated.
        if (mAdapter == null) {
            mAdapter = new MergeCursorAdapter(mContext);
        }
        listView.setAdapter(mAdapter);

        // we don't wanna use the filter for this fragment
        setFilterButtonVisibilityGone(true);

        // Each call puts new section objects under the same keys, replacing the previous ones.
        initSections();

        // Loads both lists with no search text right away; later searches arrive through the base
        // TextWatcher, which calls this override.
        search(null);

        return v;
    }

    protected void initSections()
    {
        mSections.put(LIST_EXHIBITORS, new MergelableSection(LIST_EXHIBITORS, getString(R.string.content_exhibitorlist_header_text),
                new ExhibitorListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.EXHIBITOR_TYPE))));

        mSections.put(LIST_PRODUCTS, new MergelableSection(LIST_PRODUCTS, getString(R.string.content_productlist_header_text),
                new ProductListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.PRODUCT_TYPE))));

    }

    @Override
	public CursorLoader createLoader(int loaderID, Bundle bundle) {
    	Uri uri = null;
    	String selection = null;
    	String sort = null;
    	// Example: with productCategoryId "42", the exhibitor loader queries the exhibitor
    	// provider's forlistbyid/42 path; any loader id other than the two lists leaves uri null.
    	if("-1".equals(productCategoryId)) {
    		switch (loaderID) {
	            case LIST_EXHIBITORS:
	                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/");
	                break;
	            case LIST_PRODUCTS:
	                uri = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlist/");
	                break;
	            default:
	            	break;
	        }
    	} else {
    		switch (loaderID) {
	            case LIST_EXHIBITORS:
	                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlistbyid/"+productCategoryId);
	                break;
	            case LIST_PRODUCTS:
	                uri = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlistbyid/"+productCategoryId);
	                break;
	            default:
	            	break;
	        }
    	}
    	
    	// Selection and sort come from the helper that search put in the bundle; without a helper
    	// both stay null.
    	if (bundle != null) {
    		QueryHelper queryHelper = (QueryHelper) bundle.getParcelable(KEY_FILTER_OPTIONS_SINGLE);
        	
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
		}
		
		return new CursorLoader(mContext, uri, null, selection, null, sort);
	}

	@Override
	public void loadFinish(Loader<Cursor> loader, Cursor data) {
        // Only the section whose id matches the loader gets the new cursor; then every section is
        // handed to the adapter again, including one whose loader has not finished and whose
        // cursor is still null.
        Integer key = loader.getId();
        MergelableSection value = mSections.get(key);
        value.setCursor(data);
        for (MergelableSection section : mSections.values()) {
            mAdapter.addSection(section);
        }
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public void loaderReset(Loader<Cursor> loader) {
		// Clears only the section that belongs to the reset loader; the other section keeps its
		// cursor.
		Integer key = loader.getId();
        MergelableSection value = mSections.get(key);
        value.setCursor(null);
	}
	
	protected void clearSectionCursors() {
        for (MergelableSection section : mSections.values()) {
            section.setCursor(null);
        }
    }

    @Override
    protected void onHideLoading() {
        super.onHideLoading();
    }

    @Override
    public String setTitleText() {
        String title;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("activityTitle")) {
            title = bundle.getString("activityTitle");
        } else {
            title = getString(R.string.content_categorylist_header_text);
        }
        return title;
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_globalsearch;
    }

    @Override
    public CursorAdapter setAdapter() {
        // Returning null leaves the base mCursorAdapter null, so the base updateVenueList does
        // nothing; the list uses mAdapter, set in onCreateView.
        return null;
    }

    @Override
    public void onFilterSortChanged(Bundle newFilterBundles) {
        // The bundle's contents are ignored; its presence alone triggers a new search with the
        // text currently in the search field.
        if (newFilterBundles != null) {
            search(searchView.getText().toString());
        }
    }

    @Override
    protected void search(String search) {
        if (mAdapter != null) {
            // Clearing before the restart keeps rows from an earlier search out of the list until
            // the new cursors arrive; the mAdapter check makes calls before onCreateView do
            // nothing.
            mAdapter.clearAllSections();
            clearSectionCursors();

            Bundle bundle = new Bundle();
            mExhibitorQueryHelper.setSearch(search);
            bundle.putParcelable(KEY_FILTER_OPTIONS_SINGLE, mExhibitorQueryHelper);
            // Each loader gets its own new bundle, because both helpers are stored under the same
            // key.
            getLoaderManager().restartLoader(LIST_EXHIBITORS, bundle, this);

            bundle = new Bundle();
            mProductQueryHelper.setSearch(search);
            bundle.putParcelable(KEY_FILTER_OPTIONS_SINGLE, mProductQueryHelper);
            getLoaderManager().restartLoader(LIST_PRODUCTS, bundle, this);

        }
    }

    @Override
    public void onListItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // get position, based on adapter and item position, get loader detail
        // for id
        int sectionPosition = mAdapter.getSectionPosition(position);
        MergelableSection section = mAdapter.getMergelableSection(position);
        UriEnum uriEnum = null;
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        arguments.putInt("argument_position", sectionPosition);
        switch (section.getLoaderId()) {
            case LIST_EXHIBITORS:
                // The exhibitor name is read from the adapter item at the clicked position;
                // products pass no name.
                Cursor c = (Cursor) mAdapter.getItem(position);
                arguments.putString("name_id", "Exhibitor");
                arguments.putString("item_name", c.getString(c.getColumnIndex("name")));
                uriEnum = UriEnum.EXHIBITOR_DETAIL;
                break;
           case LIST_PRODUCTS:
                arguments.putString("name_id", "Product");
                uriEnum = UriEnum.PRODUCT_DETAIL;
                break;
        }

        long [] list = new long[] {};
        Cursor result = section.getCursor();
        // The id list covers only the clicked section's cursor; an empty or missing cursor gives
        // an empty array.
        if(result != null && result.moveToFirst()) {
            list = getIdListFromCursor(result);
        } else {
            Logs.e("No Results!");
        }
        arguments.putLongArray("argument_idList", list);
        
        // uriEnum stays null if the section's loader id matches neither list.
        mListener.onVenueListItemSelected(uriEnum, arguments);
    }

}
