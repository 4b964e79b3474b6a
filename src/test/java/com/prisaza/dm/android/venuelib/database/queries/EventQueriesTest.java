/*
 * Exercises the talk, event and library-entry query helpers by passing their getSelection and
 * getSort into content-provider queries and comparing the names that come back. It also checks a
 * lookup of an event by id, and how DateConverter handles days and time windows. The names helper
 * is the common path: it queries base plus path with the helper's selection and sort, and reads a
 * "name" or "title" column. The day test reads the distinct talk dates and builds a DateConverter
 * from an unsorted list. It then turns a day plus a start and end time into a pair of epoch
 * milliseconds, which is placed in a talks/bydate path.
 */
package com.prisaza.dm.android.venuelib.database.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.contentproviders.ConferenceContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.EventContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queryhelpers.EventQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.LibraryEntryQueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.QueryHelper;
import com.prisaza.dm.android.venuelib.database.queryhelpers.TalkQueryHelper;
import com.prisaza.dm.android.venuelib.model.Event;
import com.prisaza.dm.android.venuelib.utilities.DateConverter;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the programme lists rest on: helper selections and sorts, day ranges, lookups. */
@RunWith(RobolectricTestRunner.class)
public class EventQueriesTest {

    @Test
    public void helpersCombineTrackTypeAndSearchAndSortByTime() {
        AppDriver.home();
        // The same helper is changed between queries, so each assertion sees every earlier setting
        // that has not been reset: first the track, then track plus type.
        TalkQueryHelper cgc = new TalkQueryHelper();
        cgc.setTrack("cgc");
        assertEquals(Arrays.asList("Batteries in office buildings", "Streaming a fair"), names(EventContentProvider.getCONTENT_URI(), "talks/forlist", cgc));
        cgc.setTypes(new String[]{"2"});
        assertEquals(Arrays.asList("Streaming a fair"), names(EventContentProvider.getCONTENT_URI(), "talks/forlist", cgc));
        // Clearing the track leaves type "2" in force, so the single result must match both that
        // type and the search.
        cgc.setTrack(null);
        cgc.setSearch("warehouse");
        assertEquals(Arrays.asList("Planning a warehouse with software"), names(EventContentProvider.getCONTENT_URI(), "talks/forlist", cgc));

        EventQueryHelper tours = new EventQueryHelper();
        tours.setTypes(new String[]{"3"});
        // The expected order is not alphabetical, so it reflects the helper's sort rather than the
        // name order.
        tours.setSearch("tour");
        assertEquals(Arrays.asList("Robotics hall tour", "Energy storage tour"), names(EventContentProvider.getCONTENT_URI(), "events/forlist", tours));

        LibraryEntryQueryHelper library = new LibraryEntryQueryHelper();
        // With no filters set, the helper returns every library entry.
        assertEquals(Arrays.asList("Cobots in small-batch production", "Storage sizing for offices"), names(ConferenceContentProvider.getCONTENT_URI(), "libraryentries", library));
        library.setTypes(new String[]{"Energy"});
        library.setSearch("cobot");
        // A type of "Energy" and a search for "cobot" apply together, and no entry meets both, so
        // the list is empty.
        assertEquals(new ArrayList<String>(), names(ConferenceContentProvider.getCONTENT_URI(), "libraryentries", library));

        // A bookmarked event is looked up by id for its map point.
        Event event = EventQueries.getEventById(ContentAdapter.getDB(), 3);
        assertEquals("Energy storage tour", event.mName);
        assertNotNull(event.mCoordinate);
        assertEquals("Guided tour", event.mType);
    }

    @Test
    public void dayRangesAndTimeWindows() throws Exception {
        AppDriver.home();
        List<String> days = new ArrayList<>();
        // The event_dates path returns one row per day with the date string in column 0, giving
        // two days.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(EventContentProvider.getCONTENT_URI(), "talks/event_dates/"), null, null, null, null);
        while (c.moveToNext()) {
            days.add(c.getString(0));
        }
        c.close();
        assertEquals(Arrays.asList("2027-03-16", "2027-03-17"), days);

        // The dates go in out of order; getSupportedDates returns them ascending, and the chosen
        // date defaults to the earliest, the 16th.
        DateConverter converter = new DateConverter(new ArrayList<>(Arrays.asList("2027-03-17", "2027-03-16")));
        assertEquals(Arrays.asList("2027-03-16", "2027-03-17"), converter.getSupportedDates());
        assertEquals("2027-03-16", DateConverter.convertDateToString(converter.getChoosenDate()));
        // With show_all_days_for_event set, the gap between the first and last day is filled: the
        // inputs 18th and 16th yield 16th, 17th and 18th. The property stays set on the shared
        // PropertyManager after this line.
        PropertyManager.getInstance().setBoolean("show_all_days_for_event", true);
        assertEquals(Arrays.asList("2027-03-16", "2027-03-17", "2027-03-18"),
                new DateConverter(new ArrayList<>(Arrays.asList("2027-03-18", "2027-03-16"))).getSupportedDates());

        // The afternoon window of the second day holds its two talks, the morning none.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The expected start is parsed with the JVM default time zone, so the first value must
        // equal 12:00 on the 17th as epoch milliseconds in that zone.
        Pair<Long, Long> afternoon = converter.getTimeForQuery("12:00", "17:59", day.parse("2027-03-17"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-03-17 12:00").getTime(), (long) afternoon.first);
        // Both bounds go into the path as talks/bydate/start/end/, and a fresh TalkQueryHelper
        // adds no further filter.
        assertEquals(Arrays.asList("Batteries in office buildings", "Streaming a fair"),
                names(EventContentProvider.getCONTENT_URI(), "talks/bydate/" + afternoon.first + "/" + afternoon.second + "/", new TalkQueryHelper()));
        // The window before noon on the same day holds no talks, so the list is empty.
        Pair<Long, Long> morning = converter.getTimeForQuery("00:00", "11:59", day.parse("2027-03-17"));
        assertEquals(new ArrayList<String>(),
                names(EventContentProvider.getCONTENT_URI(), "talks/bydate/" + morning.first + "/" + morning.second + "/", new TalkQueryHelper()));
    }

    private static List<String> names(Uri base, String path, QueryHelper helper) {
        // Selection arguments are always null, so a helper's selection must carry its values
        // inline.
        List<String> names = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(base, path), null, helper.getSelection(), null, helper.getSort());
        // getColumnIndex returns -1 for a missing column, so a cursor without "name" is read from
        // "title" instead.
        int column = c.getColumnIndex("name") >= 0 ? c.getColumnIndex("name") : c.getColumnIndex("title");
        while (c.moveToNext()) {
            names.add(c.getString(column));
        }
        c.close();
        return names;
    }
}
