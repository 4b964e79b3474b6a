/*
 * Builds an FTS4 table in the encrypted database that CommonApp hands out and checks three queries
 * on it: a prefix MATCH ordered by the ranking function, a full list under the LOCALIZED collation
 * with a German default locale, and a raw query with a bound argument and the same collation.
 * Because the test changes the JVM-wide default locale, tearDown puts the saved one back and
 * closes the database.
 */
package com.prisaza.dm.android.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.prisaza.dm.android.common.application.CommonApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Ranked exhibitor search (FTS4 MATCH ordered by hdm_do_ranking) and the LOCALIZED collation,
 * through the EncryptedDatabase that CommonApp.getSQLite hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApp.class)
public class EncryptedDatabaseRankingTest {

    /** As AbstractExhibitorQueryHelper builds it, with weights name 3, searchtext 1, area_name 0. */
    private static final String RANKING = "hdm_do_ranking(matchinfo(exhibitors_ft, 'pcxnals')"
            + ", offsets(exhibitors_ft),3.0,1.0,0.0)  DESC, exhibitors_ft.name ASC";

    /**
     * Captured when the test instance is built, so tearDown can restore the default locale for
     * later tests in the same process.
     */
    private final Locale locale = Locale.getDefault();
    private ISQLiteDatabase db;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (db != null) {
            db.managedClose();
        }
    }

    @Test
    public void rankedMatchAndLocalizedOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // The encrypted implementation is chosen first; the next asserts then expect ranking to be
        // available and getSQLite to return an EncryptedDatabase.
        CommonApp.setEncryptedDatabaseImplementation(app, "", "");
        assertTrue(CommonApp.isRankingAvailable());
        db = CommonApp.getSQLite(app, "rankingtest", 1);
        assertTrue(db instanceof EncryptedDatabase);

        LinkedList<String> create = new LinkedList<String>();
        create.add("CREATE VIRTUAL TABLE exhibitors_ft USING fts4(name, searchtext, area_name)");
        create.add("INSERT INTO exhibitors_ft VALUES ('Zebra Tools', 'apple apple apple', 'H1')");
        create.add("INSERT INTO exhibitors_ft VALUES ('Apple Farm', 'pears', 'H2')");
        create.add("INSERT INTO exhibitors_ft VALUES ('Applied Arts', 'apple juice', 'H3')");
        create.add("INSERT INTO exhibitors_ft VALUES ('äpfel & co', 'app', 'H1')");
        create.add("INSERT INTO exhibitors_ft VALUES ('Zoo Shop', 'fish', 'app hall')");
        create.add("INSERT INTO exhibitors_ft VALUES ('berta', 'nothing', 'H2')");
        // The create statements run when the database opens; the second list is empty.
        db.managedOpen(create, new LinkedList<String>());

        // Only rows with a word starting with "app" match, so "berta" is left out.
        Cursor ranked = db.queryWithQueryBuilder(false, "exhibitors_ft", new String[] { "name" },
                " 1 == 1 AND exhibitors_ft MATCH  '(app*)' ", null, null, null, RANKING, null, null, null);
        // Rows with a name hit come first, the one that also hits searchtext ahead; next the
        // searchtext-only rows, three hits before one; "Zoo Shop" matches only through area_name,
        // weight 0, and comes last.
        assertEquals(Arrays.asList("Applied Arts", "Apple Farm", "Zebra Tools", "äpfel & co", "Zoo Shop"),
                names(ranked));

        // Under the German collation "äpfel" sorts with the a's and lowercase "berta" among the
        // b's, instead of after all capitals as plain byte order would put them.
        Locale.setDefault(Locale.GERMANY);
        Cursor sorted = db.queryWithQueryBuilder(false, "exhibitors_ft", new String[] { "name" }, null, null,
                null, null, "exhibitors_ft.name COLLATE LOCALIZED ASC", null, null, null);
        assertEquals(Arrays.asList("äpfel & co", "Apple Farm", "Applied Arts", "berta", "Zebra Tools", "Zoo Shop"),
                names(sorted));

        // The bound argument restricts the rows to area H1, leaving two, still sorted by the
        // collation.
        Cursor args = db.rawQuery("SELECT name FROM exhibitors_ft WHERE area_name = ? ORDER BY name COLLATE LOCALIZED",
                new String[] { "H1" });
        assertEquals(Arrays.asList("äpfel & co", "Zebra Tools"), names(args));
    }

    /**
     * Reads the first column of every row and closes the cursor, so callers need not.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}
