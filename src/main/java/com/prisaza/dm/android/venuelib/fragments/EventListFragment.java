/*
 * Shows a list of events for one chosen day and time window, loaded from the event content
 * provider in two steps. onCreateView restores the saved day, window index and date converter,
 * wires the day picker and the optional time picker, and then restarts the date loader. When that
 * loader finishes, its rows become a new DateConverter for the day picker, and the event loader is
 * restarted, unless there are no dates, in which case the list is cleared. createLoader builds the
 * event query path from startTime, endTime and currentDate. The day picker callback and the time
 * button callback both change these fields and restart the event loader.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.EventQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.listadapters.BookmarkAllCursorAdapter;
import com.prisaza.dm.android.venuelib.listadapters.EventListCursorAdapter;
import com.prisaza.dm.android.venuelib.model.Bookmark;
import com.prisaza.dm.android.venuelib.ui.DateEntity;
import com.prisaza.dm.android.venuelib.ui.DayRange;
import com.prisaza.dm.android.venuelib.ui.TimeRange;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class EventListFragment extends AbstractDomainListFragment implements DayRange.DayRangeChangeListener {

    /**
     * Bundle keys for the state saved in onSaveInstanceState, which onCreateView reads back.
     */
    protected final static String CURRENT_DATE = "current_date";
    protected final static String CURRENT_POSITION = "current_position";
    protected final static String DATE_CONVERTER = "date_converter";

    /**
     * Argument key whose string getDataFromArguments hands to the EventQueryHelper as its track.
     */
    public static final String KEY_EXTRA_TRACK = "track";

    /**
     * Loader id for the list of event dates; createLoader, loadFinish and loaderReset each branch
     * on it, and every other id is treated as the event list.
     */
    protected static final int LOADER_DATE = 1006;

    /**
     * String resource ids for the start and end of each time window, resolved with getString in
     * createMapForDatePicker.
     */
    protected static int EVENT_TIME_START_MORNING = R.string.event_time_start_morning;
    protected static int EVENT_TIME_END_MORNING = R.string.event_time_end_morning;
    protected static int EVENT_TIME_START_AFTERNOON = R.string.event_time_start_afternoon;
    protected static int EVENT_TIME_END_AFTERNOON = R.string.event_time_end_afternoon;
    protected static int EVENT_TIME_START_EVENING = R.string.event_time_start_evening;
    protected static int EVENT_TIME_END_EVENING= R.string.event_time_end_evening;
    protected static int EVENT_TIME_START_ALL = R.string.event_time_start_all ;
    protected static int EVENT_TIME_END_ALL= R.string.event_time_end_all;


    // variables to specify time
    protected String startTime = "00:00";
    /**
     * Together with startTime, the default window spans the whole day until a time button or a
     * restored position replaces it.
     */
    protected String endTime = "23:59";
    protected Date currentDate;
    protected DateConverter dateConverter;
    /**
     * Index of the selected time window; -1 means none was chosen, so the default times stay in
     * place.
     */
    protected int position = -1;


    // view object for layout
    protected DayRange dayRange;
    /**
     * May be null when the layout has no date_picker view, in which case the time window is never
     * changed.
     */
    protected TimeRange timeRange;
    // to check if time changed
    protected long time;
    // bookmark
    protected BookmarkComponent bookmarkComponent;

    @Override
    protected void getDataFromArguments() {
        // Without arguments, the query helper keeps its current track; getNewQueryHelper supplies
        // an EventQueryHelper, so the error branch runs only if mQueryHelper was set some other
        // way.
        if (getArguments() != null) {
            String track = getArguments().getString(KEY_EXTRA_TRACK);
            if (mQueryHelper instanceof EventQueryHelper) {
                EventQueryHelper eventQueryHelper = (EventQueryHelper) mQueryHelper;
                eventQueryHelper.setTrack(track);
            } else {
                Logs.e("For Events QueryHelper must will been is EventQueryHelper");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);


        // State is restored only when a day was saved; if currentDate was null, position stays -1
        // and dateConverter stays null.
        if (savedInstanceState != null && savedInstanceState.getSerializable(CURRENT_DATE) != null) {
            currentDate = (Date) savedInstanceState.getSerializable(CURRENT_DATE);
            position = savedInstanceState.getInt(CURRENT_POSITION, -1);
            dateConverter = (DateConverter) savedInstanceState.getSerializable(DATE_CONVERTER);
        }

        // DayRange
        dayRange = (DayRange) v.findViewById(R.id.day_picker);
        // Each day change comes back through onDayRangeChange, which reloads the events for that
        // day.
        dayRange.setDayRangeChangeListener(this);

        // TimeRange
        timeRange = (TimeRange) v.findViewById(R.id.date_picker);
        if (timeRange != null) {
            timeRange.setOnCheckableImageClick(new TimeRange.OnCheckableImageClick() {
                @Override
                public void onButtonClick(String _startTime, String _endTime, int position) {
                    // The chosen window is kept in fields so that generateTime uses it in the next
                    // event query, and position is saved so the same window can be reselected
                    // after recreation.
                    startTime = _startTime;
                    endTime = _endTime;
                    EventListFragment.this.position = position;
                    // Any id other than LOADER_DATE falls to the default branch of createLoader,
                    // so LOADER_ALL yields the event query for the new window.
                    getLoaderManager().restartLoader(LOADER_ALL, getArguments(), EventListFragment.this);
                }
            });

            // build items for timeRange
            timeRange.setItems(createMapForDatePicker(), R.layout.date_picker_first_element, R.layout.date_picker_the_latest_element, R.layout.date_picker_other);

            // to check if time changed
            time = System.currentTimeMillis();

            // Reselects the restored window in the picker and takes its start and end times from
            // the returned pair, so the first event query uses the same window as before.
            if (position != -1) {
                Pair<String, String> position = timeRange.setSelectedPosition(this.position);
                startTime = position.first;
                endTime = position.second;
            }
        }

        // The event query cannot be built until the dates are known, so only the date loader is
        // started here; loadFinish starts the event loader.
        getLoaderManager().restartLoader(LOADER_DATE, getArguments(), this);

        return v;
    }

    /** call adapter to update bookmarked visual state by loading with default 1 */
    private void resetBookmarkStatus() {
        // The cast holds for the adapter built in setAdapter; before that adapter exists, nothing
        // happens.
        if (mCursorAdapter != null) {
            ((EventListCursorAdapter) mCursorAdapter).setBookmarkStatus(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CURRENT_DATE, currentDate);
        outState.putSerializable(DATE_CONVERTER, dateConverter);
        outState.putInt(CURRENT_POSITION, position);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * builds needed DateEntries for timeRange
     * will be called in onCreateView
     */
    private List<DateEntity> createMapForDatePicker() {
        // Four windows are added in a fixed order (morning, afternoon, evening, all), each with a
        // label and start and end times taken from resources.
        List<DateEntity> map = new ArrayList<>();

        map.add(new DateEntity(R.string.event_time_morning, getString(EVENT_TIME_START_MORNING), getString(EVENT_TIME_END_MORNING)));
        map.add(new DateEntity(R.string.event_time_afternoon, getString(EVENT_TIME_START_AFTERNOON), getString(EVENT_TIME_END_AFTERNOON)));
        map.add(new DateEntity(R.string.event_time_evening, getString(EVENT_TIME_START_EVENING), getString(EVENT_TIME_END_EVENING)));
        map.add(new DateEntity(R.string.event_time_all, getString(EVENT_TIME_START_ALL), getString(EVENT_TIME_END_ALL)));

        return map;
    }

    @Override
    public CursorLoader createLoader(int id, Bundle bundle) {
        String selection = null;
        String sort = null;

        Uri uri;
        switch (id) {
            case LOADER_DATE:
                // Returns one row per event date; loadFinish reads the first column of each row.
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "event_dates/");
                break;
            default:
                // For example, if getTimeForQuery returns (1000, 5000), the path ends in
                // "bydate/1000/5000/"; if no converter exists yet, it is just "bydate/".
                uri = Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "bydate/" + generateTime());
        }

        if (bundle != null) {
            // Filter options passed in the arguments supply the selection and sort order; without
            // them, both stay null.
            QueryHelper queryHelper = (QueryHelper) bundle.getParcelable("KEY_FILTER_OPTIONS");
            if (queryHelper != null) {
                selection = queryHelper.getSelection();
                sort = queryHelper.getSort();
            }
        }
        return new CursorLoader(mContext, uri, null, selection, null, sort);
    }

    protected String generateTime() {
        String result;
        if (dateConverter == null) {
            result = "";
        } else {
            // The start and end strings, defaulting to "00:00" and "23:59", are combined with the
            // current day into a pair of numbers that becomes two path segments.
            Pair<Long, Long> time = dateConverter.getTimeForQuery(startTime, endTime, currentDate);
            String start = String.valueOf(time.first);
            String end = String.valueOf(time.second);
            result = start + "/" + end + "/";
        }
        return result;
    }

    @Override
    public void loadFinish(Loader<Cursor> cursorLoader, Cursor result) {
        if (LOADER_DATE == cursorLoader.getId()) {
            if (result != null) {
                List<String> dateList = new ArrayList<>();

                // An empty cursor makes moveToFirst return false, which leaves dateList empty.
                if(result.moveToFirst()) {
                    do {
                        dateList.add(result.getString(0));
                    } while (result.moveToNext());
                }
                // The new converter replaces any restored one, so both the day picker and later
                // event queries use the dates that were just loaded.
                dateConverter = new DateConverter(dateList);
                dayRange.setDateConverter(dateConverter);

                // get all events
                if (!dateList.isEmpty()) {
                    getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
                } else {
                    // With no dates, the list is emptied instead of running an event query.
                    mCursorAdapter.swapCursor(null);
                }


            } else {
                Logs.e("No Data Results!");
            }

        } else {

            // idList is replaced only when the cursor has rows; otherwise it keeps its earlier
            // ids, while the list still receives the result.
            if (result != null && result.moveToFirst()) {
                idList = getIdListFromCursor(result);
            } else {
                Logs.e("No Results!");
            }

            updateVenueList(result);
            scrollListToCurrentHour();
        }
    }

    @Override
    protected void updateVenueList(Cursor result) {
        // The adapter also receives the query helper along with the cursor, and the list is
        // redrawn afterwards.
        if (mCursorAdapter != null) {
            ((BookmarkAllCursorAdapter) mCursorAdapter).swapCursor(result, mQueryHelper);
            invalidateListView();
        }
    }
    private void scrollListToCurrentHour() {
        if (dateConverter != null) {
            int currentDateHour = dateConverter.getCurrentDateHour();
            // An hour of 0 or less, or a missing list or adapter, sends the list to the top; for
            // hour 14, the list jumps to the row that the adapter maps to 14.
            if (currentDateHour > 0 && listView != null && mCursorAdapter != null) {
                int positionForTime = ((EventListCursorAdapter) mCursorAdapter).getPositionForTime(currentDateHour);
                listView.setSelection(positionForTime);
            } else if (listView != null) {
			// Just go to top
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void loaderReset(Loader<Cursor> cursorLoader) {
        // The date cursor is never shown in the list, so only an event loader reset clears the
        // adapter.
        if (LOADER_DATE != cursorLoader.getId()) {
            // retrieve cursor to change from loader
            mCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public String setTitleText() {
        String title;
        Bundle bundle = getArguments();
        // An "activityTitle" argument overrides the default header string.
        if (bundle != null && bundle.containsKey("activityTitle")) {
            title = bundle.getString("activityTitle");
        } else {
            title = getString(R.string.content_eventlist_header_text);
        }
        return title;
    }

    @Override
    public int setLayoutId() {
        return R.layout.content_eventlist;
    }

    @Override
    public SimpleCursorAdapter setAdapter() {
        // The adapter starts without a cursor; updateVenueList fills it once the events are
        // loaded.
        bookmarkComponent = new BookmarkComponent(mContext, Bookmark.EVENT_TYPE);
        EventListCursorAdapter ad = new EventListCursorAdapter(mContext, null, EventListCursorAdapter.DEFAULT_FROM, bookmarkComponent);
        ad.setShowBookmarkAll(true);
        return ad;
    }

    @Override
    protected QueryHelper getNewQueryHelper() {
        return new EventQueryHelper();
    }

    @Override
    protected void search(String searchText) {
        // only search once the event dates are loaded
        if (dateConverter != null) {
            // Searching requires the converter, because every event query path is built through
            // generateTime.
            super.search(searchText);
        }
    }

    @Override
    public void onListItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Bundle arguments = new Bundle();
        arguments.putLong("argument_id", id);
        // The ids of the current result go along with the clicked id and position, so the detail
        // screen can move between events.
        arguments.putLongArray("argument_idList", idList);
        arguments.putInt("argument_position", position);
        arguments.putString("name_id", getNameIdExtra());
        mListener.onVenueListItemSelected(UriEnum.EVENT_DETAIL, arguments);
    }

    @Override
    public void onDayRangeChange(Date date) {
        currentDate = date;
        // The bookmark display is reset before the new day's events load.
        resetBookmarkStatus();
        getLoaderManager().restartLoader(LOADER_ALL, getArguments(), this);
    }
}
