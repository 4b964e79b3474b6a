/*
 * Lets the user choose which exhibitors or events belong to the tour whose id arrives in the
 * intent, and saves each choice as soon as a row is tapped. A load always runs in two steps: the
 * TOUR_POINTS loader first reads the object ids already in the tour for the selected type, then
 * forceLoadByState starts the exhibitor or talk list loader, and when that list arrives
 * setSelectedPosition checks the stored ids. Tapping a row inserts or deletes a tour point through
 * MyTourContentProvider. Switching type restarts the sequence from TOUR_POINTS, and leaving the
 * screen sends a change notification for the tour's point list.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.MyTourContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergeableAdapter;
import com.prisaza.dm.android.venuelib.listadapters.MergelableSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyTourChoosingListActivity extends BaseAnimatedFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String MY_TOUR_NAME = "my_tour_name";
	public static final String MY_TOUR_ID = "my_tour_id";
	public static final String KEY_FILTER_OPTIONS_SINGLE = "KEY_FILTER_OPTIONS";
	/**
	 * Loader ids; the two list ids also key mSections, so onLoadFinished and onLoaderReset can
	 * find a section straight from a loader id.
	 */
	protected static final int LIST_EXHIBITORS = 2000;
	protected static final int LIST_TALKS = 2003;
	private static final int TOUR_POINTS = 2011;
	protected MergeCursorAdapter mAdapter;
	/**
	 * A LinkedHashMap keeps insertion order, so sections are always added to the merged adapter
	 * with exhibitors before talks.
	 */
	protected HashMap<Integer, MergelableSection> mSections = new LinkedHashMap<Integer, MergelableSection>();
	protected View loadingView, noResultView;
	private BookmarkComponent bookmarkComponent;
	private ListView listView;
	private CheckedTextView eventButton, exhibitorButton;
	/**
	 * Stays -1 when the intent has no extras; Bundle.getLong gives 0 if extras exist without this
	 * key.
	 */
	private long myTourId = -1;
	/**
	 * Set only as a side effect of getReturnTypeOfItems and read by getContentValues as the type
	 * of a new tour point.
	 */
	private String itemsType;
	/**
	 * Object ids of the tour's current points for the selected type; null until the first
	 * TOUR_POINTS load finishes.
	 */
	private List<Long> checkedItems;
	private View myTourChoosingNavigationbarDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null) {
			myTourId = getIntent().getExtras().getLong(MY_TOUR_ID);

		}
		setContentView(R.layout.mytour_chooser_list);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(android.R.id.list);
		// Multiple choice gives each row its own checked state, which onItemClick reads to choose
		// between insert and delete.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		exhibitorButton = (CheckedTextView) findViewById(R.id.my_tour_choose_exhibitor);
		exhibitorButton.setOnClickListener(this);
		// Exhibitors is the starting type; getReturnTypeOfItems and forceLoadByState both go by
		// this button's state.
		exhibitorButton.setChecked(true);
		eventButton = (CheckedTextView) findViewById(R.id.my_tour_choose_event);
		eventButton.setOnClickListener(this);
		mAdapter = new MergeCursorAdapter(getApplicationContext());
		listView.setAdapter(mAdapter);
		initSections();
		((TextView) findViewById(R.id.my_tour_activity_tour_name)).setText(getIntent().getExtras().getString(MY_TOUR_NAME));
		loadingView = findViewById(R.id.content_list_loading);
		noResultView = findViewById(R.id.content_list_no_results);
		myTourChoosingNavigationbarDone = findViewById(R.id.my_tour_choosing_navigationbar_done);
		// The tour points load first so checkedItems is ready by the time a list arrives.
		getSupportLoaderManager().restartLoader(TOUR_POINTS, null, this);
		myTourChoosingNavigationbarDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done goes through onBackPressed so the tour change notification is still sent.
				onBackPressed();

			}
		});
	}

	protected void initSections() {
		// Its legacy ids limit the talks query in onCreateLoader.
		bookmarkComponent = new BookmarkComponent(getApplicationContext(), 4);
		// Both sections start with no cursor; onLoadFinished fills the one whose loader finished.
		mSections.put(LIST_EXHIBITORS, new MergelableSection(LIST_EXHIBITORS, null, new ExhibitorListCursorAdapter(getApplicationContext(), null, new BookmarkComponent(getApplicationContext(),
				-2))));
		mSections.put(LIST_TALKS, new MergelableSection(LIST_TALKS, null, new EventListCursorAdapter(getApplicationContext(), null, new BookmarkComponent(getApplicationContext(),
				-2))));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		showLoading();
		Uri baseUri = null;
		String selection = null;
		String[] selectionArgs = null;
		String sort = null;
		// Every restartLoader call here passes null args, so selection and sort stay null apart
		// from the talks case below.
		if (args != null) {
			QueryHelper queryHelper = args.getParcelable(KEY_FILTER_OPTIONS_SINGLE);
			if (queryHelper != null) {
				selection = queryHelper.getSelection();
				sort = queryHelper.getSort();
			}
		}

		switch (id) {
		case LIST_EXHIBITORS:
			baseUri = Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), ExhibitorContentProvider.URI_FOR_LIST_WITH_BOOKMARKS);
			break;
		case LIST_TALKS:
			// For legacy ids 3 and 7 this gives the selection "talks._id IN (3 , 7)".
			String onlyFavorites = TextUtils.join(" , ", bookmarkComponent.getLegacyIds());
			selection = "talks._id IN (" + onlyFavorites + ")";
			baseUri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/forlist/");
			break;
		case TOUR_POINTS:
			// For tour 12 with exhibitors selected the path ends in "getMyTourById/12/exhibitor";
			// the call also updates itemsType.
			baseUri = Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "getMyTourById/" + String.valueOf(myTourId) + "/" + getReturnTypeOfItems());
			break;
		default:
			break;
		}

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.

		return new CursorLoader(getApplicationContext(), baseUri, null, selection, selectionArgs, sort);

	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		Integer key = loader.getId();
		switch (key) {
		case LIST_EXHIBITORS:
		case LIST_TALKS:
			MergelableSection section = mSections.get(key);
			if (section != null) {
				// The other section still has the null cursor set by forceLoadByState, so only the
				// selected type shows rows.
				section.setCursor(data);
			}
			for (MergelableSection s : mSections.values()) {
				mAdapter.addSection(s);
			}
			mAdapter.setSearchContainsBookmarkingTypes(false);
			// Checks are applied only after the sections are added, and setSelectedPosition relies
			// on checkedItems set by the earlier TOUR_POINTS load.
			setSelectedPosition();
			hideLoading();
			break;
		case TOUR_POINTS:
			List<Long> result = new ArrayList<Long>();
			// A null or empty cursor leaves the list empty; "objectid" is the same column
			// getContentValues writes.
			while (data != null && data.moveToNext()) {
				result.add(data.getLong(data.getColumnIndex("objectid")));
			}
			checkedItems = result;
			forceLoadByState();
			break;
		default:
			throw new UnsupportedOperationException();
		}

	}

	private void forceLoadByState() {
		// Old checks and cursors are cleared first so rows of the previous type do not stay
		// visible or checked while the new list loads.
		listView.clearChoices();
		mAdapter.clearAllSections();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (MergelableSection s : mSections.values()) {
			s.setCursor(null);
		}
		if (exhibitorButton.isChecked()) {
			getSupportLoaderManager().restartLoader(LIST_EXHIBITORS, null, this);
		} else if (eventButton.isChecked()) {
			getSupportLoaderManager().restartLoader(LIST_TALKS, null, this);
		}
	}

	private void setSelectedPosition() {
		listView.clearChoices();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Ids are mapped to row positions through the section for the current type, then each
		// position is checked.
		MergelableSection sec = mSections.get("exhibitor".equals(getReturnTypeOfItems()) ? LIST_EXHIBITORS : LIST_TALKS);
		for (Long aLong : checkedItems) {
			listView.setItemChecked(((MergeableAdapter) sec.getAdapter()).getPositionById(aLong), true);
		}
		mAdapter.notifyDataSetChanged();

	}

	private String getReturnTypeOfItems() {
		// Derived from the button state on every call, so itemsType always follows the most recent
		// call.
		itemsType = exhibitorButton.isChecked() ? "exhibitor" : "event";
		return itemsType;
	}

	/**
	 * Linear scan; an empty array returns false.
	 */
	protected boolean contains(int[] bookmarkTypesSupported, int bookmarkType) {
		for (int x : bookmarkTypesSupported) {
			if (x == bookmarkType) {
				return true;
			}
		}
		return false;
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		Integer key = loader.getId();
		// TOUR_POINTS has no section, so resetting that loader changes nothing.
		MergelableSection section = mSections.get(key);
		if (section != null) {
			section.setCursor(null);
		}
	}

	public void onClick(View view) {
		if (view == exhibitorButton) {
			check(exhibitorButton, eventButton);
		}
		if (view == eventButton) {
			check(eventButton, exhibitorButton);
		}
	}

	private void check(CheckedTextView selectedButton, CheckedTextView deselectedButton) {
		// Tapping the button that is already checked does nothing; otherwise the buttons swap and
		// loading starts again from the tour points of the new type.
		if (!selectedButton.isChecked()) {
			selectedButton.setChecked(true);
			deselectedButton.setChecked(false);
			getSupportLoaderManager().restartLoader(TOUR_POINTS, null, this);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Observers of this tour's point list are told to reload after this screen closes.
		getApplicationContext().getContentResolver().notifyChange(Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "tourpoint/forlist/" + String.valueOf(myTourId)),
				null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		// The row's _id column replaces the id passed by the list.
		id = c.getLong(c.getColumnIndex("_id"));
		// ListView toggles the checked state before calling this listener, so a checked row means
		// it was just added to the tour.
		if (listView.isItemChecked(position)) {
			ContentValues myTourValues = getContentValues(id);
			getApplicationContext().getContentResolver().insert(
					Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "insert_tour_point"), myTourValues);
		} else {
			// Selection args are the tour id followed by the object id.
			getApplicationContext().getContentResolver().delete(Uri.withAppendedPath(MyTourContentProvider.getCONTENT_URI(), "delete_my_tour_point"), null,
					new String[] { String.valueOf(myTourId), String.valueOf(id) });
		}

	}

	private ContentValues getContentValues(long id) {
		ContentValues myTourValues = new ContentValues();
		myTourValues.put("objectid", id);
		myTourValues.put("type", itemsType);
		myTourValues.put("my_tour_id", myTourId);
		return myTourValues;
	}

	protected void showLoading() {

		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (noResultView != null) {
			noResultView.setVisibility(View.INVISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
		}
	}

	protected void hideLoading() {

		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		// The no-results view shows only when the merged list has zero rows after loading.
		if (noResultView != null && listView != null) {
			if (listView.getCount() == 0) {
				noResultView.setVisibility(View.VISIBLE);
			} else {
				noResultView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
