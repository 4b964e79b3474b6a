/*
 * Start screen that shows exhibitors, talks and product categories as sections merged into one
 * list through CustomMergeCursorAdapter. initSections registers one section and cursor adapter per
 * loader id, and initQueryHelpers creates the matching query helper for each id. The adapter gets
 * this fragment as its search listener. openAdvancedSearch and openShowAll take a loader id, look
 * up the helper with that id and pass it as "KEY_FILTER_OPTIONS" to the filter listener or the
 * venue list listener.
 */
package com.prisaza.dm.venue.android.emo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.database.queryhelpers.CategoryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;
import com.prisaza.dm.android.venuelib.fragments.StartScreenAFragment;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;
import com.prisaza.dm.android.venuelib.listadapters.ProductCategoryListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.TalkListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.listadapter.CustomMergeCursorAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomStartScreenFragment extends StartScreenAFragment implements
        CustomMergeCursorAdapter.ISearchListener {

    public CustomStartScreenFragment() {
        super();
    }

    // ====================================================================================================
    // == Lifecycle
    // ====================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first so listView exists; the adapter field is then overwritten
        // with the merge adapter, which reports section actions back to this fragment.
        contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        mAdapter = new CustomMergeCursorAdapter(mContext);
        ((CustomMergeCursorAdapter) mAdapter).setSearchListener(this);
        listView.setAdapter(mAdapter);

        return contentView;
    }

    @Override
    protected void initSections() {
        // Section keys must match the loader ids in initQueryHelpers and the cases in
        // openAdvancedSearch and openShowAll.
        mSections.put(
                LIST_EXHIBITORS,
                new MergelableSection(LIST_EXHIBITORS, getString(R.string.content_exhibitorlist_header_text),
                        new ExhibitorListCursorAdapter(
                                mContext,
                                null,
                                new BookmarkComponent(mContext, Bookmark.EXHIBITOR_TYPE))
                )
        );

        mSections.put(
                LIST_TALKS,
                new MergelableSection(LIST_TALKS, getString(R.string.content_eventlist_header_text),
                        new TalkListCursorAdapter(
                                mContext,
                                null,
                                new BookmarkComponent(mContext, Bookmark.TALK_TYPE))
                )
        );

        mSections.put(
                LIST_CATEGORY,
                new MergelableSection(LIST_CATEGORY, getString(R.string.content_productlist_header_text),
                        new ProductCategoryListCursorAdapter(mContext, null, false, false)

                )
        );
    }

    @Override
    protected void initQueryHelpers() {
        // Helpers are built only once; later calls reuse the existing list with its loader ids and
        // sort settings.
        if (helpers == null) {
            helpers = new ArrayList<QueryHelper>();

            QueryHelper q;

            q = new ExhibitorQueryHelper();
            q.setLoaderId(LIST_EXHIBITORS);
            // Only exhibitors get an explicit A–Z sort; categories and talks keep their helper's
            // default order.
            q.setSortStrategy(QueryHelper.SORT.SORT_AZ);
            helpers.add(q);

            q = new CategoryQueryHelper();
            q.setLoaderId(LIST_CATEGORY);
            helpers.add(q);

            q = new TalkQueryHelper();
            q.setLoaderId(LIST_TALKS);
            helpers.add(q);
        }
    }

    /**
     * Left empty, so the base class's static search setup does not run for this screen.
     */
    @Override
    protected void initStaticSearch() {

    }

    @Override
    protected void initSearch(View view) {
        super.initSearch(view);
        // Hides the filter button once the base search views are set up.
        setFilterButtonVisibilityGone(true);
    }

    @Override
    public void openAdvancedSearch(int loaderId) {
        Bundle arguments = new Bundle();

        // Takes the first helper whose loader id matches; if none matches, the bundle stays empty
        // and is still passed on.
        Iterator i = helpers.iterator();
        while (i.hasNext()) {
            QueryHelper q = (QueryHelper) i.next();
            if (q.getLoaderId() == loaderId) {
                arguments.putParcelable("KEY_FILTER_OPTIONS", q);
                break;
            }
        }

        // delegiere auf den FragmentListener
        switch (loaderId) {
            // Exhibitor and talk filters go to the filter listener if one is set, categories open
            // the product category list instead, and any other id does nothing.
            case LIST_EXHIBITORS:
            case LIST_TALKS:
                if (mFilterListener != null) {
                    mFilterListener.onFilterButtonClick(arguments);
                }
                break;

            case LIST_CATEGORY:
                mListener.onVenueListItemSelected(UriEnum.PRODUCT_CATEGORY_LIST, arguments);
                break;
        }
    }

    /**
     * Handle "filter" button click, fill bundle with queryHelper and start filter screen.
     */
    @Override
    protected void onFilterClick() {
        if (mFilterListener != null) {

            if (mQueryHelper != null && !(mQueryHelper instanceof QueryHelper)) {
                Bundle bundle = getBundleWithQueryHelper();

                mFilterListener.onFilterButtonClick(bundle);

            } else {
                Logs.e(TAG, " You try use filter button, but didn't present queryHelper for fragment.");
            }

        }
    }

    @Override
    public void openShowAll(int loaderId) {
        // open show-all list
        UriEnum listType = null;

        // Maps the section's loader id to its full list type; an unknown id leaves listType null,
        // and nothing opens.
        switch (loaderId) {
            case LIST_EXHIBITORS:
                listType = UriEnum.EXHIBITOR_LIST;
                break;
            case LIST_TALKS:
                listType = UriEnum.TALK_LIST;
                break;
            case LIST_CATEGORY:
                listType = UriEnum.PRODUCT_CATEGORY_LIST;
                break;
        }
        if (listType != null && mListener != null) {
            Bundle arguments = new Bundle();
            // Uses the same lookup as openAdvancedSearch, so the full list starts with the
            // matching section's query helper as its filter options.
            for (QueryHelper q : helpers) {
                if (q.getLoaderId() == loaderId) {
                    arguments.putParcelable("KEY_FILTER_OPTIONS", q);
                    break;
                }
            }
            mListener.onVenueListItemSelected(listType, arguments);
        }
    }
}
