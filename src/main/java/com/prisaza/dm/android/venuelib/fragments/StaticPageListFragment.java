/*
 * Lists static pages for a location, path and page taken from the fragment arguments, and opens
 * the chosen page through the host activity. getItemLabels loads the pages and modifyItems drops
 * or maps controller pages. The remaining titles fill a list with alternating row colors, and
 * items keeps the filtered pages so a click position indexes the same page as its label. When
 * exactly one page remains, the screen finishes and opens that page directly. openStaticPage
 * chooses a nested list, a controller screen or a web view by page type, and mail and YouTube
 * links go to their own intents first.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.List;

public class StaticPageListFragment extends BaseContentFragment {
	public static final String STATIC_PAGE_LOCATION = "staticPageLocation";
	public static final String STATIC_PAGE_PATH = "staticPagePath";
	public static final String STATIC_PAGE_SORT = "staticPageSort";
	public static final String STATIC_PAGE = "staticPage";
	public static final String HIDE_BANNER = "hide_banner";

	@Deprecated
	public static final String ACTIVITY_TITLE = "activityTitle";

	private ListView listView;
	List<StaticPage> items = new ArrayList<StaticPage>();

	private ViewGroup contentView;

	protected OnVenueListItemSelectedListener mItemListListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(
				R.layout.content_information_list, container, false);

		listView = (ListView) contentView.findViewById(android.R.id.list);

		Bundle extras = getArguments();
		if (extras != null) {
			String page = extras.getString(STATIC_PAGE);
			String location = extras.getString(STATIC_PAGE_LOCATION);
			String path = extras.getString(STATIC_PAGE_PATH);
			// The sort flag may arrive as a string such as "true", or as a boolean when no string
			// is stored; a missing flag means unsorted.
			String sortBool = extras.getString(STATIC_PAGE_SORT);
			boolean sorting;
			if (sortBool == null) {
				sorting = extras.getBoolean(STATIC_PAGE_SORT, false);

			} else {
				sorting = Boolean.parseBoolean(sortBool);
			}

			String[] placeholderTitles = getItemLabels(location, path, page,
					sorting);

			// A single page needs no list, so this screen closes and opens that page; the adapter
			// below is still built afterwards.
			if (items.size() == 1) {
				finish();
				openStaticPage(items.get(0));
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.list_item_staticpage,
					R.id.content_category_headline, placeholderTitles) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					// Even rows use one grey and odd rows the other, so rows 0, 2 and 4 share a
					// color.
					view.setBackgroundColor(position % 2 == 0 ? getResources()
							.getColor(R.color.grey_6) : getResources()
							.getColor(R.color.grey_7));
					return view;
				}
			};
			listView.setAdapter(adapter);
			// making it clickable
			listView.setOnItemClickListener(new ItemClickListener());
			checkBannerStatus();

		}

		return contentView;
	}

	private boolean checkBannerStatus() {
		// Hides the banner only when the hide_banner argument is a string that parses to true. Any
		// exception, such as from missing arguments, is ignored and the result stays false.
		// openStaticPage also passes this result on to web pages it opens.
		boolean isHide = false;
		try {
			if (!TextUtils.isEmpty(getArguments().getString(HIDE_BANNER))
					&& (Boolean.valueOf(getArguments().getString(HIDE_BANNER)))) {
				SponsorBannerView sponsorBannerView = (SponsorBannerView) contentView
						.findViewById(R.id.sponsor_banner);
				sponsorBannerView.setVisibility(View.GONE);
				isHide = true;
			}
		} catch (Exception e) {
		}
		return isHide;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; otherwise attaching fails with a
			// ClassCastException that names the activity.
			mItemListListener = (OnVenueListItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnVenueListItemSelectedListener.");
		}
	}

	/**
	 * Loads the static pages for the given location, path and page and
	 * returns their titles.
	 * 
	 * @return label list.
	 */
	private String[] getItemLabels(String location, String path, String page,
			boolean sorted) {

		// The filtered list replaces items, which the click listener indexes by the same positions
		// as these labels.
		items = StaticPageManager.getInstance().getPage(location, path, page,
				sorted);

		// Remove controller pages that are not supported
		items = modifyItems(items);

		String[] itemLabels = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			itemLabels[i] = items.get(i).title;
		}

		return itemLabels;
	}

	protected List<StaticPage> modifyItems(List<StaticPage> items) {
		if (items != null) {
			// Controller pages to remove are collected first and removed after the loop, because
			// removing inside the for-each would break the iteration. FacilityTypeListController
			// gets a screen. Four named controllers stay listed with a null uri, so clicking them
			// opens nothing. Any other controller is removed, and pages of other types pass
			// through unchanged.
			List<StaticPage> removableItems = new ArrayList<StaticPage>();
			for (StaticPage item : items) {
				if (item.type.equals("controller")) {
					if (item.name.equals("FacilityTypeListController")) {
						item.uri = UriEnum.FACILITY_CATEGORIES_LIST;
					} else if (item.name.equals("HDNewsTableViewController")) {
						// TODO No Support on Android right now
						item.uri = null;
					} else if (item.name.equals("TourController")) {
						// TODO No Support on Android right now
						item.uri = null;
					} else if (item.name
							.equals("EventCPDateSelectController")) {
						// TODO No Support on Android right now
						item.uri = null;
					} else if (item.name.equals("RoutePlannerController")) {
						// TODO No Support on Android right now
						item.uri = null;
					} else {
						// prevention of null uris
						removableItems.add(item);
					}
				}
			}
			items.removeAll(removableItems);
		}
		return items;
	}

	/**
	 * Implements onClick method for List Items
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StaticPage item = items.get(position);
			openStaticPage(item);

		}
	}

	protected void openStaticPage(StaticPage page) {
		Bundle b = new Bundle();
		b.putString("name_id", getNameIdExtra());

		UriEnum uri = null;
		// Nested pages open another instance of this list, with the page url as its page argument.
		// Controller pages use the uri set in modifyItems. Any other page opens in a web view
		// unless preProcessingUrl has already handled it.
		if (page.type.equals("nested")) {
			uri = UriEnum.STATIC_PAGE_LIST;
			b.putString(STATIC_PAGE, page.url);
			// title of the nested list screen
			b.putString(ACTIVITY_TITLE, page.title);
		} else if (page.type.equals("controller")) {
			uri = page.uri;
		} else {
			if (preProcessingUrl(page.url)) {
				return;
			}
			uri = UriEnum.GENERIC_WEB_VIEW;
			b.putString("WEB_URL", page.url);
			b.putString(HIDE_BANNER, String.valueOf(checkBannerStatus()));
			b.putString(ACTIVITY_TITLE, page.title);

		}

		// A null uri, as for the unsupported controllers, means the click does nothing.
		if (uri != null) {
			mItemListListener.onVenueListItemSelected(uri, b);
		}

	}

	private boolean preProcessingUrl(String url) {
		boolean isHandled = false;
		if (url != null) {
			// Matching uses contains, so a scheme may appear anywhere in the url, and mailto: is
			// tested before the others. A mail link counts as handled even when no app can take
			// it. tel: links are not handled, so they fall through to the web view.
			if (url.contains("mailto:")) {
				try {
					startActivity(IntentActionHelper.sendMailTo(url));
				} catch (ActivityNotFoundException e) {
					// no mail app installed
				}
				isHandled = true;
			} else if (url.contains("tel:")) {
				// do nothing, for now
			} else if (url.contains("m.youtube.com")) {
				startActivity(IntentActionHelper.mobileYoutube(url));
				isHandled = true;
			}

		}
		return isHandled;
	}

	@Override
	public String setTitleText() {
		// Falls back to the default header when the processed title is null or empty.
		String activityTitle = VenueApp.str(getArguments().getString(
				ACTIVITY_TITLE));
		if (TextUtils.isEmpty(activityTitle)) {
			activityTitle = getString(R.string.content_staticpage_header_text);
		}
		return activityTitle;
	}

}
