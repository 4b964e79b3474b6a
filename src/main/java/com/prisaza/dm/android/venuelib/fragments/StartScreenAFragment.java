/*
 * A start-screen fragment that runs one global search across the exhibitor, talk and product lists
 * and shows the results as sections of one merged list. onCreate builds one QueryHelper per loader
 * id, and onCreateView installs a MergeCursorAdapter and a section for each of the same ids.
 * search writes the text into every helper and restarts a loader for each enabled helper, passing
 * the helper in the bundle. createLoader turns that helper into a provider query, and loadFinish
 * stores the cursor in the matching section and re-adds all sections to the adapter. The helpers
 * also travel to and from the filter screen, and a list click is turned into a detail destination
 * with an argument bundle.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.CategoryContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ProductContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.SpeakerContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeableAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;
import com.prisaza.dm.android.venuelib.listadapters.ProductListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.TalkListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.sponsor.SearchWordSponsoringService;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StartScreenAFragment extends AbstractStartScreenFragment {

    /**
     * createLoader and onListItemClick still handle this id, but initSections and initQueryHelpers
     * here register no section or helper for it.
     */
    @Deprecated protected static final int LIST_EVENTS = 2001;

    /**
     * Each id serves as loader id, as section key in mSections and as the switch key in
     * createLoader and onListItemClick, so the values must stay distinct.
     */
    protected static final int LIST_EXHIBITORS = 2000;
    protected static final int LIST_PRODUCTS = 2002;
    protected static final int LIST_TALKS = 2003;
    protected static final int LIST_CATEGORY = 2005;

    //Program
    protected static final int LIST_SESSIONS = 2004;

    //Conference Speaker
    protected static final int LIST_CONFERENCE_SPEAKER = 2006;

    //Conference Trademarks
    protected static final int LIST_TRADEMARKS = 2007;


    protected View globalSearchView;
    protected View menuView;
    protected View searchWordBanner;
    /**
     * Passed with searchWordBanner to the sponsoring service on every search call.
     */
    protected Handler searchWordHandler = new Handler();
    /**
     * One helper per searched list, tied to a section by its loader id; onFilterSortChanged
     * replaces its contents, and the list is parcelled to the filter screen.
     */
    protected List<QueryHelper> helpers;

    protected MergeCursorAdapter mAdapter;

    /**
     * A LinkedHashMap keeps insertion order, so loadFinish adds sections to the adapter in
     * exhibitors, talks, products order.
     */
    protected HashMap<Integer, MergelableSection> mSections = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Built here rather than in onCreateView, so the helpers and their filter state outlive
        // view recreation; the null check inside prevents a rebuild.
        initQueryHelpers();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle aSavedInstanceState) {

        View v = super.onCreateView(inflater, aContainer, aSavedInstanceState);
        menuView = v.findViewById(R.id.content_startscreen);

        // The adapter must exist before initSections and before any loader result reaches
        // loadFinish, which adds sections to it.
        mAdapter = new MergeCursorAdapter(mContext);
        listView.setAdapter(mAdapter);

        // Runs after super.onCreateView because both methods look up views in the layout inflated
        // there.
        initSearch(v);
        initSections();

        return v;
    }



    protected void initSearch(View aView) {

        globalSearchView = aView.findViewById(R.id.content_globalsearch_result);
        searchWordBanner = aView.findViewById(R.id.content_searchword_banner);
        setFilterButtonVisibilityGone(false);

        // Making the field focusable and dropping its click listener lets a tap go straight to
        // text entry.
        if (searchView != null) {
            searchView.setFocusable(true);
            searchView.setOnClickListener(null);
        }
    }

    protected void initSections() {

        MergelableSection section;

        // Each section starts without a cursor; loadFinish attaches one later. The
        // BookmarkComponent type given here is what loadFinish reads back through the adapter's
        // getBookmarkType.
        section = new MergelableSection(LIST_EXHIBITORS
                , getString(R.string.content_exhibitorlist_header_text)
                , new ExhibitorListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.EXHIBITOR_TYPE)));

        mSections.put(LIST_EXHIBITORS, section);

        section = new MergelableSection(LIST_TALKS
                , getString(R.string.content_eventlist_header_text)
                , new TalkListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.TALK_TYPE)));

        mSections.put(LIST_TALKS, section);

        section = new MergelableSection(LIST_PRODUCTS
                , getString(R.string.content_productlist_header_text)
                , new ProductListCursorAdapter(mContext, null, new BookmarkComponent(mContext, Bookmark.PRODUCT_TYPE)));

        mSections.put(LIST_PRODUCTS, section);

    }

    protected void initQueryHelpers() {
        if (helpers == null) {
            helpers = new ArrayList<>();

            QueryHelper helper;

            helper = new ExhibitorQueryHelper();
            // This id links the helper to the section of the same key; search restarts the loader
            // under it.
            helper.setLoaderId(LIST_EXHIBITORS);
            helpers.add(helper);

            helper = new TalkQueryHelper();
            helper.setLoaderId(LIST_TALKS);
            helpers.add(helper);

            helper = new ProductQueryHelper();
            helper.setLoaderId(LIST_PRODUCTS);
            helpers.add(helper);
        }

    }

    @Override
    public CursorLoader createLoader(int aId, Bundle aBundle) {


        // With no bundle or no helper in it, selection and sort stay null and the provider is
        // queried without a filter or order.
        String selection = null;
        String sort = null;

        if (aBundle != null) {
            // The key must match the one search uses when it puts the helper into the bundle.
            QueryHelper queryHelper = aBundle.getParcelable("KEY_FILTER_OPTIONS");

            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
        }

        Uri uri = null;

        switch (aId) {
            case LIST_EXHIBITORS:
                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/");
                break;

            case LIST_EVENTS:
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "forlist/");
                break;
            case LIST_SESSIONS:
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "sessions/forlist/");
                break;
            case LIST_TALKS:
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/forlist/");
                break;
            case LIST_CATEGORY:
                uri = Uri.withAppendedPath(CategoryContentProvider.getCONTENT_URI(), CategoryContentProvider.URI_CATEGORIES);
                break;
            case LIST_PRODUCTS:
                uri = Uri.withAppendedPath(ProductContentProvider.getCONTENT_URI(), "forlist/");
                break;
            case LIST_CONFERENCE_SPEAKER:
                uri = Uri.withAppendedPath(SpeakerContentProvider.getCONTENT_URI(), "forlist/");
                break;
            case LIST_TRADEMARKS:
                uri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "trademarks");
                break;
        }

        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }

    @Override
    public void loadFinish(Loader<Cursor> aLoader, Cursor aCursor) {
        // Boxed so it can be used as the key into mSections.
        Integer loaderId = aLoader.getId();
        MergelableSection section = null;


        //set the section cursor
        section = mSections.get(loaderId);
        // A cursor whose loader id has no section is not stored anywhere.
        if (section != null) {
            section.setCursor(aCursor);

        }
        //check if section has bookmarkable entries and set whether the bookmark menu should be visible or not!
        boolean searchContainsBookmarks = false;
        Resources res = mContext.getResources();
        int[] types = res.getIntArray(R.array.bookmark_types_supported);

        // Every section is added again on each load result, whether or not its own cursor has
        // arrived. For example, if exhibitors has 0 rows and talks has 3 rows of a supported
        // bookmark type, the flag ends true.
        for (MergelableSection s : mSections.values()) {
            if (s.getCursor() != null) {
                // The flag only needs one hit; the section needs rows and a bookmark type listed
                // in the resource array. The cast requires every section adapter to implement
                // MergeableAdapter.
                if ((!searchContainsBookmarks && s.getCursor().getCount() > 0) && contains(types, ((MergeableAdapter) s.getAdapter()).getBookmarkType())) {
                    searchContainsBookmarks = true;
                }
            }

            mAdapter.addSection(s);

        }

        //set visibility of bookmark menu item
        mAdapter.setSearchContainsBookmarkingTypes(searchContainsBookmarks);

        // Needed so the list redraws after the cursor and section changes above.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loaderReset(Loader<Cursor> aLoader) {
        Integer loaderId = aLoader.getId();
        MergelableSection section = null;


        // Only loaders whose id has an entry in mSections may reach here, since the lookup result
        // is dereferenced directly.
        section = mSections.get(loaderId);
        section.setCursor(null);
    }

    //helper method to check whether a bookmark type is among the supported types
    protected boolean contains(int[] types, int loaderId) {

        // Linear scan that stops at the first match; with types {1, 3} and a bookmark type of 3 it
        // returns true, and with an empty array it returns false.
        boolean result = false;

        for (int val : types) {
            if (val == loaderId) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * As written this returns true, so onHideLoading delegates to the base class on every call
     * unless a subclass overrides this method.
     */
    protected boolean isAllSectionLoaded() {
        boolean result = true;

        return result;
    }

    /**
     * Called before a new search so sections whose loader has not yet delivered do not keep rows
     * from the previous query.
     */
    protected void clearSectionCursors() {
        for (MergelableSection s : mSections.values()) {
            s.setCursor(null);
        }
    }

    @Override
    protected void onHideLoading() {
        if (isAllSectionLoaded()) {
            super.onHideLoading();
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_startscreen_a;
    }

    @Override
    public String setTitleText() {
        return getString(R.string.content_startscreen_header_text);
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // Returns null because the list uses mAdapter, which onCreateView sets on listView.
        return null;
    }

    @Override
    protected void onFilterClick() {

        if (mFilterListener != null) {
            // An empty list stands in when helpers is null, so the filter screen always receives a
            // list. The cast below works because initQueryHelpers builds an ArrayList.
            List<? extends Parcelable> helpers = (this.helpers != null) ? this.helpers : new ArrayList<QueryHelper>();
            // Copies the fragment arguments so the filter screen gets them together with the
            // helpers.
            Bundle bundle = new Bundle(getArguments());

            bundle.putParcelableArrayList("KEY_FILTER_OPTIONS_MULTI", (ArrayList<? extends Parcelable>) helpers);

            if (mFilterListener != null) {
                mFilterListener.onFilterButtonClick(bundle);
            }
        }
    }

    @Override
    public void onFilterSortChanged(Bundle aBundle) {
        if (aBundle != null) {

            //get search query
            String currentSearchQuery = null;

            if (searchView != null) {
                // The text is read before the helpers are replaced, so the rerun search below uses
                // what the user already typed.
                currentSearchQuery = searchView.getText().toString();

            }

            //store new query helpers
            List<Parcelable> rawHelpers = aBundle.getParcelableArrayList("KEY_FILTER_OPTIONS_MULTI");

            if (rawHelpers != null) {
                // The existing list is cleared in place, so other holders of the same list see the
                // new helpers. Entries that are not QueryHelper instances are dropped, and a
                // missing list keeps the old helpers.
                helpers.clear();
                QueryHelper helper;
                for (Parcelable helperHandle : rawHelpers) {
                    //check the type
                    if (helperHandle instanceof QueryHelper) {
                        helper = (QueryHelper) helperHandle;

                        helpers.add(helper);
                    }
                }
            }

            if (searchView != null) {
                search(currentSearchQuery);
            }
        }
    }

    @Override
    protected void search(String aNewFilter) {
        // Sponsoring runs for every query, including an empty one, before the view null checks.
        SearchWordSponsoringService.getInstance().handleSearchWordSponsoring(aNewFilter, searchWordHandler, searchWordBanner);
        if (menuView != null && globalSearchView != null) {

            // This changes the helpers kept in helpers, so the new search text is what
            // isFilterSelected sees and is still present when the list goes to the filter screen
            // in onFilterClick.
            if (helpers != null) {
                for (QueryHelper helper : helpers) {
                    helper.setSearch(aNewFilter);
                }
            }

            // For example, empty text with every helper enabled and unselected restarts no loader
            // and shows the menu again. Any text, or any active filter, runs the search.
            if (!TextUtils.isEmpty(aNewFilter) || isFilterSelected()) {
                // The adapter and the cursors are cleared first, so loadFinish rebuilds the
                // sections only from results of this search.
                mAdapter.clearAllSections();

                clearSectionCursors();

                if (helpers != null) {
                    for (QueryHelper helper : helpers) {
                        // A disabled helper gets no loader restart, so its section keeps the null
                        // cursor set just above.
                        if (helper != null && helper.isEnable()) {
                            Bundle bundle = new Bundle();

                            bundle.putParcelable("KEY_FILTER_OPTIONS", helper);
                            getLoaderManager().restartLoader(helper.getLoaderId(), bundle, this);
                        }
                    }
                }
                menuView.setVisibility(View.INVISIBLE);
                globalSearchView.setVisibility(View.VISIBLE);
            } else {
                menuView.setVisibility(View.VISIBLE);
                globalSearchView.setVisibility(View.INVISIBLE);
            }
            // Overrides the visibility chosen above: when every list is disabled, the menu is
            // shown with a toast instead of an empty result view.
            if (isAllFiltersTurnedOff()) {
                menuView.setVisibility(View.VISIBLE);
                globalSearchView.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), getString(R.string.content_all_filters_disable), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Returns false when helpers is null and true for an empty list; with three helpers all
     * disabled it returns true, and with one enabled it returns false.
     */
    protected boolean isAllFiltersTurnedOff() {
        boolean allFiltersTurnedOff = false;
        if (this.helpers != null) {
            allFiltersTurnedOff = true;
            for (QueryHelper helper : this.helpers) {
                if (helper != null && helper.isEnable()) {
                    allFiltersTurnedOff = false;
                    break;
                }
            }
        }
        return allFiltersTurnedOff;
    }

    // a filter counts as selected if a helper is selected or has been disabled
    protected boolean isFilterSelected() {
        boolean isFilterSelected = false;

        if (helpers != null) {
            for (QueryHelper helper : helpers) {
                if (helper != null && helper.isSelected() || !helper.isEnable()) {
                    isFilterSelected = true;
                    break;
                }
            }
        }

        return isFilterSelected;
    }

    @Override
    public void onListItemClick(AdapterView<?> l, View v, int position, long id) {

        Bundle args = null;

        UriEnum uriEnum = null;

        // The adapter maps the overall list position to the section and to the row within it,
        // which is sent as argument_position.
        int sectionPosition = mAdapter.getSectionPosition(position);
        MergelableSection section = mAdapter.getMergelableSection(position);
        Cursor sectionCursor = section.getCursor();
        // The ids of the whole section are sent as argument_idList so the detail screen can move
        // between entries of the same list.
        long[] idList = getIdListFromCursor(sectionCursor);

        boolean isCategoryEmpty = false;
        Cursor cursor;

        switch (section.getLoaderId()) {
            case LIST_EXHIBITORS:

                // The adapter returns the cursor moved to the clicked row, so its name column
                // belongs to that exhibitor.
                Cursor exhibitorCursor = (Cursor) mAdapter.getItem(position);

                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Exhibitor");
                args.putString("item_name", exhibitorCursor.getString(exhibitorCursor.getColumnIndex("name")));

                uriEnum = UriEnum.EXHIBITOR_DETAIL;

                break;
            case LIST_EVENTS:
                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Event");
                uriEnum = UriEnum.EVENT_DETAIL;
                break;
            case LIST_PRODUCTS:
                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Product");
                uriEnum = UriEnum.PRODUCT_DETAIL;
                break;
            case LIST_SESSIONS:
                uriEnum = UriEnum.SESSION_DETAIL;
                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Session");
                break;
            case LIST_TALKS:
                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Talk");
                uriEnum = UriEnum.TALK_DETAIL;
                break;
            case LIST_CATEGORY:
                // Show the product list (if no sub categories)
                // or show the category list (if sub categories)
                idList = null;
                // Categories open another list rather than a detail screen, so idList is cleared
                // and no id array is sent.
                uriEnum = UriEnum.PRODUCT_CATEGORY_LIST;

                args = new Bundle();

                cursor = (Cursor) mAdapter.getItem(position);
                // A count of zero means a leaf category, so its products are listed under this id
                // together with its item count; otherwise this id becomes the parent whose child
                // categories are listed.
                long subCount = cursor.getLong(cursor.getColumnIndex("subcategory_count"));
                String hierarchy = cursor.getString(cursor.getColumnIndex("hierarchy"));

                args.putString("name_id", "Category");
                args.putString("HIERARCHY", hierarchy);
                args.putString("activityTitle", setTitleText());


                if (subCount == 0) {
                    // category list is empty, so we use the category  id for getting their products
                    args.putString("KEY_PRODUCT_CATEGORY_ID", String.valueOf(id));
                    isCategoryEmpty = true;
                    args.putBoolean("is_category_empty", isCategoryEmpty); // checking empty category list
                    args.putString("count", cursor.getString(cursor.getColumnIndex("count")));
                } else { //categories list is not empty, so  we use currentCategoryId for getting their children categories list
                    args.putString("KEY_PARENT_CATEGORY_ID", String.valueOf(id));
                    args.putBoolean("is_category_empty", isCategoryEmpty); // checking full category list
                }

                break;

            case LIST_CONFERENCE_SPEAKER:
                uriEnum = UriEnum.CONFERENCE_SPEAKER_DETAIL;
                args = new Bundle();
                args.putLong("argument_id", id);
                args.putInt("argument_position", sectionPosition);
                args.putString("name_id", "Speaker");
                break;
            case LIST_TRADEMARKS:
                args = new Bundle();
                // Trademarks receive only their id, under their own key and without a position;
                // the section id list is still added below.
                args.putLong("EXTRA_TRADEMARK_ID", id);
                uriEnum = UriEnum.TRADEMARK_LIST_CLICKED;
                break;
        }

        // idList is null only for categories, so every other section also gets the sibling ids.
        if (idList != null) {
            args.putLongArray("argument_idList", idList);
        }

        // A loader id with no case leaves uriEnum null, and then the click opens nothing.
        if (uriEnum != null) {
            mListener.onVenueListItemSelected(uriEnum, args);
        }
    }
}
