/*
 * Lists the titles of static pages fetched from StaticPageManager. The page, location, path and
 * sort flag come from the fragment arguments, and the sponsor banner is hidden. Before titles are
 * built, modifyItems removes controller entries it does not handle and sets the uri of those it
 * keeps. A tapped entry goes to openStaticPage by position. Nested pages and controllers are sent
 * to the host activity with a UriEnum and a Bundle. Mail and mobile YouTube links open as intents,
 * and other URLs go to the generic web view. The host activity must implement
 * OnVenueListItemSelectedListener, which onAttach enforces.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.List;

public class SponsoringStaticPageListFragment extends SponsoringBaseFragment {

    public static final String STATIC_PAGE = "staticPage";
    public static final String STATIC_PAGE_LOCATION = "staticPageLocation";
    public static final String STATIC_PAGE_PATH = "staticPagePath";
    public static final String STATIC_PAGE_SORT = "staticPageSort";
    public static final String ACTIVITY_TITLE = "activityTitle";

    /**
     * The host activity, set in onAttach. It receives every navigation request made from
     * openStaticPage.
     */
    protected OnVenueListItemSelectedListener mItemListListener;

    private ListView listView;
    private ViewGroup contentView;
    /**
     * Same order as the adapter's labels, so a clicked list position indexes straight into this
     * list.
     */
    List<StaticPage> items = new ArrayList<StaticPage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.content_information_list, container, false);
        this.listView = (ListView) contentView.findViewById(android.R.id.list);
        SponsorBannerView bannerView = (SponsorBannerView) contentView.findViewById(R.id.sponsor_banner);
        bannerView.setVisibility(View.GONE);

        Bundle b = getArguments();
        if (b != null) {
            String page = b.getString(SponsoringStaticPageListFragment.STATIC_PAGE);
            String location = b.getString(SponsoringStaticPageListFragment.STATIC_PAGE_LOCATION);
            String path = b.getString(SponsoringStaticPageListFragment.STATIC_PAGE_PATH);
            // Boolean.parseBoolean returns false for null or any string other than "true"
            // (ignoring case), so sorting is off unless that argument says "true".
            boolean sorting = Boolean.parseBoolean(b.getString(SponsoringStaticPageListFragment.STATIC_PAGE_SORT));
            String[] names = getItemLabels(location, path, page, sorting);

            listView.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.list_item_staticpage, R.id.content_category_headline, names));
            listView.setOnItemClickListener(new ItemClickListener());
        }

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time, so a host that does not implement the listener gives
            // a clear error.
            mItemListListener = (OnVenueListItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnVenueListItemSelectedListener.");
        }
    }

    private String[] getItemLabels(final String location, String path, final String page, boolean sorting) {
        // The fetched list is replaced by its filtered version, and names[i] is taken from
        // items[i].
        items = StaticPageManager.getInstance().getPage(location, path, page, sorting);
        items = modifyItems(items);

        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            names[i] = items.get(i).title;
        }
        return names;
    }

    /**
     * Protected so subclasses can change the filtering. FacilityTypeListController maps to
     * FACILITY_CATEGORIES_LIST. Four other named controllers stay listed with a null uri, so
     * tapping them does nothing. Any other controller is removed, and non-controller entries are
     * untouched. Null input is returned as null.
     */
    protected List<StaticPage> modifyItems(List<StaticPage> items) {
        if (items != null) {
            // controller entries that are not supported here are removed from the list
            List<StaticPage> removableItems = new ArrayList<StaticPage>();

            for (StaticPage item : items) {
                if (item.type.equals("controller")) {
                    if (item.name.equals("FacilityTypeListController")) {
                        item.uri = UriEnum.FACILITY_CATEGORIES_LIST;
                    } else if (item.name.equals("HDNewsTableViewController")) {
                        item.uri = null;
                    } else if (item.name.equals("TourController")) {
                        item.uri = null;
                    } else if (item.name.equals("EventCPDateSelectController")) {
                        item.uri = null;
                    } else if (item.name.equals("RoutePlannerController")) {
                        item.uri = null;
                    } else {
                        removableItems.add(item);
                    }
                }
            }

            // Removal happens after the loop because removing during a for-each would throw
            // ConcurrentModificationException.
            items.removeAll(removableItems);
        }

        return items;
    }


    private void openStaticPage(StaticPage page) {
        StaticPage targetPage = page;
        UriEnum uri = null;
        Bundle bundle = new Bundle();

        // Nested pages open another list with the page's url as the STATIC_PAGE argument.
        // Controllers use the uri set in modifyItems. Everything else is treated as a web URL.
        if (targetPage.type.equals("nested")) {
            uri = UriEnum.STATIC_PAGE_LIST;
            bundle.putString(STATIC_PAGE, targetPage.url);
            bundle.putString(ACTIVITY_TITLE, targetPage.title);
        } else if (targetPage.type.equals("controller")) {
            uri = targetPage.uri;
        } else {
            // A true result means an intent already handled the URL, so no web view opens.
            if(preProcessingUrl(targetPage.url)) {
                return;
            }
            uri = UriEnum.GENERIC_WEB_VIEW;
            bundle.putString("WEB_URL", targetPage.url);
            bundle.putString(ACTIVITY_TITLE, targetPage.title);
        }
        // A null uri comes from the controllers modifyItems cleared, and such taps do nothing.
        if (uri != null) {
            mItemListListener.onVenueListItemSelected(uri, bundle);
        }
    }

    /**
     * Returns true for mailto links, including when no mail app catches the intent, and for
     * m.youtube.com links. tel links and any other URL return false, so they fall through to the
     * web view.
     */
    private boolean preProcessingUrl(String url) {
        boolean intentPerformed = false;

        if (url != null) {
            // eMail links
            if (url.contains("mailto:")) {
                try {
                    startActivity(IntentActionHelper.sendMailTo(url));
                } catch (ActivityNotFoundException e) {
                    // no mail app installed
                }
                intentPerformed = true;
            }

            // phone links are not handled here
            else if (url.contains("tel:")) {
            }

            // youtube links
            else if (url.contains("m.youtube.com")) {
                startActivity(IntentActionHelper.mobileYoutube(url));
                intentPerformed = true;
            }
        }

        return intentPerformed;
    }


    private class ItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StaticPage targetPage = items.get(position);
            openStaticPage(targetPage);
        }
    }
}
