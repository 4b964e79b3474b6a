/*
 * Shows the main menu read from the config content provider as a sectioned, alphabetically sorted
 * list, and runs a menu item's action when it is tapped. The loader starts in onAttach;
 * onLoadFinished builds a MainMenuSectionComposerAdapter from the Menu carried in the cursor
 * extras, so the adapter exists only after a non-empty menu has loaded. highLightItem and
 * setSelectionItem let callers mark or scroll to an entry, and both return false while no adapter
 * exists.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.contentproviders.ConfigContentProvider;
import com.prisaza.dm.android.venuelib.sectionheader.adapter.MainMenuSectionComposerAdapter;
import com.prisaza.dm.android.venuelib.sectionheader.sort.SortMainMenuByAlphabaticalOrder;
import com.prisaza.dm.android.venuelib.ui.SectionListView;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;

public class MenuFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Loader id for the single menu query.
	 */
	private static final int LIST_MENU = 0;
	/** the composer for the ListView **/
	protected MainMenuSectionComposerAdapter mAdapter = null;
	/** the ListView that displays the items **/
	protected SectionListView lsComposer;
	/** the sorting algorithm **/
	private SortMainMenuByAlphabaticalOrder sortMethod;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mainmenu, container, false);

		sortMethod = new SortMainMenuByAlphabaticalOrder();

		lsComposer = (SectionListView) v.findViewById(R.id.lsComposer);
		lsComposer.setOnItemClickListener(this);
		lsComposer.setFastScrollEnabled(false);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// initLoader reuses an existing loader with this id, so reattaching keeps the loaded
		// cursor instead of querying again.
		getLoaderManager().initLoader(LIST_MENU, null, this);

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		MenuItem item = (MenuItem) adapter.getItemAtPosition(position);

		// Items whose action has no extras, and taps while no BaseFragmentActivity is available,
		// show the coming-soon toast instead of running anything.
		if (item.getAction().getExtras() != null) {
			BaseFragmentActivity fragmentActivity = getBaseFragmentActivity();
			if (fragmentActivity != null) {
				item.getAction().run(fragmentActivity);
			} else {
				comingSoonMessage();
			}
		} else {
			comingSoonMessage();
		}
	}

	public void invalidateMenu() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetInvalidated();
		}
	}

	private void comingSoonMessage() {
		Toast.makeText(mContext, R.string.coming_soon, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Highlights the item in the menu
	 * 
	 * @param className the name id of the item to highlight
	 * @return true if a matching item was found
	 * @throws NullPointerException
	 */
	public boolean highLightItem(String className) throws NullPointerException {
		int positionToHighLight = -1;
		MenuItem item;

		if (mAdapter != null) {
			// Linear search for the first item whose action extras hold the given name under
			// name_id; with no match the selected position is set to -1 and false is returned.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				item = mAdapter.getItem(i);
				if (className.equals(item.getAction().getExtras()
						.get("name_id"))) {
					positionToHighLight = i;
					break;
				}
			}
			mAdapter.setSelectedPosition(positionToHighLight);
		}
		return (positionToHighLight != -1);
	}

	/*
	 * For scrolling to a specific element
	 */
	public boolean setSelectionItem(String section, String item) {
		boolean succeed = false;
		if (!TextUtils.isEmpty(section) && lsComposer != null
				&& mAdapter != null) {
			int sectionPosition = 0;
			String[] sections = mAdapter.getSections();
			if (sections != null) {
				for (int i = 0; i < sections.length; i++) {
					// Section names are compared ignoring case; the first equal one wins and the
					// list scrolls to that section's first position.
					if (0 == section.compareToIgnoreCase(sections[i])) {
						sectionPosition = mAdapter.getPositionForSection(i);
						lsComposer.setSelection(sectionPosition);
						succeed = true;
						break;
					}
				}

			}
		}

		return succeed;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.withAppendedPath(
				ConfigContentProvider.getCONTENT_URI(), "menu");

		return new CursorLoader(mContext, uri, null, null, null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		if (null != result) {
			// The menu arrives as a Serializable in the cursor's extras, not in its rows.
			Menu menu = (Menu) (result.getExtras()
					.getSerializable("menu"));

			if (menu != null && menu.sections != null
					&& menu.sections.size() > 0) {
				// A missing or empty menu leaves any previous adapter in place.
				mAdapter = new MainMenuSectionComposerAdapter(menu.sections,
						sortMethod, this);
				// The first entry starts selected until highLightItem picks another.
				mAdapter.setSelectedPosition(0);
				// The second parameter is a Section Header View
				lsComposer.setPinnedHeaderView(LayoutInflater.from(mContext)
						.inflate(R.layout.mainmenu_sectionheader, lsComposer,
								false));
				lsComposer.setAdapter(mAdapter);
				lsComposer.postInvalidate();
			}

			// Registering the notification uri lets a change to the menu uri make the loader
			// deliver a fresh cursor.
			result.setNotificationUri(getActivity().getContentResolver(),
					Uri.withAppendedPath(
							ConfigContentProvider.getCONTENT_URI(), "menu"));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
