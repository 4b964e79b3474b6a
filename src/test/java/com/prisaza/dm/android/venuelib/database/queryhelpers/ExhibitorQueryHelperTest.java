/*
 * Runs ExhibitorQueryHelper selections and sort orders against the exhibitors' forlist URI and
 * checks the short names that come back. The same cursors are then handed to
 * ExhibitorListCursorAdapter to check the section headers and the alphabet index. query is the
 * only route to the provider; names reads short_name from it, and headers renders each adapter row
 * to read its sectionHeader view. Helpers are changed in place between assertions, so settings add
 * up until a new helper is created.
 */
package com.prisaza.dm.android.venuelib.database.queryhelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.components.BookmarkComponent;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.ExhibitorListCursorAdapter;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exhibitor list's selections, sort orders and section index, run on the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorQueryHelperTest {

    @Test
    public void filtersCombineAndTheSortFollowsTheStrategy() {
        AppDriver.home();
        ExhibitorQueryHelper helper = new ExhibitorQueryHelper();
        // The default helper sorts by name; only the first four rows are pinned.
        assertEquals(Arrays.asList("Acme Robotics", "Borealis Energy", "Cobalt Software", "Delta Media"), names(helper).subList(0, 4));

        // The setters return the helper, so calls chain; the hall filter and the country filter
        // each narrow the list, and together they leave two exhibitors.
        helper.setHalls(new String[] {"Hall 1", "Hall 1 Upper floor"}).setCountries(new String[] {"Norway", "France"});
        assertEquals(Arrays.asList("Borealis Energy", "Delta Media"), names(helper));
        // The custom filter is a raw SQL condition added to the hall and country conditions
        // already in force, which cuts the result to one.
        helper.setCustomFilter("exhibitors.micro_app = 'true'");
        assertEquals(Arrays.asList("Delta Media"), names(helper));

        helper = new ExhibitorQueryHelper();
        // SORT_DISTANCE over all four countries still yields the A-to-D order on this data.
        helper.setSortStrategy(QueryHelper.SORT.SORT_DISTANCE);
        helper.setCountries(new String[] {"Germany", "United Kingdom", "France", "Norway"});
        assertEquals(Arrays.asList("Acme Robotics", "Borealis Energy", "Cobalt Software", "Delta Media"), names(helper));
        // A search ranks by hits, the name weighing most: "s" hits Cobalt's and Delta's names.
        helper.setSearch("s");
        // Only the top two ranks are pinned, since "s" may also hit other fields of further rows.
        assertEquals(Arrays.asList("Cobalt Software", "Delta Media"), names(helper).subList(0, 2));
        // Setting a search switches the helper to ranked search, and getSortStrategy then reports
        // SORT_RANKING even though SORT_DISTANCE was set earlier.
        helper.setHalls(new String[] {"Hall 1 Upper floor"}).setSearch("software");
        assertTrue(helper.isRankedSearch());
        assertEquals(QueryHelper.SORT.SORT_RANKING, helper.getSortStrategy());
        assertEquals(Arrays.asList("Cobalt Software"), names(helper));
        // setHalls(null) clears the hall filter; a search that contains an apostrophe still
        // returns a result, which is empty.
        helper.setHalls(null).setSearch("it's");
        assertEquals(new ArrayList<String>(), names(helper));

        // Vicinity: a box of 100 around booth B02, upstairs only.
        helper = new ExhibitorQueryHelper();
        helper.setLocation(554550f, 5796717.5f, 1f, 100f);
        assertEquals(Arrays.asList("Cobalt Software", "Delta Media"), names(helper));
    }

    @Test
    public void sectionHeadersAndIndexFollowTheRows() {
        CommonFragmentActivityCebit home = AppDriver.home();
        ExhibitorQueryHelper helper = new ExhibitorQueryHelper();
        helper.setCountries(new String[] {"Germany", "United Kingdom", "France", "Norway"});
        // The adapter starts with a null cursor and gets its rows through swapCursor together with
        // the helper, whose sort decides the kind of header.
        ExhibitorListCursorAdapter adapter = new ExhibitorListCursorAdapter(home, null, new BookmarkComponent(home, 0));
        adapter.swapCursor(query(helper), helper);
        // Under the name sort, each row starts a new initial, so every row shows a letter header.
        assertEquals(Arrays.asList("A", "B", "C", "D"), headers(home, adapter));
        List<Object> sections = Arrays.asList(adapter.getSections());
        // The index maps section D to row 3, and row 2 back to section C.
        assertEquals(3, adapter.getPositionForSection(sections.indexOf("D")));
        assertEquals(sections.indexOf("C"), adapter.getSectionForPosition(2));
        assertFalse(adapter.hideIndex());

        helper.setSortStrategy(QueryHelper.SORT.SORT_DISTANCE);
        adapter.swapCursor(query(helper), helper);
        // Under the distance sort, headers become hall names, shown only on the first row of each
        // hall, which here holds two rows.
        assertEquals(Arrays.asList("Hall 1", null, "Hall 1 Upper floor", null), headers(home, adapter));

        helper.setSearch("media");
        adapter.swapCursor(query(helper), helper);
        // A search result of one row shows no header, and hideIndex turns true.
        assertEquals(Arrays.asList((String) null), headers(home, adapter));
        assertTrue(adapter.hideIndex());
    }

    /**
     * Selection arguments are null, so the helper's selection must hold its values inline.
     */
    private static Cursor query(QueryHelper helper) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), "forlist/"), null,
                helper.getSelection(), null, helper.getSort());
    }

    private static List<String> names(QueryHelper helper) {
        List<String> out = new ArrayList<>();
        Cursor c = query(helper);
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("short_name")));
        }
        c.close();
        return out;
    }

    /** The section header each row shows (null: none). */
    private static List<String> headers(CommonFragmentActivityCebit home, ExhibitorListCursorAdapter adapter) {
        List<String> out = new ArrayList<>();
        FrameLayout parent = new FrameLayout(home);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built with a null convertView, so no recycled view can carry
            // another row's header visibility.
            TextView header = (TextView) adapter.getView(i, null, parent).findViewById(R.id.sectionHeader);
            out.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
        }
        return out;
    }
}
