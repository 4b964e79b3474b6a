/*
 * Lets the user check one or more values for a list filter and hands them back to the starting
 * activity. The CHOOSING_MODE extra picks the choice mode and which inner AsyncTask loads distinct
 * values from the database. That task's onPostExecute installs a GenericFilterChoosingListAdapter
 * through setAdapterAndRestoreChoices, which rechecks rows matching the saved choice passed in
 * SAVED_CHOICE_STRING_ARRAY. For event, talk and session types the task also loads type-to-label
 * and label-to-type maps, so rows show labels while the saved and returned arrays hold type
 * strings. The filter button and the back key both collect the checked rows, escape apostrophes,
 * convert labels to types and return them with RESULT_OK in the launching intent; reset only
 * clears the checks.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.EventQueries;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.listadapters.GenericFilterChoosingListAdapter;
import com.prisaza.dm.android.venuelib.utilities.StringAsNumberComparator;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts a single ListView whose checked rows form the filter choice; it listens to the navigation
 * bar buttons and to item clicks so it can redraw rows after a check changes.
 */
public class FilterChoosingListActivity extends BaseAnimatedFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra holding one of the MODE_ values; it is read with getInt, so a launching intent
     * without it yields 0, which no case in initMode handles, and the activity logs an error and
     * finishes.
     */
    public static final String CHOOSING_MODE = "filterchoosinglistactivity_mode";

    /**
     * Extra used in both directions: on launch it holds the previously chosen type strings to
     * recheck, and on return it holds the newly checked values after label-to-type conversion, or
     * null when nothing is checked.
     */
    public static final String SAVED_CHOICE_STRING_ARRAY = "filterchoosinglistactivity_saved_choice";
    /**
     * Set to true in the result only by the filter button; a back press returns the launching
     * intent without adding it.
     */
    public static final String CAN_MAKE_FINISH = "filterchoosinglistactivity_can_make_finish";

    /**
     * Request code for starting this activity for a result; because the returned intent is the
     * launching one, it still carries CHOOSING_MODE, so several filter results under this one code
     * can be told apart.
     */
    public static final int REQUESTCODE = 108;

    /**
     * Mode values select both the list's choice mode in initStuff and the data loaded in initMode;
     * a value with no case in initMode ends the activity there.
     */
    public static final int MODE_COUNTRIES = 1;
    public static final int MODE_STATES = 2;
    public static final int MODE_IHK = 3;
    public static final int MODE_HALLS_EXHIBITOR = 4;
    public static final int MODE_HALLS_EVENTS = 5;
    public static final int MODE_HALLS_TALKS = 6;
    public static final int MODE_HALLS_SESSIONS = 7;
    public static final int MODE_TYPES_EXHIBITOR = 8;
    public static final int MODE_TYPES_EVENTS = 9;
    public static final int MODE_TYPES_TALKS = 10;
    public static final int MODE_TYPES_SESSIONS = 11;
    public static final int MODE_TYPES_LIBRARYENTRIES = 12;
    public static final int MODE_POI_NAME_EVENTS = 13;
    public static final int MODE_TYPES_BOOKMARKS = 14;
    public static final int MODE_TALKS_LOCATION = 15;
    public static final int MODE_TALKS_LANGUAGE = 16;

    /**
     * Stays -1 until onCreate reads the extra; initStuff and initMode both read it, so it must be
     * set before either runs.
     */
    protected int mode = -1;

    /**
     * Same object as the activity, kept so the inner task classes can build adapters with it.
     */
    protected Context context;

    /*
     * mapping of label to type
     * for queries all type strings are necessary but: normal user only know readable labels
     * at the moment label has to be the type, if there is no proper mapping
     */
    protected HashMap<String, String> typeLabelMapping;
    /**
     * Inverse of typeLabelMapping, used when returning the choice; both maps stay null except in
     * the modes whose tasks load them, and then the conversions pass values through unchanged.
     */
    protected HashMap<String, String> labelTypeMapping;

    protected ListView listView;
    /**
     * Set by setAdapterAndRestoreChoices or setListAdapter; it is null until the mode's data
     * arrives, which is why resetChoice checks it.
     */
    protected ListAdapter adapter;

    /**
     * Chosen values in type form: filled from the launch extra, rebuilt from the checked rows when
     * the activity returns, and null when there is no choice.
     */
    protected String[] choosenListItems;

    // ===========================================================
    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Bundle.getInt returns 0 when the key is absent, and initMode treats 0 as an unknown
        // mode.
        mode = getIntent().getExtras().getInt(CHOOSING_MODE); // mode is mandatory
        // Null here means no row gets rechecked; restoreCheckedItems then clears any checks
        // instead.
        choosenListItems = getIntent().getExtras().getStringArray(SAVED_CHOICE_STRING_ARRAY); // optional

        // The layout must be set before findViewById, otherwise the list and navigation bar views
        // are not found.
        setContentView(R.layout.filtersort_chooser_list);

        // Uses the framework list id, so the layout must declare its ListView with
        // android.R.id.list.
        listView = (ListView) this.findViewById(android.R.id.list);

        // initStuff must run first: it sets the choice mode before initMode may attach an adapter
        // and recheck rows, and setItemChecked has no effect while the choice mode is none.
        initStuff();
        initMode(mode);
    }

    // ===========================================================
    // Methods for accessing ListView

    /* returns the listview of this activity
     * @return the listview
     */
    @Deprecated
    public ListView getListView() {
        return listView;
    }

    /**
     * Get the activity's list adapter
     */
    @Deprecated
    public ListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Provide an Adapter for the listview
     *
     * @param adapter
     */
    @Deprecated
    public void setListAdapter(ListAdapter adapter) {
        // Only stores the adapter; it neither attaches it to the ListView nor restores checks,
        // while setAdapterAndRestoreChoices does both.
        this.adapter = adapter;
    }

    // ===========================================================
    // Methods
    /**
     * init stuff for activity
     */
    protected void initStuff() {

        // Both buttons route to onClick, which tells them apart by view id.
        this.findViewById(R.id.filtersort_navigationbar_done).setOnClickListener(this);
        this.findViewById(R.id.filtersort_navigationbar_reset).setOnClickListener(this);
        ((TextView) findViewById(R.id.filtersort_navigationbar_done)).setText(R.string.filter_filter_button);

        // Countries allow one checked row and every other mode allows many; this switch reads
        // mode, so onCreate sets mode before calling here.
        switch (mode) {
        case MODE_COUNTRIES:
            this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            break;
        default:
            this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            break;
        }
        // Item clicks reach onItemClick, which only redraws the list; the ListView itself toggles
        // the checked state.
        this.listView.setClickable(true);
        this.listView.setOnItemClickListener(this);

    }

    /**
     * sets different listadapter depending on mode
     */
    protected void initMode(int mode) {
        // Each case starts a background task whose onPostExecute installs the adapter, so the
        // title is set at once and the rows follow when loading finishes.
        TextView tv = (TextView) findViewById(R.id.filtersort_navigationbar_title);
        switch (mode) {
        case MODE_COUNTRIES:
            new GetDistinctCountryTask().execute();
            tv.setText(R.string.filter_country_title);
            break;
        case MODE_STATES:
            new GetDistinctStatesTask().execute();
            tv.setText(R.string.filter_state_title);
            break;
        case MODE_HALLS_EXHIBITOR:
            new GetDistinctExhibitorHallsTask().execute();
            tv.setText(R.string.filter_hall_title);
            break;
        case MODE_HALLS_EVENTS:
            new GetDistinctEventHallsTask().execute();
            tv.setText(R.string.filter_hall_title);
            break;
        case MODE_HALLS_TALKS:
            new GetDistinctTalkHallsTask().execute();
            tv.setText(R.string.filter_hall_title);
            break;
        case MODE_HALLS_SESSIONS:
            new GetDistinctSessionHallsTask().execute();
            tv.setText(R.string.filter_hall_title);
            break;
        case MODE_TYPES_EVENTS:
            new GetDistinctEventTypesTask().execute();
            tv.setText(R.string.filter_type_title);
            break;
        case MODE_TYPES_TALKS:
            new GetDistinctTalkTypesTask().execute();
            tv.setText(R.string.filter_type_title);
            break;
        case MODE_TYPES_SESSIONS:
            new GetSessionTypesTask().execute();
            tv.setText(R.string.filter_type_title);
            break;
        case MODE_TYPES_LIBRARYENTRIES:
            new GetDistinctLibraryEntriesTypesTask().execute();
            tv.setText(R.string.filter_type_title);
            break;
        case MODE_TYPES_BOOKMARKS:
            // bookmark types are fixed, no query needed
            GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                        R.layout.filtersort_chooser_list_item_category,
                        new String[]{"visited", "favorite"}, listView);
            // Bookmark values double as labels: this mode loads no mapping, so both conversions
            // pass them through unchanged.
            setAdapterAndRestoreChoices(adapter);
            tv.setText(R.string.filter_type_title);
            break;
        case MODE_IHK:
            new GetDistinctIHKTask().execute();
            tv.setText(R.string.filter_ihk_title);
            break;
        case MODE_TALKS_LOCATION:
            new GetDistinctTalkLocationsTask().execute();
            tv.setText(R.string.filter_location_title);
            break;
        case MODE_TALKS_LANGUAGE:
            new GetDistinctTalkLanguageTask().execute();
            tv.setText(R.string.filter_language_title);
            break;
        // Reached for any mode value without a case above, including 0 from a missing extra.
        default:
            Logs.e(this, "Wrong Mode was set!");
            // Finishing here sets no result, so the caller receives RESULT_CANCELED.
            finish();
            break;
        }
    }

    /**
     * restore checking from previously saved choices
     */
    private void restoreCheckedItems() {
        // Without saved choices, any checks left in the ListView are cleared.
        if (choosenListItems == null) {
            listView.clearChoices();
        } else {
            /* the list of all items as label strings */
            List<String> strings = Arrays.asList(changeItemsToLabels(choosenListItems));

            if (strings != null) {
                /* check for every item if it's selected and set checked to it */
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Saved values are types, so they are converted to labels and compared with
                    // each row's toString; for example, if saved type t1 maps to label Talk shown
                    // at position 2, row 2 is checked and every other row is set unchecked.
                    listView.setItemChecked(i, strings.contains(
                                listView.getItemAtPosition(i).toString()));
                }
            }
        }
    }

    /**
     * Handler for the filter button: turns the checked rows into the result, marks it with
     * CAN_MAKE_FINISH and closes the activity.
     */
    private void onFilerPressed() {
        /* use substitute String later to put into intent */
        String[] t = {};
        /* list, because at the beginning array length is not known */
        List<String> choosenStrings = new ArrayList<>(listView.getCount());
        /* reset to empty array, to get rid of former choices */
        choosenListItems = new String[]{};
        /* add Strings of choosen items to List, count them, replace apostroph to add a matching rawQuery-String*/
        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        // Visits every row position, because SparseBooleanArray.get returns false for positions
        // that were never checked.
        int cntChoice = listView.getCount();
        for (int i = 0; i < cntChoice; i++) {
            if (sparseBooleanArray.get(i)) {
                // Apostrophes are doubled for use inside a raw SQL string, so O'Neil becomes
                // O''Neil.
                choosenStrings.add(listView.getItemAtPosition(i).toString().replace("'", "''"));
            }
        }

        // replacement of reference is necessary, because array length is set dynamically
        choosenListItems = choosenStrings.toArray(t);

        /* replace labels to items to query with! */
        choosenListItems = changeLabelsToItems(choosenListItems);

        /* if no choices are made, the string will be empty anyway
         * spare the insertion of option in query
         * anyway false output will be generated (no results)
         * so write null into String
         */
        if (choosenListItems.length <= 0) {
            // An empty choice is sent as null, so the caller sees no choice rather than an empty
            // array.
            choosenListItems = null;
        }

        // Reusing the launching intent keeps CHOOSING_MODE and the other original extras in the
        // result.
        Intent i = getIntent();
        /* put Extra to identify different intents at same request code*/
        i.putExtra(SAVED_CHOICE_STRING_ARRAY, choosenListItems);
        i.putExtra(CAN_MAKE_FINISH, true);
        // setResult must come before finish for the caller to receive this intent.
        setResult(Activity.RESULT_OK, i);
        this.finish();

    }

    /**
     * Same collection, escaping, conversion and null rule as onFilerPressed but without
     * CAN_MAKE_FINISH; it runs on back press, so leaving with back still returns RESULT_OK with
     * the current checks.
     */
    private void onDonePressed() {
        /* use substitute String later to put into intent */
        String[] t = {};
        /* list, because at the beginning array length is not known */
        List<String> strings = new ArrayList<>(listView.getCount());
        /* reset to empty array, to get rid of former choices */
        choosenListItems = new String[]{};
        /* add Strings of choosen items to List, count them, replace apostroph to add a matching rawQuery-String*/
        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        int cntChoice = listView.getCount();
        for (int i = 0; i < cntChoice; i++) {
            if (sparseBooleanArray.get(i)) {
                strings.add(listView.getItemAtPosition(i).toString().replace("'", "''"));
            }
        }

        // replacement of reference is necessary, because array length is set dynamically
        choosenListItems = strings.toArray(t);

        /* replace labels to items to query with! */
        choosenListItems = changeLabelsToItems(choosenListItems);

        /* if no choices are made, the string will be empty anyway
         * spare the insertion of option in query
         * anyway false output will be generated (no results)
         * so write null into String
         */
        if (choosenListItems.length <= 0) {
            choosenListItems = null;
        }

        Intent i = getIntent();
        /* put Extra to identify different intents at same request code*/
        i.putExtra(SAVED_CHOICE_STRING_ARRAY, choosenListItems);

        setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    /**
     * Reset button: drops the saved choice and unchecks every row but keeps the activity open;
     * nothing is returned until a later filter or back press.
     */
    private void resetChoice() {
        choosenListItems = null;
        this.listView.clearChoices();
        // The adapter is null until a task delivers rows; the cast requires the installed adapter
        // to be an ArrayAdapter, and the redraw makes rows show the cleared checks.
        if (adapter != null) {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Central point where a loaded adapter is installed; a null adapter or a missing ListView
     * makes it do nothing.
     */
    protected void setAdapterAndRestoreChoices(ListAdapter adapter) {

        if (listView != null && adapter != null) {
            this.adapter = adapter;

            // The adapter must be attached before restoring, because restoreCheckedItems reads the
            // row count and items through it and the ListView.
            this.listView.setAdapter(adapter);
            this.restoreCheckedItems();

            // Redraws so the rows show the checks that were just restored.
            if (adapter != null) {
                ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // viewId stays 0 for a null view; 0 matches neither button, so the click is ignored.
        int viewId = 0;
        if (v != null) {
            viewId = v.getId();
        }

        if (viewId == R.id.filtersort_navigationbar_done) {
            onFilerPressed();
        } else if (viewId == R.id.filtersort_navigationbar_reset) {
            resetChoice();
        }
    }

    /**
     * Back does not cancel: it returns the current checks through onDonePressed.
     */
    @Override
    public void onBackPressed() {
        onDonePressed();
    }

    /**
     * Called after the ListView has toggled the row's checked state, and redraws so the row shows
     * it; rows exist to be clicked only once an adapter is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
    }


    /**
     * Converts type string array to label string array
     */
    protected String[] changeItemsToLabels(String[] items) {
        // Maps only when the array is no longer than the mapping; otherwise, or when either is
        // null, the input comes back unchanged. Example: with typeLabelMapping {t1=Talk,
        // t2=Panel}, [t1, t2] becomes [Talk, Panel], while [t1, t2, t3] stays as is. A value
        // missing from the map becomes null.
        if (items != null && typeLabelMapping != null && items.length <= typeLabelMapping.size()) {
            String[] labels = new String[items.length];

            for (int i = 0; i < items.length; i++) {
                labels[i] = typeLabelMapping.get(items[i]);
            }

            return labels;
        } else {
            return items;
        }
    }

    /**
     * Converts label string array to type string array
     * optional method if types complicated
     */
    protected String[] changeLabelsToItems(String[] labels) {
        // Mirror of changeItemsToLabels using labelTypeMapping: with {Talk=t1}, [Talk] becomes
        // [t1] and a label not in the map becomes null. A null array or map, or an array longer
        // than the map, is returned unchanged.
        if (labels != null && labelTypeMapping != null && labels.length <= labelTypeMapping.size()) {
            String[] items = new String[labels.length];

            for (int i = 0; i < labels.length; i++) {
                items[i] = labelTypeMapping.get(labels[i]);
            }

            return items;
        } else {
            return labels;
        }
    }

    /**
     * slower concat instead of System.arrays <br>
     * and ensuring availability on every Android Version
     *
     * @param <T>
     * @param first
     * @param rest
     *
     * @return concatenated array
     */
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        // Sums all lengths first so that one result array of the final size is allocated; first
        // and every rest array must be non-null. Example: first [a] with rest [b, c] and [d] gives
        // 4 and the result [a, b, c, d].
        int totalLength = first.length;

        for (T[] array : rest) {
            totalLength += array.length;
        }

        T[] result;
        try {
            // Arrays.copyOf(Object[], int) is looked up reflectively; it copies first, pads with
            // nulls up to totalLength and keeps first's runtime component type.
            Method arraysCopyOf = java.util.Arrays.class.getMethod("copyOf", Object[].class, int.class);
            result = (T[]) arraysCopyOf.invoke(null, first, totalLength);
        } catch (Exception e) {
            // If the lookup or call fails, an array of first's component type is created and first
            // is copied in by hand, giving the same result.
            result = (T[]) Array.newInstance(first.getClass().getComponentType(), totalLength);
            System.arraycopy(first, 0, result, 0, first.length);
        }

        // Copying resumes after first; each rest array lands at the running offset, which in the
        // example is 1 for [b, c] and 3 for [d].
        int offset = first.length;

        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }

        return result;
    }

    /**
     * doInBackground runs the query off the main thread, and onPostExecute runs on the main thread
     * where it may touch the views; the country named by the config string is passed to the query
     * to be put first.
     */
    public class GetDistinctCountryTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // get country mentioned at config_country_to_be_on_top_of_filter_list First
            return ExhibitorQueries.getAllDistinctCountriesFromExhibitors(ContentAdapter.getDB(), getString(R.string.config_country_to_be_on_top_of_filter_list));
        }

        @Override
        protected void onPostExecute(String[] result) {
            // An empty result installs no adapter and leaves the list empty; every task below
            // follows the same rule.
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_country,
                            result, listView);

                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Loads distinct exhibitor states; unlike countries, these rows allow several checks.
     */
    public class GetDistinctStatesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            return ExhibitorQueries.getAllDistinctStatesFromExhibitors(ContentAdapter.getDB());
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_state,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Same pattern for the IHK values of exhibitors, with its own row layout.
     */
    public class GetDistinctIHKTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            return ExhibitorQueries.getAllDistinctIHKFromExhibitors(ContentAdapter.getDB());
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_ihk,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctExhibitorHallsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = ExhibitorQueries.getDistinctHallsFromExhibitors(ContentAdapter.getDB());
            // Sorting with StringAsNumberComparator happens in the background, so the main thread
            // only builds the adapter.
            Arrays.sort(result, new StringAsNumberComparator());
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_hall,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Same as the exhibitor hall task, with halls taken from events.
     */
    public class GetDistinctEventHallsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = EventQueries.getDistinctHallsFromEvents(ContentAdapter.getDB());
            Arrays.sort(result, new StringAsNumberComparator());
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_hall,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Same hall pattern, with halls taken from talks.
     */
    public class GetDistinctTalkHallsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = EventQueries.getDistinctHallsFromTalks(ContentAdapter.getDB());
            Arrays.sort(result, new StringAsNumberComparator());
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_hall,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Same hall pattern, with halls taken from sessions.
     */
    public class GetDistinctSessionHallsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = EventQueries.getDistinctHallsFromSessions(ContentAdapter.getDB());
            Arrays.sort(result, new StringAsNumberComparator());
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_hall,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Sorted POI names from sessions, shown with the hall row layout.
     */
    public class GetDistinctSessionRoomsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = EventQueries.getDistinctPoiNamesFromSessions(ContentAdapter.getDB());
            Arrays.sort(result, new StringAsNumberComparator());
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_hall,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    /**
     * Loads event types and both event_types mappings, then shows the types as labels in query
     * order.
     */
    public class GetDistinctExhibitorTypesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            String[] result = EventQueries.getDistinctTypesFromEvents(ContentAdapter.getDB());

            /*
             * the types are mapped to readable labels
             * no special ordering here
             */
            typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(),
                                            "event_types");

            labelTypeMapping = EventQueries.getEventLabelsToTypeMapping(ContentAdapter.getDB(),
                                            "event_types");
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                result = changeItemsToLabels(result);

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_category,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctEventTypesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // Both mappings are written here before the result is returned, so onPostExecute and
            // the later restore and return conversions all see them.
            String[] result = EventQueries.getDistinctTypesFromEvents(ContentAdapter.getDB());

            /*
             * the types are mapped to readable labels
             * no special ordering here
             */
            typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(),
                                            "event_types");

            labelTypeMapping = EventQueries.getEventLabelsToTypeMapping(ContentAdapter.getDB(),
                                            "event_types");
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                /* as list for sorting */
                List<String> t = Arrays.asList(changeItemsToLabels(result));
                Collections.sort(t);
                result = t.toArray(new String[t.size()]);

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_category,
                            result, listView);

                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctTalkTypesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // Talk types use the same event_types mappings as events.
            String[] result = EventQueries.getDistinctTypesFromTalks(ContentAdapter.getDB());

            /*
             * the types are mapped to readable labels
             * no special ordering here
             */
            typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(),
                                            "event_types");

            labelTypeMapping = EventQueries.getEventLabelsToTypeMapping(ContentAdapter.getDB(),
                                            "event_types");
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                // Unlike event types, these labels keep the query order.
                result = changeItemsToLabels(result);

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_category,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetSessionTypesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // Session types also use the event_types mappings and keep query order after
            // conversion.
            String[] result = EventQueries.getDistinctTypesFromSessions(ContentAdapter.getDB());

            /*
             * the types are mapped to readable labels
             * no special ordering here
             */
            typeLabelMapping = EventQueries.getEventTypesToLabelMapping(ContentAdapter.getDB(),
                                            "event_types");

            labelTypeMapping = EventQueries.getEventLabelsToTypeMapping(ContentAdapter.getDB(),
                                            "event_types");
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                result = changeItemsToLabels(result);

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_category,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctTalkLocationsTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // No mapping is loaded in this mode, so the conversion in onPostExecute returns the
            // locations unchanged.
            return EventQueries.getDistinctLocationsFromTalks(ContentAdapter.getDB());
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                result = changeItemsToLabels(result);

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_location,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctTalkLanguageTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // Languages are shown and returned exactly as the query yields them.
            return EventQueries.getDistinctLanguagesFromTalks(ContentAdapter.getDB());
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result.length > 0) {
                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_language,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }

    public class GetDistinctLibraryEntriesTypesTask extends AsyncTask<Void, String[], String[]> {

        @Override
        protected String[] doInBackground(Void... arguments) {
            // Collected into a list because the row count is known only after reading the cursor.
            List<String> categories = new ArrayList<>(); // no before hand known length

            ISQLiteDatabase db = ContentAdapter.getDB();
            // Null categories are excluded, and rows come back ordered by category.
            String selection = "category is not null";
            String orderBy = "category";
            Cursor cursor = db.query("library_entries_ft",
                    new String[]{"category"}, selection, null, "category", null, orderBy); // group by is the same as distinct here

            // A null cursor yields an empty array, so no adapter is installed.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String cat = cursor.getString(cursor.getColumnIndex("category"));
                        categories.add(cat);

                    } while (cursor.moveToNext());
                }
                // Closed after reading; the list already holds the copied strings.
                cursor.close();
            }
            return categories.toArray(new String[categories.size()]);
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Categories are shown and returned as stored, since this mode loads no mapping.
            if (result.length > 0) {

                GenericFilterChoosingListAdapter adapter = new GenericFilterChoosingListAdapter(context,
                            R.layout.filtersort_chooser_list_item_category,
                            result, listView);
                setAdapterAndRestoreChoices(adapter);
            }
        }
    }
}
