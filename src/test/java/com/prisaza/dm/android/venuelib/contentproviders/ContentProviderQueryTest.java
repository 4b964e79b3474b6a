/*
 * Checks that path suffixes under the exhibitor, category, product and conference content
 * providers return the expected columns and rows. Each URI is built from a provider's content URI
 * plus a path and queried through the application's ContentResolver. Chosen columns are then
 * flattened into strings. The query helper turns an optional single selection argument into a
 * one-element array. The column helper reads every row and closes its cursor, so each assertion
 * uses its own fresh cursor.
 */
package com.prisaza.dm.android.venuelib.contentproviders;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A caller's queries by URI answer the rows of the shipped content database. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderQueryTest {

    @Test
    public void browsingUrisAnswerTheShippedRows() {
        // The home screen is started before any provider is queried.
        AppDriver.home();
        Uri exhibitors = ExhibitorContentProvider.getCONTENT_URI();

        // The list cursor is checked for its exact column order and is closed by hand, because
        // only column closes the cursors it reads.
        Cursor list = query(exhibitors, "forlist", null, null);
        assertEquals(Arrays.asList("_id", "name", "short_name", "area_name", "poi_name", "legacyid", "area_legacyid", "main_booth", "booth_prio", "logo"),
                Arrays.asList(list.getColumnNames()));
        list.close();
        // subList(0, 4) pins only the first four short names in the default list order, so further
        // rows may follow without failing the check.
        assertEquals(Arrays.asList("Acme Robotics", "Borealis Energy", "Cobalt Software", "Delta Media"),
                column(query(exhibitors, "forlist", null, null), "short_name").subList(0, 4));
        // Three columns of one row come back joined as name|phone|recommended_entry.
        assertEquals(Arrays.asList("Cobalt Software Ltd|+44 20 300|North entrance"),
                column(query(exhibitors, "byid/3", null, null), "name", "phone", "recommended_entry"));
        assertEquals(Arrays.asList("103|A03", "201|B01"), column(query(exhibitors, "boothsByExhibitor/3", null, null), "_id", "poi_name"));
        assertEquals(Arrays.asList("Tom Reed"), column(query(exhibitors, "personsByExhibitorId/3", null, null), "firstname", "lastname"));
        assertEquals(Arrays.asList("CobotOne", "GripRight"), column(query(exhibitors, "trademarksByExhibitor/1", null, null), "name"));
        assertEquals(Arrays.asList("Borealis Energy AS", "Delta Media SAS"), column(query(exhibitors, "exhibitorsByTrademarkId/3", null, null), "name"));
        assertEquals(Arrays.asList("Cobalt Software Ltd"), column(query(exhibitors, "newbyboothid/201", null, null), "name"));
        assertEquals(Arrays.asList("Acme Robotics GmbH"), column(query(exhibitors, "forlistbyid/2", null, null), "name"));
        assertEquals(Arrays.asList("Acme Robotics GmbH", "Cobalt Software Ltd"), column(query(exhibitors, "exhibitorsBySessionId/11", null, null), "name"));
        // The lookup key goes in as the only selection argument with a null selection, rather than
        // as part of the path.
        assertEquals(Arrays.asList("Borealis Energy AS"), column(query(exhibitors, "exhibitorsByPoiLegacyId", null, "H1.A02"), "name"));

        // The selection keeps only top-level categories (parent_id IS NULL), and each row's count
        // column is joined to its label, as label|count.
        assertEquals(Arrays.asList("Automation|5", "Energy|2", "Media|2"),
                column(query(CategoryContentProvider.getCONTENT_URI(), "forlist/", "parent_id IS NULL", null), "label", "count"));
        assertEquals(Arrays.asList("Robots"), column(query(CategoryContentProvider.getCONTENT_URI(), "categoriesByExhibitorId/1", null, null), "label"));
        assertEquals(Arrays.asList("Cobot Arm C6", "Gripper G2"), column(query(ProductContentProvider.getCONTENT_URI(), "byexhibitorid/1", null, null), "name"));
        // The exhibitor id is passed twice here: once in the path and once as the only selection
        // argument, with a null selection.
        assertEquals(Arrays.asList("Automation day"),
                column(RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(ConferenceContentProvider.getCONTENT_URI(),
                        "sessionsbyexhibitorid/3"), null, null, new String[] {"3"}, null), "name"));
    }

    /**
     * Queries every column with no sort order; a null arg means no selection arguments, and any
     * other value becomes a one-element array.
     */
    private static Cursor query(Uri base, String path, String selection, String arg) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(base, path), null, selection,
                arg == null ? null : new String[] {arg}, null);
    }

    /** The rows' values of the columns, joined by "|" (names by " "). */
    private static List<String> column(Cursor c, String... names) {
        // Builds one string per row, so the list length equals the cursor's row count.
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (String n : names) {
                // The separator depends on the column being appended: "lastname" is preceded by a
                // space so that first and last name read as one name ("A" and "B" give "A B"), and
                // every other column by "|".
                String sep = n.equals("lastname") ? " " : "|";
                // No separator goes in while the builder is still empty, so the first column never
                // gets one; getColumnIndexOrThrow makes a missing column fail the test instead of
                // reading index -1.
                sb.append(sb.length() > 0 ? sep : "").append(c.getString(c.getColumnIndexOrThrow(n)));
            }
            out.add(sb.toString());
        }
        // The cursor is closed here, so callers pass query results inline and never reuse them.
        c.close();
        return out;
    }
}
