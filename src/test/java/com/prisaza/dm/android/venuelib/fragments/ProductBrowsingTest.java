/*
 * Walks product categories and trademarks from the main menu down to detail screens, telling
 * screens apart by fragment class and by AppDriver.texts dumps. Rows are chosen with the local
 * click helper. It searches the laid-out children of the current fragment's android.R.id.list for
 * a shown TextView with exactly the wanted text, clicks that row and idles 2 s for the next
 * screen.
 */
package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.prisaza.dm.venue.android.emo.fragment.CustomExhibitorDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Product categories down to a product, and trademarks to their exhibitors, driven from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductBrowsingTest {

    @Test
    public void categoriesDrillDownToAProductAndItsExhibitor() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Products");
        // The 5 beside Automation equals its two subcategories' counts, Robots 3 and Software 2.
        assertTrue(AppDriver.texts(home).contains("content_category_headline: Automation\ncontent_category_number: 5"));
        click(home, "Automation");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("content_category_headline: Robots\ncontent_category_number: 3\n"
                + "content_category_headline: Software\ncontent_category_number: 2"));
        click(home, "Robots");
        assertTrue(home.getLastestFragment() instanceof CategoryFinishListFragment);
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("name: Acme Robotics") && texts.contains("name: Gripper G2") && texts.contains("name: Cobot Arm C6"));
        assertTrue(texts, !texts.contains("name: PowerWall Pro"));

        click(home, "Gripper G2");
        assertTrue(home.getLastestFragment() instanceof ProductDetailFragment);
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("content_header_headline: Gripper G2") && texts.contains("content_detail_exhibitor_text: Acme Robotics GmbH"));
        // The exhibitor row of a product detail leads to the exhibitor's own detail; the 2 s idle
        // gives the new fragment time to load its texts.
        home.findViewById(R.id.content_detail_exhibitor).performClick();
        AppDriver.idleFor(2000);
        assertTrue(AppDriver.texts(home).contains("content_header_headline: Acme Robotics"));
    }

    @Test
    public void trademarksOpenTheirExhibitorOrAListOfThem() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Trademarks");
        assertTrue(AppDriver.texts(home).contains("sectionHeader: N\nname: NordVolt"));
        click(home, "NordVolt");
        assertTrue(home.getLastestFragment() instanceof ExhibitorListFragment);
        ListView list = (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
        // A trademark held by two exhibitors opens a list of both, while RouteWise below opens the
        // exhibitor detail directly.
        assertEquals(2, list.getCount());
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("name: Borealis Energy") && texts.contains("name: Delta Media"));

        home.onBackPressed();
        // The looper idles after back so that the trademark list is shown again before click looks
        // for its rows.
        AppDriver.idleFor(1000);
        click(home, "RouteWise");
        assertTrue(home.getLastestFragment() instanceof CustomExhibitorDetail);
        assertTrue(AppDriver.texts(home).contains("content_header_headline: Cobalt Software"));
    }

    /** Taps the row of the content list that shows the text. */
    private static void click(CommonFragmentActivityCebit home, String text) {
        ListView l = (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
        // Only the children currently laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (shows(l.getChildAt(i), text)) {
                // The child index is relative to the first visible row, so adding
                // getFirstVisiblePosition gives the adapter position whose item id is passed on.
                int pos = l.getFirstVisiblePosition() + i;
                l.performItemClick(l.getChildAt(i), pos, l.getAdapter().getItemId(pos));
                AppDriver.idleFor(2000);
                return;
            }
        }
        // Reaching here means no laid-out row shows the text, and the test fails with that text.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches the view tree depth first; isShown needs the view and all its ancestors visible,
     * and contentEquals compares the characters, so styled text still matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
