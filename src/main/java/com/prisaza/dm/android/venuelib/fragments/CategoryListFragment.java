/*
 * A category browser list that reads a parent category id and a hierarchy from its arguments and
 * passes them to a CategoryQueryHelper. It then runs two loaders: one for the category rows, and
 * one for the parent category's own row, which runs only when parentId is non-null. The parent
 * row's exhibitor and product counts fill two header rows added above the list. Clicking a header
 * or a row builds a bundle for UriEnum.PRODUCT_CATEGORY_LIST. A row either drills into its
 * subcategories or opens as a leaf, depending on its subcategory count.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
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
import com.prisaza.dm.android.venuelib.contentproviders.CategoryContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.CategoryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.ProductCategoryListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.DomainObject;
import com.prisaza.dm.android.venuelib.ui.HeaderExhibitorCategoryList;
import com.prisaza.dm.android.venuelib.ui.HeaderProductCategoryList;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class CategoryListFragment extends BaseListFragment {
    /**
     * Data key for the item count of a category without subcategories.
     */
    @Deprecated
    public static final String COUNT = "count";

    /**
     * Data key for product cat childs
     */
    public static final String KEY_PARENT_CATEGORY_ID = "KEY_PARENT_CATEGORY_ID";

    /**
     * Data key for last category item
     */
    public static final String KEY_PRODUCT_CATEGORY_ID = "KEY_PRODUCT_CATEGORY_ID";

    /**
     * Data key for product cat firms
     */
    public static final String KEY_EXHIBITOR_DIRECT_COUNT = "KEY_EXHIBITOR_DIRECT_COUNT";

    /**
     * Data key for product cat products
     */
    public static final String KEY_PRODUCT_DIRECT_COUNT = "KEY_PRODUCT_DIRECT_COUNT";

    /**
     * Data key for the category hierarchy
     */
    public static final String HIERARCHY = "HIERARCHY";

    /**
     * Data key for whether the selected category has no subcategories.
     */
    public static final String IS_CATEGORY_EMPTY = "is_category_empty";

    /**
     * Hierarchy read from the arguments. It is shown in the sponsor banner and handed to the query
     * helper.
     */
    protected String hierarchy;

    /**
     * Starts as "-1", but getDataFromArguments overwrites it with getString, which yields null
     * when the key is absent. Null means top level: no header rows and no by-id loader. Only when
     * there are no arguments at all does "-1" remain, and then headers are built and "byid/-1" is
     * queried.
     */
    protected String parentId = "-1";

    /**
     * Built only by initHeaderList when parentId is non-null, so every use checks for null first.
     */
    protected HeaderExhibitorCategoryList mAllExhibitorHeader = null;

    protected HeaderProductCategoryList mAllProductHeader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view must contain R.id.sponsor_banner, or the next line throws.
        SponsorBannerView banner = (SponsorBannerView) v.findViewById(R.id.sponsor_banner);
        banner.showExclusiveBanner(hierarchy);
        setFilterButtonClickable(false);
        setFilterButtonVisibilityGone(true);
        // restartLoader, unlike initLoader, discards any earlier loader with this id, so the
        // current arguments and their KEY_FILTER_OPTIONS are always applied.
        getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
        if (parentId != null) {
            // parent category, used for the header counts
            getLoaderManager().restartLoader(LOADER_BY_ID, getArguments(),
                    this);
        }
        return v;
    }

    /**
     * 
     * liest parentId und hierarchy aus Bundle und
     * gibt diese an den Queryhelper (falls vorhanden) weiter.
     * 
     * 
     */
    @Override
    protected void getDataFromArguments() {
        // Without arguments nothing is set and parentId keeps its "-1" default.
        if (getArguments() != null) {
            parentId = getArguments().getString(KEY_PARENT_CATEGORY_ID);
            hierarchy = getArguments().getString(HIERARCHY);
            // Only a CategoryQueryHelper receives the values. Any other helper just logs an error
            // and its query ignores parentId and hierarchy.
            if (mQueryHelper instanceof CategoryQueryHelper) {
                CategoryQueryHelper helper = ((CategoryQueryHelper)mQueryHelper);
                helper.setParentId(parentId);
                helper.setHierarchy(hierarchy);
            }
            else {
                Logs.e("For Categories QueryHelper must will been is CategoryQueryHelper");
            }
        }
    }

    @Override
    protected void initView(ViewGroup view) {
        super.initView(view);
        initHeaderList();
    }

    /**
     * Check if we are in subcategories. Then we need headerView
     */
    protected void initHeaderList() {
        // Top-level lists, where parentId is null, get no headers.
        if (parentId != null) {
            mAllExhibitorHeader = new HeaderExhibitorCategoryList(mContext);
            mAllProductHeader = new HeaderProductCategoryList(mContext);

            if (listView != null) {
                // The adapter is detached first and set again after the headers are added, because
                // older ListView versions accept addHeaderView only before setAdapter. From then
                // on list positions include the two headers.
                listView.setAdapter(null);
                listView.addHeaderView(mAllExhibitorHeader);
                listView.addHeaderView(mAllProductHeader);
                listView.setAdapter(mCursorAdapter);
            }

        }
    }

    @Override
    public CursorLoader createLoader(final int id, final Bundle bundle) {
        CursorLoader loader = null;
        Uri uri;
        String selection = null;
        String sort = null;

        switch (id) {
            case LOADER_BY_ID:
                if (parentId != null) {
                    // For example, parentId "12" gives the content URI followed by "byid/12".
                    uri = Uri.withAppendedPath(CategoryContentProvider.getCONTENT_URI(), "byid/"
                            + parentId);
                }
                else {
                    // Returns a null loader when there is no parent. onCreateView never starts
                    // this loader in that case.
                    return loader;
                }
                break;
            default:
                uri = Uri.withAppendedPath(CategoryContentProvider.getCONTENT_URI(),
                        CategoryContentProvider.URI_CATEGORIES);
                // filter options passed in the bundle take precedence over the fragment's own query helper
                if (bundle != null) {
                    QueryHelper queryHelper = bundle.getParcelable("KEY_FILTER_OPTIONS");
                    if (queryHelper != null) {
                        selection = queryHelper.getSelection();
                        sort = queryHelper.getSort();
                    }
                    else if(mQueryHelper != null){
                        selection = mQueryHelper.getSelection();
                        sort = mQueryHelper.getSort();
                    }
                }
        }

        // A null projection selects all columns, and there are no selection arguments.
        loader = new CursorLoader(mContext, uri, null, selection, null, sort);

        return loader;
    }

    @Override
    public void loadFinish(final Loader<Cursor> loader, final Cursor result) {
        switch (loader.getId()) {
            case LOADER_BY_ID:

                if (result != null) {
                    result.moveToFirst();
                    int exhi_direct = DomainObject.getIntegerValue(result,
                            "exhibitorjoinsdirect");
                    int exhi_hierar = DomainObject.getIntegerValue(result,
                            "exhibitorjoinshierarchical");
                    // A header count is set only when the direct count is positive and strictly
                    // below the hierarchical one. Direct 3 with hierarchical 10 sets 3; direct 10
                    // with hierarchical 10 leaves the header untouched.
                    if (exhi_direct > 0 && exhi_direct < exhi_hierar && mAllExhibitorHeader != null) {
                        mAllExhibitorHeader.setCount(exhi_direct);
                    }

                    int product_direct = DomainObject.getIntegerValue(result,
                            "productjoinsdirect");
                    int product_hierar = DomainObject.getIntegerValue(result,
                            "productjoinshierarchical");
                    if (product_direct > 0 && product_direct < product_hierar
                            && mAllProductHeader != null) {
                        mAllProductHeader.setCount(product_direct);
                    }
                }
                break;
            default:
                if (result != null && result.moveToFirst()) {
                    // idList is replaced only when rows exist; an empty or null result keeps the
                    // previous list. updateVenueList is called in both cases, with the result as
                    // given.
                    idList = getIdListFromCursor(result);
                }
                else {
                    Logs.d(TAG, "onLoadFinished: no results");
                }
                updateVenueList(result);
                break;
        }

    }

    @Override
    public void loaderReset(final Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_BY_ID:
                // Resetting the parent loader zeroes both header counts, so stale numbers are not
                // shown.
                if (mAllExhibitorHeader != null) {
                    mAllExhibitorHeader.setCount(0L);
                }
                if (mAllProductHeader != null) {
                    mAllProductHeader.setCount(0L);
                }
                break;
            default:
                // Detaches the cursor so the adapter stops using data from the reset loader.
                mCursorAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_product_categorylist;
    }

    @Override
    public String setTitleText() {
        String title;
        Bundle bundle = getArguments();
        // An "activityTitle" argument overrides the default title. Every click bundle passes this
        // title on, so it carries down through drill-down levels.
        if (bundle != null && bundle.containsKey("activityTitle")) {
            title = bundle.getString("activityTitle");
        }
        else {
            title = getString(R.string.content_categorylist_header_text);
        }
        return title;
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // Created without a cursor; rows arrive once the list loader finishes.
        return new ProductCategoryListCursorAdapter(mContext, null, true, false);
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new CategoryQueryHelper();
    }

    @Override
    public void onListItemClick(final AdapterView<?> adapter, final View view, final int position,
            final long id) {
        // Headers are told apart from category rows by view type. Both header branches open the
        // parent itself as a leaf, with IS_CATEGORY_EMPTY true.
        if (view instanceof HeaderExhibitorCategoryList) {
            Bundle bundle = new Bundle();
            UriEnum uriEnum = UriEnum.PRODUCT_CATEGORY_LIST;
            // Uses this fragment's hierarchy, replacing null with "", unlike the row branch, which
            // takes it from the clicked row.
            String hierarchy = getArguments().getString(HIERARCHY);
            bundle.putString("name_id", getNameIdExtra());
            bundle.putString(HIERARCHY, hierarchy != null ? hierarchy : "");
            bundle.putString("activityTitle", setTitleText());
            bundle.putString(KEY_PRODUCT_CATEGORY_ID, String.valueOf(parentId));
            bundle.putBoolean(IS_CATEGORY_EMPTY, true);
            // Carries the exhibitor count shown in the header, or "0" if there is no header.
            bundle.putString(KEY_EXHIBITOR_DIRECT_COUNT,
                    mAllExhibitorHeader != null ? String.valueOf(mAllExhibitorHeader.getCount())
                            : "0");
            mListener.onVenueListItemSelected(uriEnum, bundle);
        }
        else if (view instanceof HeaderProductCategoryList) {
            Bundle bundle = new Bundle();
            UriEnum uriEnum = UriEnum.PRODUCT_CATEGORY_LIST;
            String hierarchy = getArguments().getString(HIERARCHY);
            bundle.putString("name_id", getNameIdExtra());
            bundle.putString(HIERARCHY, hierarchy != null ? hierarchy : "");
            bundle.putString("activityTitle", setTitleText());
            bundle.putString(KEY_PRODUCT_CATEGORY_ID, String.valueOf(parentId));
            bundle.putBoolean(IS_CATEGORY_EMPTY, true);
            // Same as the exhibitor branch, but passes the product header's count under
            // KEY_PRODUCT_DIRECT_COUNT.
            bundle.putString(KEY_PRODUCT_DIRECT_COUNT,
                    mAllProductHeader != null ? String.valueOf(mAllProductHeader.getCount()) : "0");
            mListener.onVenueListItemSelected(uriEnum, bundle);
        }
        else {
            Bundle bundle = new Bundle();
            UriEnum uriEnum = UriEnum.PRODUCT_CATEGORY_LIST;
            // Adapter positions exclude headers. With two headers, tapping list position 2 reads
            // adapter item 0.
            Cursor c = (Cursor) mCursorAdapter.getItem(position - listView.getHeaderViewsCount());

            final String SUBCAT_COUNT = "subcategory_count";
            // The row's subcategory_count decides between opening a leaf and drilling down.
            long count = c.getLong(c.getColumnIndex(SUBCAT_COUNT));
            String hierarchy = c.getString(c.getColumnIndex("hierarchy"));
            bundle.putString("name_id", getNameIdExtra());
            bundle.putString(HIERARCHY, hierarchy);
            bundle.putString("activityTitle", setTitleText());

            // Both branches target the same UriEnum; only the keys and IS_CATEGORY_EMPTY differ.
            // With a count of 0 the row id goes under KEY_PRODUCT_CATEGORY_ID, together with the
            // row's "count". Otherwise it goes under KEY_PARENT_CATEGORY_ID, which
            // getDataFromArguments reads back as parentId on the next level.
            if (count == 0) {
                bundle.putString(KEY_PRODUCT_CATEGORY_ID, String.valueOf(id));
                bundle.putBoolean(IS_CATEGORY_EMPTY, true);
                bundle.putString(COUNT, c.getString(c.getColumnIndex("count")));
            }
            else {
                bundle.putString(KEY_PARENT_CATEGORY_ID, String.valueOf(id));
                bundle.putBoolean(IS_CATEGORY_EMPTY, false);
            }
            mListener.onVenueListItemSelected(uriEnum, bundle);
        }
    }
}
