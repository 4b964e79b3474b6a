/*
 * Checks the two section indexers over in-memory cursors: a time indexer that groups sort times
 * into given hour sections, and a letter indexer that sorts titles into a number section, letter
 * sections and a blank section.
 */
package com.prisaza.dm.android.common.cursoradapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SectionIndexer behaviour of the time and the letter index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApp.class)
public class IndexerTest {

    @Test
    public void timeIndexer() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "sort_time" });
        int[] times = { 830, 900, 930, 1200, 1415 };
        for (int i = 0; i < times.length; i++) {
            cursor.addRow(new Object[] { i, times[i] });
        }
        // The cursor is left at position 2 before indexing; the last assert checks that the
        // indexer puts it back there.
        cursor.moveToPosition(2);
        TimeIndexer indexer = new TimeIndexer(cursor, 1,
                new TimeSection[] { new TimeSection(800), new TimeSection(900), new TimeSection(1000), new TimeSection(1400) });
        indexer.setCursor(cursor);
        assertArrayEquals(new String[] { "8", "9", "10", "14" }, StringUtil.convertArrayToStringArray(indexer.getSections()));
        assertEquals(0, indexer.getPositionForSection(0));
        // Section 2 (1000) maps to position 3, the first time at or after it (1200); section 3
        // (1400) maps to 1415 at position 4.
        assertEquals(3, indexer.getPositionForSection(2));
        assertEquals(4, indexer.getPositionForSection(3));
        assertEquals(1, indexer.getSectionForPosition(2));
        assertEquals(2, indexer.getSectionForPosition(3));
        // A value between rows maps to the next later row, so 1100 gives 1200 at position 3; 1500
        // lies past every row and gives the row count, 5.
        assertEquals(3, indexer.getPositionForSectionValue(1100));
        assertEquals(5, indexer.getPositionForSectionValue(1500));
        assertEquals(2, cursor.getPosition());
        cursor.close();
    }

    @Test
    public void prefixAndNumberIndexer() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title" });
        String[] titles = { "12 Monkeys", "3D Print", "Äpfel", "apple", "Brot", "" };
        for (int i = 0; i < titles.length; i++) {
            cursor.addRow(new Object[] { i, titles[i] });
        }
        PrefixAndNumberIndexer indexer = new PrefixAndNumberIndexer(cursor, 1);
        indexer.setCursor(cursor);
        // Both titles that start with a digit share "#", "Äpfel" and "apple" share "A" so case and
        // umlaut are folded, and the empty title gets the " " section.
        assertArrayEquals(new Object[] { "#", "A", "B", " " }, indexer.getSections());
        assertEquals(2, indexer.getPositionForSection(1));
        assertEquals(4, indexer.getPositionForSection(2));
        assertEquals(1, indexer.getSectionForPosition(3));
        assertEquals(0, indexer.getSectionForPosition(1));
        // Position 5, the empty title, falls in section 3, the blank one.
        assertEquals(3, indexer.getSectionForPosition(5));
        cursor.close();
    }
}
