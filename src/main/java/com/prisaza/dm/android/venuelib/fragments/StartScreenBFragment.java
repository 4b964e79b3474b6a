/*
 * Shows a start screen whose search results merge exhibitors, events and products into one list,
 * with each kind in its own section fed by its own cursor loader. initSections builds the three
 * sections in a fixed order. search restarts one loader for each non-null query helper, putting
 * the pattern in a bundle. createLoader turns that bundle into a selection and sort for the
 * matching content URI, and loadFinish stores each cursor in its section and hands the sections to
 * the merge adapter. The radio group records a domain, which decides the query helper that
 * onFilterClick sends and that onFilterSortChanged replaces.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.CategoryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.EventQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;
import com.prisaza.dm.android.venuelib.listadapters.ProductListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartScreenBFragment extends AbstractStartScreenFragment {

    /**
     * These loader ids are also the keys in mSections and the ids tested in createLoader,
     * loadFinish and onListItemClick.
     */
    protected static final int LIST_EXHIBITORS = 2000;
    protected static final int LIST_EVENTS = 2001;
    protected static final int LIST_PRODUCTS = 2002;

	protected MergeCursorAdapter mAdapter;
    /**
     * Declared as HashMap but built as LinkedHashMap, so values() returns sections in insertion
     * order: exhibitors, events, products. That is the order in which loadFinish adds them to the
     * merged list.
     */
    protected HashMap<Integer, MergelableSection> mSections = new LinkedHashMap<Integer, MergelableSection>();
    protected List<QueryHelper> helpers;

    protected View menuView;
    Map<UriEnum, String> helper;

    /**
     * Per-domain query helpers hold the search pattern and filter state. search skips any helper
     * that is null and warns when the exhibitor, product and event helpers are all null. The
     * category helper is only used by the filter flow.
     */
    @Deprecated
    ExhibitorQueryHelper mExhibitorQueryHelper = new ExhibitorQueryHelper();
    @Deprecated
    ProductQueryHelper mProductQueryHelper = new ProductQueryHelper();
    @Deprecated
    CategoryQueryHelper mCategoryQueryHelper = new CategoryQueryHelper();
    @Deprecated
    EventQueryHelper mEventQueryHelper = new EventQueryHelper();

    /**
     * Domain chosen by the search bar radio group. It starts as exhibitors and decides which
     * helper the filter button sends and which helper a filter result replaces.
     */
    protected UriEnum mSelectedUriDomain = UriEnum.EXHIBITOR_LIST;
    protected View globalSearchView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initQueryHelpers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The base class inflates the layout. The list then gets the merge adapter, which
        // loadFinish fills section by section.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        menuView = view.findViewById(R.id.content_startscreen);
        mAdapter = new MergeCursorAdapter(mContext);
        listView.setAdapter(mAdapter);
        initSearch(view);
        initSections();

		return view;
	}

    protected void initQueryHelpers() {
        // Creates the map only once, so a repeated call keeps any entries already stored.
        if (helper == null) {
            helper = new HashMap<UriEnum, String>();
        }
    }

    protected void initSearch(View view) {
        globalSearchView = view.findViewById(R.id.content_globalsearch_result);

        setFilterButtonVisibilityGone(true);
        // The radio group is looked up on contentView rather than on the view passed in. A change
        // only records the domain and leaves running loaders alone, so it takes effect on the next
        // filter click or filter result. Ids not listed keep the previous domain.
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.content_startscreen_searchbar_filter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.content_startscreen_searchbar_filter_category) {
                    mSelectedUriDomain = UriEnum.PRODUCT_CATEGORY_LIST;
                } else if (checkedId == R.id.content_startscreen_searchbar_filter_exhibitor) {
                    mSelectedUriDomain = UriEnum.EXHIBITOR_LIST;
                } else if (checkedId == R.id.content_startscreen_searchbar_filter_event) {
                    mSelectedUriDomain = UriEnum.EVENT_LIST;
                }
            }
        });
    }

    protected void initSections() {
        // Each section pairs its loader id with a header string and a list adapter that starts
        // without a cursor; loadFinish supplies the cursor later. Each adapter gets its own
        // bookmark component for its item type.
        mSections.put(LIST_EXHIBITORS, new MergelableSection(LIST_EXHIBITORS, getString(R.string.content_exhibitorlist_header_text), new ExhibitorListCursorAdapter(
                mContext, null, new BookmarkComponent(mContext, Bookmark.EXHIBITOR_TYPE))));
        mSections.put(LIST_EVENTS, new MergelableSection(LIST_EVENTS, getString(R.string.content_eventlist_header_text), new EventListCursorAdapter(
                mContext, null, new BookmarkComponent(mContext, Bookmark.EVENT_TYPE))));
        mSections.put(LIST_PRODUCTS, new MergelableSection(LIST_PRODUCTS, getString(R.string.content_productlist_header_text), new ProductListCursorAdapter(
                mContext, null, new BookmarkComponent(mContext, Bookmark.PRODUCT_TYPE))));
    }

    @Override
    public CursorLoader createLoader(int loaderId, Bundle bundle) {
        // When there is no bundle, or no helper under KEY_FILTER_OPTIONS, selection and sort stay
        // null, so all rows load in provider order.
        Uri contentUri = null;
        String selection = null;
        String sort = null;

        if (bundle != null) {
            QueryHelper helper = (QueryHelper) bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (helper != null) {
                selection = helper.getSelection();
                sort = helper.getSort();
            }
        }

        // Each list id maps to the provider's forlist/ path; any other id leaves the URI null.
        switch (loaderId) {
            case LIST_EXHIBITORS:
                contentUri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/");
                break;
            case LIST_EVENTS:
                contentUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "forlist/");
                break;
            case LIST_PRODUCTS:
                contentUri = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlist/");
                break;
            default:
                break;
        }

        return new CursorLoader(mContext, contentUri, null, selection, null, sort);
    }

    @Override
    public void loadFinish(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loader id picks the section. For example, when the events loader finishes, id 2001
        // selects the events section and its adapter gets the new cursor. All sections are then
        // handed to the merge adapter again, in map order, after each load.
        Integer loaderId = cursorLoader.getId();
        MergelableSection section = mSections.get(loaderId);
        section.setCursor(cursor);

        for (MergelableSection sec : mSections.values()) {
            mAdapter.addSection(sec);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the reset loader's cursor from its section so the section stops reading from
        // it.
        Integer loaderId = cursorLoader.getId();
        MergelableSection section = mSections.get(loaderId);
        section.setCursor(null);
    }

    /**
     * search calls this before restarting loaders, so no section keeps a cursor from the previous
     * pattern while the new one loads.
     */
    protected void clearSectionCursors() {
        for (MergelableSection section : mSections.values()) {
            section.setCursor(null);
        }
    }

    /**
     * Returns true in this class, so onHideLoading always hides the loading state. A subclass can
     * override it to wait until every section has loaded.
     */
    protected boolean isAllSectionLoaded() {
        return true;
    }

    @Override
    protected void onHideLoading() {
        if (isAllSectionLoaded()) {
            super.onHideLoading();
        }
    }

    @Override
	public int setLayoutId() {
		return R.layout.content_startscreen_b;
	}

	@Override
	public String setTitleText() {
		return getString(R.string.content_startscreen_header_text);
	}

	@Override
	public SimpleCursorAdapter setAdapter() {
		return null;
	}

    @Override
    protected void onFilterClick() {
        // Does nothing without a filter listener. The bundle copies the fragment arguments and
        // adds the selected domain's helper under KEY_FILTER_OPTIONS; a domain not listed sends
        // nothing.
        if (mFilterListener != null) {
            Bundle bundle = new Bundle(getArguments());
            switch (mSelectedUriDomain) {
                case EXHIBITOR_LIST:
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mExhibitorQueryHelper);
                    mFilterListener.onFilterButtonClick(bundle);
                    break;
                case PRODUCT_CATEGORY_LIST:
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mCategoryQueryHelper);
                    mFilterListener.onFilterButtonClick(bundle);
                    break;
                case PRODUCT_LIST:
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mProductQueryHelper);
                    mFilterListener.onFilterButtonClick(bundle);
                    break;
                case EVENT_LIST:
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mEventQueryHelper);
                    mFilterListener.onFilterButtonClick(bundle);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFilterSortChanged(Bundle bundle) {
        super.onFilterSortChanged(bundle);

        // Takes the base bundle and tags it with a name_id for the selected domain. mQueryHelper
        // becomes that domain's helper only when its type matches, so a helper of another type
        // never overwrites it.
        Bundle helperBundle = getBundleWithQueryHelper();

        switch (mSelectedUriDomain) {
            case EXHIBITOR_LIST:
                helperBundle.putString("name_id", "Exhibitor");
                if (mQueryHelper != null && mQueryHelper instanceof ExhibitorQueryHelper) {
                    mExhibitorQueryHelper = (ExhibitorQueryHelper) mQueryHelper;
                }
                break;
            case PRODUCT_CATEGORY_LIST:
                helperBundle.putString("name_id", "Category");
                if (mQueryHelper != null && mQueryHelper instanceof CategoryQueryHelper) {
                    mCategoryQueryHelper = (CategoryQueryHelper) mQueryHelper;
                }
                break;
            case PRODUCT_LIST:
                helperBundle.putString("name_id", "Product");
                if (mQueryHelper != null && mQueryHelper instanceof ProductQueryHelper) {
                    mProductQueryHelper = (ProductQueryHelper) mQueryHelper;
                }
                break;
            case EVENT_LIST:
                helperBundle.putString("name_id", "Event");
                if (mQueryHelper != null && mQueryHelper instanceof EventQueryHelper) {
                    mEventQueryHelper = (EventQueryHelper) mQueryHelper;
                }
                break;
            default:
                break;
        }

        // The bundle is posted to the handler instead of going straight to the listener. The
        // listener therefore runs on a later pass of the handler's looper, using whatever domain
        // is selected at that moment.
        Message msg = handler.obtainMessage(0, helperBundle);
        handler.sendMessage(msg);
    }

    @Override
    protected void search(String pattern) {
        // isNeedOpenNewScreen returns true in this class, so the body runs only in a subclass that
        // returns false.
        if (!isNeedOpenNewScreen()) {
            if (!TextUtils.isEmpty(pattern)) {
                // Merged sections and old cursors are cleared first, so results for the previous
                // pattern are not shown while the new loads run.
                mAdapter.clearAllSections();
                clearSectionCursors();

                // Each non-null helper gets the pattern and restarts its loader, which rebuilds
                // the query through createLoader. A null helper leaves its section empty.
                if (mExhibitorQueryHelper != null) {
                    mExhibitorQueryHelper.setSearch(pattern);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mExhibitorQueryHelper);
                    getLoaderManager().restartLoader(LIST_EXHIBITORS, bundle, this);
                }

                if (mProductQueryHelper != null) {
                    mProductQueryHelper.setSearch(pattern);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mProductQueryHelper);
                    getLoaderManager().restartLoader(LIST_PRODUCTS, bundle, this);
                }

                if (mEventQueryHelper != null) {
                    mEventQueryHelper.setSearch(pattern);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_FILTER_OPTIONS", mEventQueryHelper);
                    getLoaderManager().restartLoader(LIST_EVENTS, bundle, this);
                }

                // A non-empty pattern hides the menu and shows the results view; an empty pattern
                // shows the menu again.
                menuView.setVisibility(View.INVISIBLE);
                globalSearchView.setVisibility(View.VISIBLE);
            } else {
                menuView.setVisibility(View.VISIBLE);
                globalSearchView.setVisibility(View.INVISIBLE);
            }

            // This check runs after both branches. So when all three helpers are null, the menu is
            // shown and the toast appears even for a non-empty pattern.
            if (isAllFiltersTurnedOff()) {
                menuView.setVisibility(View.VISIBLE);
                globalSearchView.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "Caution! All domains are disabled in the filter options...",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected boolean isNeedOpenNewScreen() {
        return true;
    }

    private boolean isAllFiltersTurnedOff() {
        return mExhibitorQueryHelper == null && mProductQueryHelper == null && mEventQueryHelper == null;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the merged list position into the row index inside its section and finds that
        // section; the section's loader id chooses the detail screen. Only exhibitors also pass
        // the item name, read from the name column of the clicked row.
        int resultIndex = mAdapter.getSectionPosition(position);
        MergelableSection mergelableSection = mAdapter.getMergelableSection(position);

        Bundle bundle = new Bundle();
        bundle.putLong("argument_id", id);
        bundle.putInt("argument_position", resultIndex);
        UriEnum uriEnum = null;
        switch (mergelableSection.getLoaderId()) {
            case LIST_EXHIBITORS:
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                bundle.putString("name_id", "Exhibitor");
                bundle.putString("item_name", cursor.getString(cursor.getColumnIndex("name")));
                uriEnum = UriEnum.EXHIBITOR_DETAIL;
                break;
            case LIST_EVENTS:
                bundle.putString("name_id", "Event");
                uriEnum = UriEnum.EVENT_DETAIL;
                break;
            case LIST_PRODUCTS:
                bundle.putString("name_id", "Product");
                uriEnum = UriEnum.PRODUCT_DETAIL;
                break;
            default:
                break;
        }

        // The section's ids go along with the click. If the cursor is null or empty, idList keeps
        // whatever value it held before and only an error is logged.
        Cursor childCursor = mergelableSection.getCursor();
        if (childCursor != null && childCursor.moveToFirst()) {
            idList = getIdListFromCursor(childCursor);
        } else {
            Logs.e("No Results!");
        }

        bundle.putLongArray("argument_idList", idList);
        mListener.onVenueListItemSelected(uriEnum, bundle);
    }

    /**
     * Built with the default constructor, so it is tied to the looper of the thread that creates
     * the fragment. Only a Bundle payload is forwarded, together with the domain that is current
     * when the message is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                mListener.onVenueListItemSelected(mSelectedUriDomain, bundle);
            }
        }
    };
}
