/*
 * Unit tests for the section list. Two adapters are checked: the one that turns menu sections into
 * rows and pinned header states, and a SectionListView laid out at 400 by 1000 px.
 * RecordingAdapter delegates the data to a real MainMenuSectionComposerAdapter, draws each row as
 * a TextView 300 px high, and records what the list asks for. That shows which rows bind a section
 * header and what text and alpha the pinned header receives as the visible rows change.
 */
package com.prisaza.dm.android.venuelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.prisaza.dm.android.venuelib.sectionheader.adapter.MainMenuSectionComposerAdapter;
import com.prisaza.dm.android.venuelib.sectionheader.adapter.SectionHeaderAdapter;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No activity is needed. Views are made from the application context.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionListViewTest {

    /**
     * Item titles are the section title plus an index, for example A0 and A1 for section A with 2
     * rows.
     */
    private static MenuSection section(String title, int items) {
        List<MenuItem> list = new ArrayList<MenuItem>();
        for (int i = 0; i < items; i++) {
            list.add(new MenuItem(title + i, null, null, null, null));
        }
        return new MenuSection(title, list, null);
    }

    /** Sections A (2 rows), B (3 rows), C (1 row), as the main menu composes them. */
    private static List<MenuSection> menu() {
        // This gives six rows: positions 0 to 1 are A, 2 to 4 are B, and 5 is C.
        return Arrays.asList(section("A", 2), section("B", 3), section("C", 1));
    }

    @Test
    public void pinnedHeaderStatesFollowTheSections() {
        MainMenuSectionComposerAdapter adapter =
                new MainMenuSectionComposerAdapter(menu(), null, null);
        // The last row of A (1) and the last row of B (4) push the pinned header up, because the
        // next section's header follows them. Row 5 is last overall and stays visible.
        int[] expected = { SectionHeaderAdapter.PINNED_HEADER_VISIBLE,
                SectionHeaderAdapter.PINNED_HEADER_PUSHED_UP,
                SectionHeaderAdapter.PINNED_HEADER_VISIBLE,
                SectionHeaderAdapter.PINNED_HEADER_VISIBLE,
                SectionHeaderAdapter.PINNED_HEADER_PUSHED_UP,
                SectionHeaderAdapter.PINNED_HEADER_VISIBLE };
        // Section titles do not count as rows of their own: the count is 2 + 3 + 1 = 6.
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("position " + i, expected[i], adapter.getPinnedHeaderState(i));
        }
        // Positions outside 0 to 5 give GONE, whether past the end or negative.
        assertEquals(SectionHeaderAdapter.PINNED_HEADER_GONE, adapter.getPinnedHeaderState(6));
        assertEquals(SectionHeaderAdapter.PINNED_HEADER_GONE, adapter.getPinnedHeaderState(-1));
        // Position 4 is the third row of section B.
        assertEquals("B", adapter.getSectionAtPosition(4).getTitle());
    }

    /** Same sections, rows as plain TextViews; records what the list asks of the adapter. */
    static class RecordingAdapter extends SectionHeaderAdapter {
        /**
         * All data calls below go to this real adapter, so the list sees the same sections as the
         * main menu.
         */
        final MainMenuSectionComposerAdapter menu =
                new MainMenuSectionComposerAdapter(menu(), null, null);
        /**
         * Holds the header flag of the last bind for each position. The later layout after
         * setSelection overwrites earlier entries.
         */
        final Map<Integer, Boolean> headerShown = new HashMap<Integer, Boolean>();
        /**
         * Stays -1 until the list configures the pinned header for the first time.
         */
        int pinnedAlpha = -1;

        public int getCount() { return menu.getCount(); }
        public Object getItem(int position) { return menu.getItem(position); }
        public long getItemId(int position) { return position; }
        public Object[] getSections() { return menu.getSections(); }
        public int getPositionForSection(int section) { return menu.getPositionForSection(section); }
        public int getSectionForPosition(int position) { return menu.getSectionForPosition(position); }
        public Object getSectionAtPosition(int position) { return menu.getSectionAtPosition(position); }
        protected void onNextPageRequested(int page) { }

        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            headerShown.put(position, displaySectionHeader);
        }

        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when there is one. The fixed 300 px height is what makes
            // the row counts in the test predictable.
            TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            row.setHeight(300);
            row.setText(menu.getItem(position).getTitle());
            return row;
        }

        public void configurePinnedHeader(View header, int position, int alpha) {
            ((TextView) header).setText(menu.getSectionAtPosition(position).getTitle());
            pinnedAlpha = alpha;
        }
    }

    /**
     * Measures and lays out at exactly 400 by 1000 px, so that the list creates and binds its
     * visible rows.
     */
    private static void layout(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 1000);
    }

    @Test
    public void listBindsRowHeadersAndPinsTheFirstVisibleSection() {
        SectionListView list = new SectionListView(RuntimeEnvironment.getApplication());
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        // The pinned header is 40 px high and as wide as the list.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40));
        list.setPinnedHeaderView(header);
        RecordingAdapter adapter = new RecordingAdapter();
        list.setAdapter(adapter);
        // 1000 px holds rows 0 to 2 in full and row 3 in part, so positions 0 to 3 are bound.
        layout(list);

        // Rows are 300 px high: rows 0 to 3 show.
        assertTrue(adapter.headerShown.get(0));
        // Only the first row of a section shows its header: row 0 (A) and row 2 (B).
        assertFalse(adapter.headerShown.get(1));
        assertTrue(adapter.headerShown.get(2));
        assertFalse(adapter.headerShown.get(3));
        assertEquals("A", header.getText().toString());
        // 255 is full opacity: the header is pinned but not fading.
        assertEquals(255, adapter.pinnedAlpha);
        // The top row, row 0, is not the last of its section, so the header is not pushed up.
        assertEquals(0, header.getTop());

        // Row 3 becomes the first visible row and rows 4 and 5 follow, so those rows are now
        // bound.
        list.setSelection(3);
        layout(list);
        assertFalse(adapter.headerShown.get(4));
        assertTrue(adapter.headerShown.get(5));
        // Row 3 belongs to B, so the pinned header shows B.
        assertEquals("B", header.getText().toString());

        // Calls the scroll callback directly with row 5 as the first and only visible row of 6.
        // The header switches to C.
        adapter.onScroll(list, 5, 1, 6);
        assertEquals("C", header.getText().toString());
        // Position 6 is past the last row, so it has no section.
        assertNull(adapter.getSectionAtPosition(6));
    }
}
