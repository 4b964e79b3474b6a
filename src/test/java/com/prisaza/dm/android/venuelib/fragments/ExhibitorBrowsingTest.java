/*
 * Drives the app's screens through Robolectric at a 360x640dp xhdpi size, as a user would. It
 * covers the main menu and drawer, the start screen, the exhibitor list and its filters, an
 * exhibitor's detail, and the vicinity search. Each test starts from AppDriver.home(), and after
 * each action it waits with AppDriver.idleFor or idleUntil before reading any state. Screens are
 * checked mostly through AppDriver.texts, which gives "id: text" lines. Started intents come from
 * the shadow activity or from AppDriver.nextStarted. The filter screens are started by hand, and
 * their results are passed back with receiveResult. The private helpers find the current
 * fragment's list, click rows and more-content entries, type into the search bar, and collect
 * visible views by id.
 */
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
        CommonFragmentActivityCebit home = AppDriver.home();
        // After the menu button is clicked and the wait passes, the content is no longer showing,
        // meaning the menu covers it.
        home.findViewById(R.id.content_navigationbar_menu).performClick();
        AppDriver.idleFor(1000);
        assertFalse(home.isContentShowing());

        // Choosing "Products" brings the content back with a CategoryListFragment, sets the title,
        // and marks that entry as selected in the menu adapter.
        AppDriver.menu(home, "Products");
        assertTrue(home.isContentShowing());
        assertTrue(home.getLastestFragment() instanceof CategoryListFragment);
        assertEquals("Products", home.getTitleText().getText().toString());
        ListView menuList = (ListView) home.getmMenuFragment().getView().findViewById(R.id.lsComposer);
        MainMenuSectionComposerAdapter adapter = (MainMenuSectionComposerAdapter) menuList.getAdapter();
        assertEquals("Products", adapter.getItem(adapter.getSelectedPosition()).getTitle());

        // The drawer handle gets a synthetic touch through tap, which sends down and up events at
        // its centre, rather than performClick.
        tap(home, home.getLatestFragmentFromMyVenue().getView().findViewById(R.id.handle));
        AppDriver.idleFor(1000);
        assertTrue(home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().isOpened());
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("name: Bookmarks"));
        // Back closes the open drawer instead of leaving the screen.
        home.onBackPressed();
        AppDriver.idleFor(1000);
        assertFalse(home.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().isOpened());

        // Phones support portrait only (R.bool): a landscape start is turned to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        // setOrientation is given the activity itself; after "+land" is added to the qualifiers,
        // the requested orientation is portrait.
        home.setOrientation(home);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
    }

    @Test
    public void startScreenTilesButtonsAndSearchLeadToTheLists() {
        CommonFragmentActivityCebit home = AppDriver.home();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.content_element_layout);
        // The second tile of the start-screen grid opens the category list.
        grid.getChildAt(1).performClick();
        AppDriver.idleFor(1500);
        assertTrue(home.getLastestFragment() instanceof CategoryListFragment);
        // Each back() returns to the start screen, so the next button is looked up there.
        back(home);

        AppDriver.button(home, "Feedback").performClick();
        AppDriver.idleFor(1500);
        assertTrue(home.getLastestFragment() instanceof GenericWebViewFragment);
        // The feedback page's URL comes from the feedback_url string resource and is passed in the
        // WEB_URL argument.
        assertEquals(home.getString(R.string.feedback_url), home.getLastestFragment().getArguments().getString("WEB_URL"));
        back(home);
        AppDriver.button(home, "Exhibitors").performClick();
        AppDriver.idleFor(1500);
        assertTrue(home.getLastestFragment() instanceof ExhibitorListFragment);
        back(home);

        // Typing "ro" on the start screen shows mixed results: matching exhibitors, other matching
        // entries and a category headline, while an exhibitor without "ro" stays out.
        search(home, "ro");
        String texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("name: Acme Robotics") && !texts.contains("name: Borealis Energy"));
        assertTrue(texts, texts.contains("name: Robots for small factories"));
        assertTrue(texts, texts.contains("content_category_headline: Robots"));
        // deleting the text brings the tiles back
        search(home, "");
        assertEquals(View.VISIBLE, home.findViewById(R.id.content_startscreen).getVisibility());
        assertFalse(AppDriver.texts(home).contains("name: Acme Robotics"));

        // With "s", the exhibitor section shows three rows and a "Show all" footer.
        search(home, "s");
        texts = AppDriver.texts(home);
        // Cutting from the Exhibitors header to the Events header isolates that section; splitting
        // on "\nname: " gives one more piece than there are rows, hence the minus one.
        String exhibitors = texts.substring(texts.indexOf("sectionHeader: Exhibitors"), texts.indexOf("sectionHeader: Events"));
        assertEquals(texts, 3, exhibitors.split("\nname: ").length - 1);
        assertTrue(texts, exhibitors.contains("section_footer: Show all"));
        // all returns views in drawing order, so [0] is the first visible section header; clicking
        // it starts the filter activity, with the search carried in an ExhibitorQueryHelper extra.
        all(home.getLastestFragment().getView(), R.id.section_header)[0].performClick();
        Intent filter = AppDriver.nextStarted(2000);
        assertEquals(home.getPackageName() + ".activities.FilterFragmentActivity", filter.getAction());
        assertEquals("s", ((ExhibitorQueryHelper) filter.getParcelableExtra("KEY_FILTER_OPTIONS")).getSearch());
        // The first footer, "Show all", opens the full exhibitor list inside the home activity.
        all(home.getLastestFragment().getView(), R.id.section_footer)[0].performClick();
        AppDriver.idleFor(2000);
        assertTrue(home.getLastestFragment() instanceof ExhibitorListFragment);
        assertTrue(list(home).getCount() >= 4);
    }

    @Test
    public void exhibitorListIsIndexedSearchedAndFiltered() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Exhibitors");
        String texts = AppDriver.texts(home);
        // Each new initial gets a letter header, and the description line holds the hall and
        // booth.
        assertTrue(texts, texts.contains("sectionHeader: A\nname: Acme Robotics\ndescription: Hall 1, A01\nsectionHeader: B\nname: Borealis Energy"));
        SectionIndexer index = (SectionIndexer) list(home).getAdapter();
        // The index maps section C to row 2 of the list.
        assertEquals(2, index.getPositionForSection(Arrays.asList(index.getSections()).indexOf("C")));

        search(home, "soft");
        assertEquals(1, list(home).getCount());
        assertTrue(AppDriver.texts(home).contains("name: Cobalt Software"));
        // The search is cleared before filtering, so only the hall filter narrows the list below.
        search(home, "");

        // The filter flow spans three activities. Robolectric only records started intents, so the
        // filter activity and then the hall chooser are each started by hand with AppDriver.start.
        home.findViewById(R.id.content_searchbar_filter).performClick();
        Intent toFilter = AppDriver.nextStarted(3000);
        Activity filter = AppDriver.start(toFilter);
        filter.findViewById(R.id.filtersort_filter_icon_hall).performClick();
        Intent toChooser = AppDriver.nextStarted(3000);
        Activity chooser = AppDriver.start(toChooser);
        // The chooser fills its list later, so the test polls up to 5000 ms until the list has
        // rows.
        AppDriver.idleUntil(() -> ((ListView) chooser.findViewById(android.R.id.list)).getCount() > 0, 5000);
        assertTrue(AppDriver.texts(chooser).contains("name_entry: Hall 1\nname_entry: Hall 1 Upper floor"));
        ListView halls = (ListView) chooser.findViewById(android.R.id.list);
        // Row 1 is the second listed hall, the upper floor.
        halls.performItemClick(halls.getChildAt(1), 1, 1);
        chooser.findViewById(R.id.filtersort_navigationbar_done).performClick();
        // The chooser's result code and intent are delivered by hand to the filter activity as the
        // answer to toChooser, and the filter activity then shows the chosen hall.
        shadowOf(filter).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(AppDriver.texts(filter).contains("filtersort_option_value: Hall 1 Upper floor"));
        filter.findViewById(R.id.filtersort_search).performClick();
        // The filter's result is delivered the same way to home, which leaves only the two
        // upper-floor exhibitors.
        shadowOf(home).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.idleFor(2000);
        texts = AppDriver.texts(home);
        assertEquals(2, list(home).getCount());
        assertTrue(texts, texts.contains("name: Cobalt Software") && texts.contains("name: Delta Media"));
    }

    @Test
    public void exhibitorDetailShowsItsListsAndActs() {
        CommonFragmentActivityCebit home = AppDriver.home();
        AppDriver.menu(home, "Exhibitors");
        // Row 2 is the third exhibitor, whose detail screen opens.
        row(home, 2);
        assertTrue(home.getLastestFragment() instanceof CustomExhibitorDetail);
        String texts = AppDriver.texts(home);
        // Each expected fragment is checked separately, and the failure message carries the whole
        // screen text.
        for (String s : new String[] {"content_header_headline: Cobalt Software", "3 of ", "text1: Hall 1, A03\ntext1: Hall 1 Upper floor, B01",
                "text2: +44 20 300", "Contact persons\ntext1: Tom Reed", "text1: RouteWise", "Categories\ntext1: Software",
                "Products\ntext1: Cobalt Route", "list_item_session_detail_name: Automation day"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }

        // The first entry of the contact block starts ACTION_DIAL with the spaces taken out: "+44
        // 20 300" becomes "tel:+4420300".
        more(home, R.id.content_detail_contactaddress, 0);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+4420300", call.getDataString());
        // The second entry starts an email intent whose first EXTRA_EMAIL value is the address.
        more(home, R.id.content_detail_contactaddress, 1);
        assertEquals("hello@cobalt.example", shadowOf(home).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Saving the contact sends the full name and postal address as intent extras.
        home.findViewById(R.id.content_save_exhibitor).performClick();
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals("Cobalt Software Ltd", contact.getStringExtra("name"));
        assertEquals("Main Street 3", contact.getStringExtra("postal"));
        home.findViewById(R.id.content_share).performClick();
        // Share wraps its intent in EXTRA_INTENT. The text is "Exhibitor: ", the full name, then
        // hall and booth in parentheses, then the link_to_exhibitor string followed by the
        // exhibitor id 3.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Exhibitor: Cobalt Software Ltd (Hall 1 Upper floor, B01) " + home.getString(R.string.link_to_exhibitor) + "3",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The bookmark button opens a popup window; choosing favourite is confirmed by polling,
        // for up to 5000 ms, until the bookmarks URI returns one row.
        home.findViewById(R.id.content_bookmark).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content_list_bookmark_favorite).performClick();
        AppDriver.idleUntil(() -> count(ExhibitorContentProvider.URI_FOR_LIST_WITH_BOOKMARKS) == 1, 5000);

        // content_next moves the detail on to the next exhibitor in list order, the fourth.
        home.findViewById(R.id.content_next).performClick();
        AppDriver.idleFor(1500);
        assertTrue(AppDriver.texts(home).contains("content_header_headline: Delta Media"));
        // The first location entry opens a MapFragment, whose arguments carry MAP_MODE and the
        // booth id.
        more(home, R.id.content_detail_locationlist, 0);
        assertTrue(home.getLastestFragment() instanceof MapFragment);
        assertEquals(1114, home.getLastestFragment().getArguments().getInt("MAP_MODE"));
        assertEquals(202, home.getLastestFragment().getArguments().getLong("BOOTH_ID"));
    }

    @Test
    public void vicinitySearchFindsWhatIsNearAnExhibitorsBooth() {
        CommonFragmentActivityCebit home = AppDriver.home();
        // On the Nearby screen, the position text opens a dialog whose exhibitor button shows the
        // exhibitor list in MODE_SET_POSITION.
        AppDriver.menu(home, "Nearby");
        home.findViewById(R.id.textView_position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exibitorButton).performClick();
        AppDriver.idleFor(2000);
        assertEquals(ExhibitorListFragment.MODE_SET_POSITION, home.getLastestFragment().getArguments().getString(ExhibitorListFragment.MODE));
        // Picking row 1 takes its booth as the position and returns to VicinitySearchFragment,
        // whose position text then reads "Set".
        row(home, 1);
        assertTrue(home.getLastestFragment() instanceof VicinitySearchFragment);
        assertEquals("textView_position: Set", line(home, "textView_position"));

        home.findViewById(R.id.btnSearch).performClick();
        AppDriver.idleFor(2000);
        String texts = AppDriver.texts(home);
        // Borealis's booth A02 is on the ground floor: Cobalt and Delta upstairs are not near.
        assertTrue(texts, texts.contains("name: Acme Robotics") && texts.contains("name: Borealis Energy"));
        assertFalse(texts, texts.contains("name: Cobalt Software") || texts.contains("name: Delta Media"));
        // The facility tab lists facilities near the same position.
        home.findViewById(R.id.content_vicinityresult_tabs_facility).performClick();
        AppDriver.idleFor(2000);
        texts = AppDriver.texts(home);
        assertTrue(texts, texts.contains("content_facility_headline: Restaurant Lakeside") && texts.contains("content_facility_headline: Toilets Hall 1"));
    }

    /**
     * Returns the row count of a path under the exhibitor URI; the finally block closes the cursor
     * even when getCount throws.
     */
    private static long count(String path) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), path), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static ListView list(CommonFragmentActivityCebit home) {
        return (ListView) home.getLastestFragment().getView().findViewById(android.R.id.list);
    }

    private static void row(CommonFragmentActivityCebit home, int pos) {
        ListView l = list(home);
        // getChildAt takes an index among the visible children, so pos is shifted by the first
        // visible position; the adapter's item id is passed as the click id.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getAdapter().getItemId(pos));
        AppDriver.idleFor(2000);
    }

    private static void more(CommonFragmentActivityCebit home, int listId, int k) {
        ((ViewGroup) home.getLastestFragment().getView().findViewById(listId).findViewById(R.id.more_content)).getChildAt(k).performClick();
        AppDriver.idleFor(1500);
    }

    private static void search(CommonFragmentActivityCebit home, String text) {
        ((EditText) home.getLastestFragment().getView().findViewById(R.id.content_searchbar)).setText(text);
        AppDriver.idleFor(2000);
    }

    private static void back(CommonFragmentActivityCebit home) {
        home.onBackPressed();
        AppDriver.idleFor(1000);
    }

    /**
     * Returns the first "id: " line of the activity's texts, or null if there is none.
     */
    private static String line(Activity activity, String id) {
        for (String l : AppDriver.texts(activity).split("\n")) {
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
        // An invisible or gone view stops the walk for its whole subtree, so its visible children
        // are skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id of -1 matches every visible view.
        if (id == -1 || v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static void tap(Activity activity, View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // The centre of the view is taken in window coordinates, which is what the decor view's
        // dispatchTouchEvent expects.
        float x = loc[0] + v.getWidth() / 2f;
        float y = loc[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down 50 ms later at the same point, so the view sees a complete
        // tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
