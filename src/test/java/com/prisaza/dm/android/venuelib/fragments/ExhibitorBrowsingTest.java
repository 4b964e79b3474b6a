package com.prisaza.dm.android.venuelib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.database.queryhelpers.ExhibitorQueryHelper;
import com.prisaza.dm.android.venuelib.sectionheader.adapter.MainMenuSectionComposerAdapter;
import com.prisaza.dm.venue.android.emo.AppDriver;
import com.prisaza.dm.venue.android.emo.R;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.prisaza.dm.venue.android.emo.fragment.CustomExhibitorDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The main shell, the start screen, the exhibitor list, its detail and the vicinity search, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExhibitorBrowsingTest {

    @Test
    public void mainMenuOpensItsScreensAndTheDrawerSlides() {
        CommonFragmentActivityCebit a = AppDriver.home();
        a.findViewById(R.id.content_navigationbar_menu).performClick();
        AppDriver.idleFor(1000);
        assertFalse(a.isContentShowing());

        AppDriver.menu(a, "Products");
        assertTrue(a.isContentShowing());
        assertTrue(a.getLastestFragment() instanceof CategoryListFragment);
        assertEquals("Products", a.getTitleText().getText().toString());
        ListView menuList = (ListView) a.getmMenuFragment().getView().findViewById(R.id.lsComposer);
        MainMenuSectionComposerAdapter adapter = (MainMenuSectionComposerAdapter) menuList.getAdapter();
        assertEquals("Products", adapter.getItem(adapter.getSelectedPosition()).getTitle());

        tap(a, a.getLatestFragmentFromMyVenue().getView().findViewById(R.id.handle));
        AppDriver.idleFor(1000);
        assertTrue(a.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().isOpened());
        String texts = AppDriver.texts(a);
        assertTrue(texts, texts.contains("name: Bookmarks"));
        a.onBackPressed();
        AppDriver.idleFor(1000);
        assertFalse(a.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().isOpened());

        // Phones support portrait only (R.bool): a landscape start is turned to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        a.setOrientation(a);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void startScreenTilesButtonsAndSearchLeadToTheLists() {
        CommonFragmentActivityCebit a = AppDriver.home();
        ViewGroup grid = (ViewGroup) a.findViewById(R.id.content_element_layout);
        grid.getChildAt(1).performClick();
        AppDriver.idleFor(1500);
        assertTrue(a.getLastestFragment() instanceof CategoryListFragment);
        back(a);

        AppDriver.button(a, "Feedback").performClick();
        AppDriver.idleFor(1500);
        assertTrue(a.getLastestFragment() instanceof GenericWebViewFragment);
        assertEquals(a.getString(R.string.feedback_url), a.getLastestFragment().getArguments().getString("WEB_URL"));
        back(a);
        AppDriver.button(a, "Exhibitors").performClick();
        AppDriver.idleFor(1500);
        assertTrue(a.getLastestFragment() instanceof ExhibitorListFragment);
        back(a);

        search(a, "ro");
        String texts = AppDriver.texts(a);
        assertTrue(texts, texts.contains("name: Acme Robotics") && !texts.contains("name: Borealis Energy"));
        assertTrue(texts, texts.contains("name: Robots for small factories"));
        assertTrue(texts, texts.contains("content_category_headline: Robots"));
        // deleting the text brings the tiles back
        search(a, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_startscreen).getVisibility());
        assertFalse(AppDriver.texts(a).contains("name: Acme Robotics"));

        search(a, "s");
        texts = AppDriver.texts(a);
        String exhibitors = texts.substring(texts.indexOf("sectionHeader: Exhibitors"), texts.indexOf("sectionHeader: Events"));
        assertEquals(texts, 3, exhibitors.split("\nname: ").length - 1);
        assertTrue(texts, exhibitors.contains("section_footer: Show all"));
        all(a.getLastestFragment().getView(), R.id.section_header)[0].performClick();
        Intent filter = AppDriver.nextStarted(2000);
        assertEquals(a.getPackageName() + ".activities.FilterFragmentActivity", filter.getAction());
        assertEquals("s", ((ExhibitorQueryHelper) filter.getParcelableExtra("KEY_FILTER_OPTIONS")).getSearch());
        all(a.getLastestFragment().getView(), R.id.section_footer)[0].performClick();
        AppDriver.idleFor(2000);
        assertTrue(a.getLastestFragment() instanceof ExhibitorListFragment);
        assertTrue(list(a).getCount() >= 4);
    }

    @Test
    public void exhibitorListIsIndexedSearchedAndFiltered() {
        CommonFragmentActivityCebit a = AppDriver.home();
        AppDriver.menu(a, "Exhibitors");
        String texts = AppDriver.texts(a);
        assertTrue(texts, texts.contains("sectionHeader: A\nname: Acme Robotics\ndescription: Hall 1, A01\nsectionHeader: B\nname: Borealis Energy"));
        SectionIndexer index = (SectionIndexer) list(a).getAdapter();
        assertEquals(2, index.getPositionForSection(Arrays.asList(index.getSections()).indexOf("C")));

        search(a, "soft");
        assertEquals(1, list(a).getCount());
        assertTrue(AppDriver.texts(a).contains("name: Cobalt Software"));
        search(a, "");

        a.findViewById(R.id.content_searchbar_filter).performClick();
        Intent toFilter = AppDriver.nextStarted(3000);
        Activity filter = AppDriver.start(toFilter);
        filter.findViewById(R.id.filtersort_filter_icon_hall).performClick();
        Intent toChooser = AppDriver.nextStarted(3000);
        Activity chooser = AppDriver.start(toChooser);
        AppDriver.idleUntil(() -> ((ListView) chooser.findViewById(android.R.id.list)).getCount() > 0, 5000);
        assertTrue(AppDriver.texts(chooser).contains("name_entry: Hall 1\nname_entry: Hall 1 Upper floor"));
        ListView halls = (ListView) chooser.findViewById(android.R.id.list);
        halls.performItemClick(halls.getChildAt(1), 1, 1);
        chooser.findViewById(R.id.filtersort_navigationbar_done).performClick();
        shadowOf(filter).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(AppDriver.texts(filter).contains("filtersort_option_value: Hall 1 Upper floor"));
        filter.findViewById(R.id.filtersort_search).performClick();
        shadowOf(a).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.idleFor(2000);
        texts = AppDriver.texts(a);
        assertEquals(2, list(a).getCount());
        assertTrue(texts, texts.contains("name: Cobalt Software") && texts.contains("name: Delta Media"));
    }

    @Test
    public void exhibitorDetailShowsItsListsAndActs() {
        CommonFragmentActivityCebit a = AppDriver.home();
        AppDriver.menu(a, "Exhibitors");
        row(a, 2);
        assertTrue(a.getLastestFragment() instanceof CustomExhibitorDetail);
        String texts = AppDriver.texts(a);
        for (String s : new String[] {"content_header_headline: Cobalt Software", "3 of ", "text1: Hall 1, A03\ntext1: Hall 1 Upper floor, B01",
                "text2: +44 20 300", "Contact persons\ntext1: Tom Reed", "text1: RouteWise", "Categories\ntext1: Software",
                "Products\ntext1: Cobalt Route", "list_item_session_detail_name: Automation day"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }

        more(a, R.id.content_detail_contactaddress, 0);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+4420300", call.getDataString());
        more(a, R.id.content_detail_contactaddress, 1);
        assertEquals("hello@cobalt.example", shadowOf(a).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        a.findViewById(R.id.content_save_exhibitor).performClick();
        Intent contact = shadowOf(a).getNextStartedActivity();
        assertEquals("Cobalt Software Ltd", contact.getStringExtra("name"));
        assertEquals("Main Street 3", contact.getStringExtra("postal"));
        a.findViewById(R.id.content_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Exhibitor: Cobalt Software Ltd (Hall 1 Upper floor, B01) " + a.getString(R.string.link_to_exhibitor) + "3",
                share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.content_bookmark).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content_list_bookmark_favorite).performClick();
        AppDriver.idleUntil(() -> count(ExhibitorContentProvider.URI_FOR_LIST_WITH_BOOKMARKS) == 1, 5000);

        a.findViewById(R.id.content_next).performClick();
        AppDriver.idleFor(1500);
        assertTrue(AppDriver.texts(a).contains("content_header_headline: Delta Media"));
        more(a, R.id.content_detail_locationlist, 0);
        assertTrue(a.getLastestFragment() instanceof MapFragment);
        assertEquals(1114, a.getLastestFragment().getArguments().getInt("MAP_MODE"));
        assertEquals(202, a.getLastestFragment().getArguments().getLong("BOOTH_ID"));
    }

    @Test
    public void vicinitySearchFindsWhatIsNearAnExhibitorsBooth() {
        CommonFragmentActivityCebit a = AppDriver.home();
        AppDriver.menu(a, "Nearby");
        a.findViewById(R.id.textView_position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exibitorButton).performClick();
        AppDriver.idleFor(2000);
        assertEquals(ExhibitorListFragment.MODE_SET_POSITION, a.getLastestFragment().getArguments().getString(ExhibitorListFragment.MODE));
        row(a, 1);
        assertTrue(a.getLastestFragment() instanceof VicinitySearchFragment);
        assertEquals("textView_position: Set", line(a, "textView_position"));

        a.findViewById(R.id.btnSearch).performClick();
        AppDriver.idleFor(2000);
        String texts = AppDriver.texts(a);
        // Borealis's booth A02 is on the ground floor: Cobalt and Delta upstairs are not near.
        assertTrue(texts, texts.contains("name: Acme Robotics") && texts.contains("name: Borealis Energy"));
        assertFalse(texts, texts.contains("name: Cobalt Software") || texts.contains("name: Delta Media"));
        a.findViewById(R.id.content_vicinityresult_tabs_facility).performClick();
        AppDriver.idleFor(2000);
        texts = AppDriver.texts(a);
        assertTrue(texts, texts.contains("content_facility_headline: Restaurant Lakeside") && texts.contains("content_facility_headline: Toilets Hall 1"));
    }

    private static long count(String path) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), path), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static ListView list(CommonFragmentActivityCebit a) {
        return (ListView) a.getLastestFragment().getView().findViewById(android.R.id.list);
    }

    private static void row(CommonFragmentActivityCebit a, int pos) {
        ListView l = list(a);
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getAdapter().getItemId(pos));
        AppDriver.idleFor(2000);
    }

    private static void more(CommonFragmentActivityCebit a, int listId, int k) {
        ((ViewGroup) a.getLastestFragment().getView().findViewById(listId).findViewById(R.id.more_content)).getChildAt(k).performClick();
        AppDriver.idleFor(1500);
    }

    private static void search(CommonFragmentActivityCebit a, String text) {
        ((EditText) a.getLastestFragment().getView().findViewById(R.id.content_searchbar)).setText(text);
        AppDriver.idleFor(2000);
    }

    private static void back(CommonFragmentActivityCebit a) {
        a.onBackPressed();
        AppDriver.idleFor(1000);
    }

    private static String line(Activity a, String id) {
        for (String l : AppDriver.texts(a).split("\n")) {
            if (l.startsWith(id + ": ")) {
                return l;
            }
        }
        return null;
    }

    /** Visible views with the id (-1: all), in drawing order. */
    private static View[] all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        collect(root, id, out);
        return out.toArray(new View[0]);
    }

    private static void collect(View v, int id, java.util.List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id == -1 || v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static void tap(Activity a, View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f;
        float y = loc[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
