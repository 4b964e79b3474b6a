/*
 * Hosts filter and sort widgets, one for each QueryHelper passed under KEY_FILTER_OPTIONS_MULTI,
 * and returns the edited helpers to the calling activity. initMyStuff must run before
 * initFilterComponents, because the latter builds widgets from the helpers the former reads. Done
 * or search collects a helper from every widget and finishes with RESULT_OK. Reset clears the
 * widgets and search text, while cancel or back finishes with RESULT_CANCELED. Results from
 * FilterChoosingListActivity are relayed to the widgets and can trigger the search directly.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.FilterChoosingListActivity;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.ui.filter.FilterSortWidget;

import java.util.ArrayList;
import java.util.List;

public class FilterFragmentMultiDomain extends AbstractFragment implements View.OnClickListener {

    protected TextView searchView;
    protected View contentView;

    /**
     * Widgets actually found in the layout for the helpers; the list is rebuilt on every
     * initFilterComponents call.
     */
    protected List<FilterSortWidget> filters = new ArrayList<>();
    /**
     * Helpers taken from the arguments; replaced in initMyStuff only when the argument list
     * exists.
     */
    protected List<QueryHelper> helpers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logs.d(TAG, "OnCreateView");
        contentView = inflater.inflate(R.layout.fragment_filter_multi, container, false);

        initMyStuff(contentView);
        initFilterComponents(contentView);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FilterChoosingListActivity.REQUESTCODE:
                if (resultCode == Activity.RESULT_OK && data != null && filters != null) {
                    // The request was successful
                    for (FilterSortWidget filter : filters) {
                        filter.onActivityResult(requestCode, resultCode, data);
                    }
                }

                Bundle bundle = data != null ? data.getExtras() : null;

                // This check runs whatever the result code, so extras with this flag set to true
                // end the screen with a search even when the result was not RESULT_OK.
                if (bundle != null && bundle.getBoolean("filterchoosinglistactivity_can_make_finish", false)) {
                    // do as the search button is pressed and return the selected value
                    onSearchPressed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onCancelPressed() {
        // set resultcode to canceled.
        getActivity().setResult(Activity.RESULT_CANCELED);
        // end this activity
        getActivity().finish();
    }

    public void onSearchPressed() {
        // Uses the intent that started the activity, with the filter extras added, so the caller
        // gets its own request back along with the result.
        Intent result = getActivity().getIntent();
        List<QueryHelper> list = new ArrayList<>();
        if (filters != null) {
            QueryHelper helper;
            for (FilterSortWidget filter : filters) {
                // Each widget gets a fresh empty bundle and returns its helper; a null return is
                // still added, so the list always has one entry per widget.
                helper = filter.onDonePressed(new Bundle());
                list.add(helper);
            }
        }

        Bundle bundle = new Bundle();
        // With exactly one widget, its helper also goes under KEY_FILTER_OPTIONS, the key the list
        // fragments read in createLoader; with three widgets, for example, only the multi list is
        // filled.
        if (list.size() == 1) {
            bundle.putParcelable("KEY_FILTER_OPTIONS", list.get(0));
        }

        // list was created as an ArrayList, so this cast holds.
        bundle.putParcelableArrayList("KEY_FILTER_OPTIONS_MULTI", (ArrayList<? extends Parcelable>) list);

        result.putExtras(bundle);
        // set resultcode
        getActivity().setResult(Activity.RESULT_OK, result);
        // end this activity
        getActivity().finish();
    }

    public void onResetPressed() {
        // reset all filter components
        if (filters != null) {
            for (FilterSortWidget filter : filters) {
                filter.onResetPressed();
            }
        }
        if (searchView != null) {
            searchView.setText("");
        }
    }

    public void backPressed() {
        onCancelPressed();
    }

    //  --------------------- Filter stuff ------------------------

    protected void initMyStuff(View rootView) {

        Bundle bundle = getArguments();
        // Entries that are not QueryHelper instances are dropped; for example, two helpers and one
        // other Parcelable give a helpers list of two.
        List<Parcelable> parcelables = bundle.getParcelableArrayList("KEY_FILTER_OPTIONS_MULTI");

        if (parcelables != null) {
            helpers = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                if (parcelable instanceof QueryHelper) {
                    helpers.add((QueryHelper) parcelable);
                }
            }
        }


        // search field

        // focus search field if visible
        // set focus manually is more predictable than android
        View v = rootView.findViewById(R.id.content_searchbar);
        if (v != null) {
            if (v instanceof TextView) {
                searchView = (TextView) v;
                if (searchView.getVisibility() == View.VISIBLE) {
                    searchView.requestFocus();
                }
            }
        }

        // Only the done and reset buttons get this fragment as click listener here.
        rootView.findViewById(R.id.filtersort_navigationbar_done).setOnClickListener(this);
        rootView.findViewById(R.id.filtersort_navigationbar_reset).setOnClickListener(this);
    }

    protected void initFilterComponents(View rootView) {
        // get information about those filter components
        filters = new ArrayList<>();

        boolean enableSwitch = true;

        if (helpers != null) {
            // With exactly one helper, every widget gets enableSwitchOnOff(false); with zero or
            // several helpers, they get true.
            if (helpers.size() == 1) {
                enableSwitch = false;
            }

            for (QueryHelper q : helpers) {
                if (q != null) {
                    int resId = q.getFilterViewId();
                    View view = rootView.findViewById(resId);
                    // A helper whose view id is not in this layout, or whose view is not a
                    // FilterSortWidget, gets no widget and is therefore missing from the search
                    // result.
                    if (view != null) {
                        if (view instanceof FilterSortWidget) {
                            FilterSortWidget component = (FilterSortWidget) view;
                            component.init(this, q);
                            component.enableSwitchOnOff(enableSwitch);
                            filters.add(component);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null view keeps -1, which matches no id, so the click does nothing.
        int res = -1;
        if (v != null) {
            res = v.getId();
        }
        // Done button pressed
        if (res == R.id.filtersort_navigationbar_done) {
            onSearchPressed();
        }
        // Reset button pressed
        else if (res == R.id.filtersort_navigationbar_reset) {
            onResetPressed();
        }
        // Search button pressed
        else if (res == R.id.filtersort_search) {
            // The search id behaves exactly like the done button.
            onSearchPressed();
        }
    }
}
