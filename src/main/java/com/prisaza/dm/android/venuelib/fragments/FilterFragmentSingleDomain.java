/*
 * Builds a filter screen for one kind of content: it reads a QueryHelper from the fragment
 * arguments, lets the user edit its search text and its country, hall, state, IHK and type
 * selections, and hands the edited helper back to the hosting activity. onCreateView inflates the
 * layout, initMyStuff picks the mode from the helper's class and seeds the local selection arrays,
 * and initFilterComponents wires the filter rows, whose visibility depends on that mode. Each row
 * opens FilterChoosingListActivity with the current selection, and onActivityResult stores the
 * returned array and redraws the rows. The arrays reach the helper only in onSearchPressed, which
 * finishes with RESULT_OK; the done button and backPressed finish with RESULT_CANCELED.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.EventQueries;
import com.prisaza.dm.android.venuelib.database.queryhelpers.CategoryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.EventQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.LibraryEntryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ProductQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;

import java.util.Map;

/**
 * Fragment for filter and select search related stuff.
 *
 */
public class FilterFragmentSingleDomain extends AbstractFragment implements
		View.OnClickListener {

	// ---------------------------------------------------------------------------------------------------------
	// Public classes
	// ---------------------------------------------------------------------------------------------------------

	public enum MODE {
		/**
		 * Chosen in initMyStuff from the query helper's class; MODE_EXHIBITOR is also the fallback
		 * when the helper matches no known class.
		 */
		MODE_EXHIBITOR,
		MODE_EVENT,
        MODE_CATEGORY,
        MODE_PRODUCT,
        MODE_LIBRARY
	};

    // ---------------------------------------------------------------------------------------------------------

    protected MODE mMode;

    /**
     * The search text field, or null when the layout's content_searchbar is not a TextView; the
     * methods that use it check for null.
     */
    protected TextView searchView;

    /**
     * Filter rows, one per criterion; each holds an option name and an option value TextView that
     * updateFilterViews fills with the joined selection.
     */
    protected View ihkViews, stateViews, countryViews, hallViews, typeViews;

    protected View contentView;

    /**
     * Selections start as empty arrays rather than null, so they can be joined and passed on
     * before the helper or the picker supplies values.
     */
    protected String[] myCountries = new String[0];

    protected String[] myHalls = new String[0];

    protected String[] myStates = new String[0];

    protected String[] myIHK = new String[0];

    protected String[] myTypes = new String[0];

    /**
     * Parcelable filter state passed in through the arguments and passed back in the result under
     * the same key, "KEY_FILTER_OPTIONS".
     */
    protected QueryHelper mQueryHelper;

    // ---------------------------------------------------------------------------------------------------------
    // AbstractFragment Overrides
    // ---------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logs.d(TAG, "OnCreateView");
        contentView = inflater.inflate(R.layout.fragment_filter_single,
                container, false);

        // initMyStuff must run first because it sets mMode, which initFilterComponents reads to
        // decide which rows to show.
        initMyStuff(contentView);
        initFilterComponents(contentView);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All five filter rows share one request code, so the picker's mode extra is what tells
        // this method which selection came back.
        switch (requestCode) {
            case FilterChoosingListActivity.REQUESTCODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The returned array replaces the whole previous selection for that filter
                    // rather than being merged with it.
                    String[] answer = data.getExtras().getStringArray(
                            "filterchoosinglistactivity_saved_choice");
                    // mode values as sent to FilterChoosingListActivity in onClick
                    switch (data.getExtras().getInt(
                            "filterchoosinglistactivity_mode")) {
                        case FilterChoosingListActivity.MODE_COUNTRIES:
                            myCountries = answer;
                            break;
                        case FilterChoosingListActivity.MODE_STATES:
                            myStates = answer;
                            break;
                        case FilterChoosingListActivity.MODE_IHK:
                            myIHK = answer;
                            break;
                        // Both hall modes fill the same array; the mode sent only tells the picker
                        // whether to list exhibitor or event halls.
                        case FilterChoosingListActivity.MODE_HALLS_EXHIBITOR:
                        case FilterChoosingListActivity.MODE_HALLS_EVENTS:
                            myHalls = answer;
                            break;
                        case FilterChoosingListActivity.MODE_TYPES_EVENTS:
                        case FilterChoosingListActivity.MODE_TYPES_LIBRARYENTRIES:
                            myTypes = answer;
                            break;
                        default:
                            break;

                    }
                    // Redrawing also re-checks the countries, so picking a country list without
                    // Germany clears any chosen states and IHKs.
                    updateFilterViews();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

	/**
	 * Finishes with RESULT_CANCELED, so the caller gets no filter data; the button it serves is
	 * relabelled as cancel in initMyStuff.
	 */
	public void onDonePressed() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	public void onSearchPressed() {
		// The launching activity's own intent is reused as the result; without a query helper it
		// goes back unchanged apart from the result code.
		Intent result = getActivity().getIntent();

        if (mQueryHelper != null) {
            if (searchView != null) {
                String text = searchView.getText().toString();
                mQueryHelper.setSearch(text);
            }

            // The arrays are written only here, so picker choices made without pressing search
            // never reach the helper.
            mQueryHelper.setCountries(myCountries);
            mQueryHelper.setHalls(myHalls);
            mQueryHelper.setStates(myStates);
            mQueryHelper.setIhks(myIHK);
            mQueryHelper.setTypes(myTypes);

            Bundle extras = new Bundle();
            extras.putParcelable("KEY_FILTER_OPTIONS", mQueryHelper);
            result.putExtras(extras);
        }

		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	/**
	 * The arrays are emptied only when a helper exists, yet the rows are redrawn and the search
	 * text cleared either way.
	 */
	public void onResetPressed() {
        if (mQueryHelper != null) {
            myCountries = new String[0];
            myHalls = new String[0];
            myStates = new String[0];
            myIHK = new String[0];
            myTypes = new String[0];
        }
		updateFilterViews();
		if (searchView != null) {
			searchView.setText("");
		}
	}

	/**
	 * Requires fragment arguments; getArguments() is called without a null check.
	 */
	protected void initMyStuff(View rootView) {

		// find mMode
        mQueryHelper = (QueryHelper) getArguments().getParcelable("KEY_FILTER_OPTIONS");
        // TalkQueryHelper is grouped with EventQueryHelper below, so talks get the event title,
        // hall list and type filter.
        if (mQueryHelper instanceof ExhibitorQueryHelper) {
            mMode = MODE.MODE_EXHIBITOR;
        } else if (mQueryHelper instanceof CategoryQueryHelper) {
            mMode = MODE.MODE_CATEGORY;
        } else if (mQueryHelper instanceof ProductQueryHelper) {
            mMode = MODE.MODE_PRODUCT;
        } else if (mQueryHelper instanceof EventQueryHelper || mQueryHelper instanceof TalkQueryHelper) {
            mMode = MODE.MODE_EVENT;
        } else if (mQueryHelper instanceof LibraryEntryQueryHelper) {
            mMode = MODE.MODE_LIBRARY;
        }

		// disable the real search bar
		rootView.findViewById(R.id.content_searchbar_filter).setVisibility(
				View.GONE);

		// set navigation bar view events
		rootView.findViewById(R.id.filtersort_navigationbar_done)
				.setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.filtersort_navigationbar_done)).setText(R.string.filter_cancel_button);
		// Reset and search-all both go through onClick; see that method for what each triggers.
		rootView.findViewById(R.id.filtersort_navigationbar_reset)
				.setOnClickListener(this);

		// set search button view events
		rootView.findViewById(R.id.filtersort_search).setOnClickListener(this);

		// get the search view
		View v = rootView.findViewById(R.id.content_searchbar);
		// The local arrays are seeded from the helper only inside this branch, so a non-TextView
		// search bar leaves them empty.
		if (v instanceof TextView) {
			searchView = (TextView) v;
			searchView.requestFocus();
            if (mQueryHelper != null) {
                searchView.setText(mQueryHelper.getSearch());
                myCountries = mQueryHelper.getCountries();
                myHalls = mQueryHelper.getHalls();
                myStates = mQueryHelper.getStates();
                myIHK = mQueryHelper.getIhks();
                myTypes = mQueryHelper.getTypes();
            }
		}

		TextView title = (TextView) rootView
				.findViewById(R.id.filtersort_navigationbar_title);

		TextView searchall = (TextView) rootView
				.findViewById(R.id.filtersort_searchall);
		searchall.setOnClickListener(this);

		// Covers a missing helper or an unknown helper class, so the switch below and the
		// visibility checks always see a mode.
		if (mMode == null) {
			mMode = MODE.MODE_EXHIBITOR;
		}
		// MODE_LIBRARY has no case here, so the title and search-all label keep whatever text the
		// layout gives them.
		switch (mMode) {
			case MODE_EXHIBITOR:
				title.setText(R.string.filtersort_search_exhibitors_title);
				searchall.setText(R.string.filter_searchall_exhibitors);
				break;
            // Category mode shares the products title but uses the exhibitors search-all label.
            case MODE_CATEGORY:
                title.setText(R.string.filtersort_search_produtcs_title);
                searchall.setText(R.string.filter_searchall_exhibitors);
                break;
            case MODE_PRODUCT:
                title.setText(R.string.filtersort_search_produtcs_title);
                searchall.setText(R.string.filter_searchall_products);
                break;
			case MODE_EVENT:
				title.setText(R.string.filtersort_search_events_title);
				searchall.setText(R.string.filter_searchall_events);
				break;
		}

	}

	/**
	 * Hall, country and type visibility are fixed here by mode; state and IHK start hidden and are
	 * toggled later by updateFilterViews.
	 */
	protected void initFilterComponents(View rootView) {
		// init hall filter
		hallViews = rootView.findViewById(R.id.filtersort_filter_icon_hall);
		((TextView) hallViews.findViewById(R.id.filtersort_option_name))
				.setText(R.string.filter_hall_title);
		hallViews.setOnClickListener(this);
		// Library mode shows only the type row among these; its search-all and title keep the
		// layout defaults.
		hallViews.setVisibility(mMode == MODE.MODE_LIBRARY ? View.GONE : View.VISIBLE);

		// init country filter
		countryViews = rootView
				.findViewById(R.id.filtersort_filter_icon_countries);
		((TextView) countryViews.findViewById(R.id.filtersort_option_name))
				.setText(R.string.filter_country_title);
		countryViews.setOnClickListener(this);
		// Countries are hidden in event and library mode, while the type filter below is shown
		// only in these modes.
		countryViews.setVisibility(mMode == MODE.MODE_EVENT || mMode == MODE.MODE_LIBRARY ? View.GONE
				: View.VISIBLE);

		// init state filter
		stateViews = rootView.findViewById(R.id.filtersort_filter_icon_state);
		((TextView) stateViews.findViewById(R.id.filtersort_option_name))
				.setText(R.string.filter_state_title);
		stateViews.setOnClickListener(this);
		// Hidden for now; updateFilterViews, called at the end of this method, shows this row and
		// the IHK row when a German country is selected.
		stateViews.setVisibility(View.GONE);

		// init IHK filter
		ihkViews = rootView.findViewById(R.id.filtersort_filter_icon_ihk);
		((TextView) ihkViews.findViewById(R.id.filtersort_option_name))
				.setText(R.string.filter_ihk_title);
		ihkViews.setOnClickListener(this);
		ihkViews.setVisibility(View.GONE);

		// init type filter
		typeViews = rootView.findViewById(R.id.filtersort_filter_icon_type);
		((TextView) typeViews.findViewById(R.id.filtersort_option_name))
				.setText(R.string.filter_type_title);
		typeViews.setOnClickListener(this);
		typeViews.setVisibility(
				mMode == MODE.MODE_EVENT || mMode == MODE.MODE_LIBRARY ? View.VISIBLE : View.GONE);

		// Must come after all five rows are assigned, because it dereferences each of them.
		updateFilterViews();
	}

	/**
	 * Called after setup, after every picker result and on reset, so each row's value text always
	 * mirrors the current arrays.
	 */
	protected void updateFilterViews() {
		TextView tv = (TextView) hallViews
				.findViewById(R.id.filtersort_option_value);
		tv.setText(getStringFromStringArray(", ", myHalls));

		tv = (TextView) countryViews
				.findViewById(R.id.filtersort_option_value);
		tv.setText(getStringFromStringArray(", ", myCountries));

		// state and IHK filters only apply when Germany is selected
		String text = getStringFromStringArray(", ", myCountries);
		if (text != null
				&& (text.contains("Germany") || text.contains("Deutschland"))) {
			stateViews.setVisibility(View.VISIBLE);
			ihkViews.setVisibility(View.VISIBLE);
		} else {
			stateViews.setVisibility(View.GONE);
			ihkViews.setVisibility(View.GONE);
			// Clearing here keeps state and IHK choices from being sent with onSearchPressed once
			// the rows that display them are hidden.
			myStates = new String[0];
			myIHK = new String[0];
		}

		tv = (TextView) stateViews.findViewById(R.id.filtersort_option_value);
		tv.setText(getStringFromStringArray(", ", myStates));

		tv = (TextView) ihkViews.findViewById(R.id.filtersort_option_value);
		tv.setText(getStringFromStringArray(", ", myIHK));

		tv = (TextView) typeViews.findViewById(R.id.filtersort_option_value);
		// Types are stored as keys and shown as labels, looked up from the event_types mapping in
		// the database; for example a stored key k is shown as table.get(k).
		if (myTypes != null && myTypes.length > 0) {
			Map<String, String> table = EventQueries.getEventTypesToLabelMapping(
					ContentAdapter.getDB(),
					"event_types"
			);
			String[] items = new String[myTypes.length];
			for (int i=0; i<myTypes.length; i++) {
				items[i] = table.get(myTypes[i]);
			}
			tv.setText(getStringFromStringArray(", ", items));
		} else {
			// An empty or null type selection clears the row text instead of joining an empty
			// array.
			tv.setText(null);
		}

	}

	private String getStringFromStringArray(String delimiter, String[] array) {
		// Returns "" for a null array; for example ["A", "B"] with ", " becomes "A, B".
		return (array == null) ? "" : TextUtils.join(delimiter, array);
	}

	// ---------------------------------------------------------------------------
	// OnClickListener implementation
	// ---------------------------------------------------------------------------
	@Override
	public void onClick(View v) {

		// Android resource ids are positive, so the -1 used for a null view matches none of the
		// branches below.
		int id = -1;
		if (v != null) {
			id = v.getId();
		}

		if (id == R.id.filtersort_navigationbar_done) {
			onDonePressed();
		} else if (id == R.id.filtersort_navigationbar_reset) {
			this.onResetPressed();
		} else if (id == R.id.filtersort_search) {
			this.onSearchPressed();
		} else if (id == R.id.filtersort_searchall) {
			// Search-all empties the selections and search text, then returns at once, so the
			// caller receives a helper with no filters set.
			this.onResetPressed();
			this.onSearchPressed();
		} else if (id == R.id.filtersort_filter_icon_countries) {
			Intent intent = new Intent(VenueApp.getAppContext(),
					FilterChoosingListActivity.class);
			// Each picker receives its mode and the current selection, presumably so it can
			// preselect it; the answer arrives in onActivityResult under the same keys.
			intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_COUNTRIES);
			intent.putExtra("filterchoosinglistactivity_saved_choice",
					myCountries);
			this.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
		} else if (id == R.id.filtersort_filter_icon_hall) {
			Intent intent = new Intent(VenueApp.getAppContext(),
					FilterChoosingListActivity.class);
			// Event mode asks for event halls; every other mode, including category and product,
			// asks for exhibitor halls.
			switch (mMode) {
                case MODE_EVENT:
                    intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EVENTS);
                    break;
                default:
                    intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_HALLS_EXHIBITOR);
                    break;
			}
			intent.putExtra("filterchoosinglistactivity_saved_choice",
					myHalls);
			this.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
		} else if (id == R.id.filtersort_filter_icon_state) {
			Intent intent = new Intent(VenueApp.getAppContext(),
					FilterChoosingListActivity.class);
			intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_STATES);
			intent.putExtra("filterchoosinglistactivity_saved_choice",
					myStates);
			this.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
		} else if (id == R.id.filtersort_filter_icon_ihk) {
			Intent intent = new Intent(VenueApp.getAppContext(),
					FilterChoosingListActivity.class);
			intent.putExtra("filterchoosinglistactivity_mode", FilterChoosingListActivity.MODE_IHK);
			intent.putExtra("filterchoosinglistactivity_saved_choice",
					myIHK);
			this.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
		} else if (id == R.id.filtersort_filter_icon_type) {
			Intent intent = new Intent(VenueApp.getAppContext(),
					FilterChoosingListActivity.class);
			// Library mode lists library entry types, and every other mode lists event types,
			// although the type row is visible only in event and library modes.
			intent.putExtra("filterchoosinglistactivity_mode", mMode == MODE.MODE_LIBRARY ? FilterChoosingListActivity.MODE_TYPES_LIBRARYENTRIES : FilterChoosingListActivity.MODE_TYPES_EVENTS);
			intent.putExtra("filterchoosinglistactivity_saved_choice",
					myTypes);
			this.startActivityForResult(intent, FilterChoosingListActivity.REQUESTCODE);
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Public interface definition
	// ---------------------------------------------------------------------------------------------------------
	public void backPressed() {
		// Back behaves like the cancel button: the activity finishes with RESULT_CANCELED and the
		// edits are dropped.
		onDonePressed();
	}
}
