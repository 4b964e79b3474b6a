/*
 * Tests that StringAsNumberComparator sorts numeric strings by value and places them before text.
 * Text strings sort among themselves, and the comparator returns 0 only for identical strings.
 */
package com.prisaza.dm.android.venuelib.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class StringAsNumberComparatorTest {

    private final StringAsNumberComparator comparator = new StringAsNumberComparator();

    @Test
    public void numbersSortByValue() {
        String[] halls = { "10", "2", "1.5", "002", "1" };
        Arrays.sort(halls, comparator);
        // 002 and 2 have the same value but are not tied: 002 comes first although the input lists
        // 2 first.
        assertArrayEquals(new String[] { "1", "1.5", "002", "2", "10" }, halls);
    }

    @Test
    public void numbersComeBeforeText() {
        String[] halls = { "Hall B", "12", "Atrium", " 3 ", "Hall 1" };
        Arrays.sort(halls, comparator);
        // " 3 " with spaces still counts as the number 3.
        assertArrayEquals(new String[] { " 3 ", "12", "Atrium", "Hall 1", "Hall B" }, halls);
    }

    @Test
    public void equalOnlyForEqualStrings() {
        assertEquals(0, comparator.compare("7", "7"));
        assertEquals(0, comparator.compare("Foyer", "Foyer"));
        assertEquals(-comparator.compare("2", "02"), comparator.compare("02", "2"));
    }
}
