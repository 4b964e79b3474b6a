/*
 * Turns a selection, given as an enum plus an argument Bundle, into a screen change on the owning
 * BaseFragmentActivity. onVenueListItemSelected switches on the UriEnum value and calls one
 * protected handler per case. Most handlers build a content fragment and pass it to
 * replaceContentFragment, which attaches a non-null Bundle and asks the activity to swap the
 * fragment in. A few handlers decide at run time instead: category and trademark clicks query the
 * database to choose between a list and a single detail view, the home screen is loaded by class
 * name from properties, and position updates go back to the previous fragment. Because every
 * handler except onFacilityListTiledMapClick is protected, a subclass can reroute single cases.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.components.OnPositionChangedListener;
import com.prisaza.dm.android.venuelib.contentproviders.ExhibitorContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.VenueContentProvider;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.tiledmap.TiledMapDetailDialog;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

public class SimpleVenueListItemSelectedListener implements OnVenueListItemSelectedListener {

    /**
     * Every handler works through this activity: content fragments go through its
     * replaceContentFragment, the tiled map dialog through its support fragment manager, and
     * position updates through its back navigation.
     */
    protected BaseFragmentActivity activity;

    public SimpleVenueListItemSelectedListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVenueListItemSelected(Enum uriEnum, Bundle arguments) {
        // A null enum is only logged, and the screen does not change.
        if (uriEnum == null) {
            Logs.e("Don't set uriEnum to null!");
        }
        else if (!(uriEnum instanceof UriEnum)) {
            // Enums of other types are not switched on and go straight to onDefaultClick, which
            // does nothing here, so a subclass handles its own enum values by overriding that
            // method.
            onDefaultClick(uriEnum, arguments);
        }
        else {
            // Several values share a handler: MAP and MAP_FACILITY both open the map, the
            // MY_*_DETAIL values reuse the plain detail handlers, and MY_EVENT_LIST opens the
            // personal talk list.
            switch ((UriEnum) uriEnum) {
                case HOME:
                    onHomeClick(arguments);
                    break;
                case EVENT_LIST:
                    onEventListClick(arguments);
                    break;
                case EVENT_DETAIL:
                    onEventClick(arguments);
                    break;
                case PRODUCT_LIST:
                    onProductListClick(arguments);
                    break;
                case PRODUCT_DETAIL:
                    onProductClick(arguments);
                    break;
                case EXHIBITOR_LIST:
                    onExhibitorListClick(arguments);
                    break;
                case EXHIBITOR_DETAIL:
                    onExhibitorClick(arguments);
                    break;
                case PRODUCT_CATEGORY_LIST:
                    onCategoryListClick(arguments);
                    break;
                case MY_EXHIBITOR_DETAIL:
                    onMyExhibitorDetailClick(arguments);
                    break;
                case MY_PRODUCT_DETAIL:
                    onMyProductDetailClick(arguments);
                    break;
                case MY_SPEAKER_DETAIL:
                    onMySpeakerDetailClick(arguments);
                    break;
                case MY_SESSION_DETAIL:
                    onMySessionDetailClick(arguments);
                    break;
                case MY_TALK_DETAIL:
                    onMyTalkDetailClick(arguments);
                    break;
                case MY_SESSION_LIST:
                    onMySessionListClick(arguments);
                    break;
                case MY_TALK_LIST:
                    onMyTalkListClick(arguments);
                    break;
                case MY_EVENT_LIST:
                    onMyEventListClick(arguments);
                    break;
                case MY_EXHIBITOR_LIST:
                    onMyExhibitorListClick(arguments);
                    break;
                case FACILITY_LIST:
                    onFacilityCategoryListClick(arguments);
                    break;
                case MAP_FACILITY:
                    onMapClick(arguments);
                    break;
                case MY_EVENT_DETAIL:
                    onMyEventDetailClick(arguments);
                    break;
                case FACILITY_CATEGORIES_LIST:
                    onFacilityCategoriesListClick(arguments);
                    break;
                case STATIC_PAGE_LIST:
                    onStaticPageListClick(arguments);
                    break;
                case GENERIC_WEB_VIEW:
                    onGenericWebViewClick(arguments);
                    break;
                case TICKET_LIST:
                    onTicketListClick(arguments);
                    break;
                case MAP:
                    onMapClick(arguments);
                    break;
                case NAVIGATION:
                    onNavigationClick(arguments);
                    break;
                case SET_POSITION:
                    onSetPositionClick(arguments);
                    break;
                case VICINITY_RESULTS:
                    onVicinityResultsClick(arguments);
                    break;
                case SPEAKER_DETAIL:
                    onSpeakerDetailClick(arguments);
                    break;
                case CONFERENCE_SPEAKER_DETAIL:
                    onConferenceSpeakerDetailClick(arguments);
                    break;
                case SPEAKER_LIST:
                    onSpeakerListClick(arguments);
                    break;
                case TALK_DETAIL:
                    onTalkDetailClick(arguments);
                    break;
                case SESSION_DETAIL:
                    onSessionDetailClick(arguments);
                    break;
                case SESSION_LIST:
                    onSessionListClick(arguments);
                    break;
                case TALK_LIST:
                    onTalkListClick(arguments);
                    break;
                case LIBRARY_ENTRY_LIST:
                    onLibraryEntryListClick(arguments);
                    break;
                case LIBRARY_ENTRY_DETAIL:
                    onLibraryEntryDetailClick(arguments);
                    break;
                case CONFERENCE_SPEAKER_LIST:
                    onConferenceSpeakerListClick(arguments);
                    break;
                case TILED_MAP:
                    onTiledMapClick(arguments);
                    break;
                case TILED_MAP_DETAIL:
                    onTiledMapBoothClick(arguments);
                    break;
                case FACILITY_LIST_TILED_MAP:
                    onFacilityListTiledMapClick(arguments);
                    break;
                case TRADEMARK_LIST_CLICKED:
                    onTrademarkListClicked(arguments);
                    break;
                case OPEN_TOUR_DETAIL:
                    onTourDetailClick(arguments);
                    break;
                case MY_TOUR_CREATE:
                    onMyTourAddMoreClick(arguments);
                    break;
                case MY_TOUR_DETAIL:
                    onMyTourDetailClick(arguments);
                    break;
                case TOURPOINT_DETAIL:
                    openTourPointDetail(arguments);
                    break;
                case RSS_LIST:
                    openRssList(arguments);
                    break;
                case RSS_DETAIL:
                    openRssDetail(arguments);
                    break;
                default:
                    // Reached for UriEnum values that have no case above, which end in
                    // onDefaultClick like foreign enums do.
                    onDefaultClick(uriEnum, arguments);
                    break;
            }
        }
    }

    @Deprecated
    @Override
    public void onVenueListItemSelected(Uri uri, Bundle bundle) {
        // The Uri-based entry point only logs an error and does not navigate.
        Logs.e("");
    }

    protected void openRssList(Bundle arguments) {
        RSSListFragment f = new RSSListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void openRssDetail(Bundle arguments) {
        RSSDetailFragment f = new RSSDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void openTourPointDetail(Bundle arguments) {
        TourPointDirectDetailFragment f = new TourPointDirectDetailFragment();
        replaceContentFragment(arguments, f);
    }

    /**
     * The personal detail handlers below show the same detail fragments as their non-personal
     * counterparts, so overriding one of them is how the personal variant gets its own screen.
     */
    protected void onMyProductDetailClick(Bundle arguments) {
        onProductClick(arguments);
    }

    protected void onMySpeakerDetailClick(Bundle arguments) {
        onSpeakerDetailClick(arguments);
    }

    protected void onMyExhibitorDetailClick(Bundle arguments) {
        onExhibitorClick(arguments);
    }

    protected void onMyEventDetailClick(Bundle arguments) {
        onEventClick(arguments);
    }

    protected void onMySessionDetailClick(Bundle arguments) {
        onSessionDetailClick(arguments);
    }

    protected void onMyTalkDetailClick(Bundle arguments) {
        onTalkDetailClick(arguments);
    }

    protected void onMyTourDetailClick(Bundle arguments) {
        MyTourDetailFragment f = new MyTourDetailFragment();
        replaceContentFragment(arguments, f);
    }

    /**
     * Empty hook for enums that the switch does not map, which a subclass overrides to add
     * navigation targets.
     */
    protected void onDefaultClick(Enum uriEnum, Bundle arguments) {
    }

    /**
     * The class name comes from the "home_fragment" property. A name without a dot is resolved in
     * BaseFragment's package, so "HomeFragment" becomes
     * com.prisaza.dm.android.venuelib.fragments.HomeFragment. A missing property throws
     * IllegalStateException, while failures to load or instantiate the class are only logged.
     */
    protected void onHomeClick(Bundle arguments) {
        String homeFragmentClassname = PropertyManager.getInstance().getString("home_fragment");
        if (homeFragmentClassname == null) {
            throw new IllegalStateException("home fragment with id home_fragment not defined in properties file!");
        }

        BaseContentFragment fr = null;
        try {
            @SuppressWarnings("unchecked") Class<BaseContentFragment> fragmentClass = (Class<BaseContentFragment>) Class
                    .forName(
                            homeFragmentClassname.contains(".") ? homeFragmentClassname : BaseFragment.class
                                    .getPackage().getName() + "." + homeFragmentClassname);
            fr = fragmentClass.newInstance();
        }
        catch (Exception e) {
            Logs.e(VenueApp.getAppContext(), e + "");
            return;
        }

        // A null Bundle is replaced so that name_id can be set, and any name_id already in the
        // caller's Bundle is overwritten with Home.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("name_id", "Home");
        fr.setArguments(arguments);
        replaceContentFragment(arguments, fr);
    }

    protected void onCategoryListClick(Bundle bundle) {
        // The counts of exhibitors and products directly in the category decide
        // whether a list is shown or a single detail view is opened directly.

        int exhibitor_direct;
        // A missing key reaches Integer.valueOf as null, which throws NumberFormatException, so
        // absent and non-numeric counts both become 0.
        try {
            exhibitor_direct = Integer.valueOf(bundle.getString("KEY_EXHIBITOR_DIRECT_COUNT"));
        }
        catch (NumberFormatException e) {
            exhibitor_direct = 0;
        }
        int product_direct;
        try {
            product_direct = Integer.valueOf(bundle.getString("KEY_PRODUCT_DIRECT_COUNT"));
        }
        catch (NumberFormatException e) {
            product_direct = 0;
        }
        int count;
        try {
            count = Integer.valueOf(bundle.getString("count"));
        }
        catch (NumberFormatException e) {
            count = 0;
        }

        BaseContentFragment f;
        // A category that is not empty always opens the category list, and the count checks below
        // apply only when is_category_empty is true.
        if (!bundle.getBoolean("is_category_empty", false)) {
            f = new CategoryListFragment();
        }
        else {
            // With no direct entries, a count of exactly one opens that single item through
            // defineDetailFragment, and any other count, including 0, shows the finish list. For
            // example, count 1 opens a detail and count 4 opens the finish list.
            if (exhibitor_direct == 0 && product_direct == 0) {
                if (count != 1) {
                    f = new CategoryFinishListFragment();
                }
                else {
                    f = defineDetailFragment(bundle,
                            bundle.getString("KEY_PRODUCT_CATEGORY_ID"));
                }
            }
            else if (exhibitor_direct + product_direct != 1) {
                f = new CategoryFinishListFragment();
            }
            else {
                // Exactly one direct entry opens its detail. For example, exhibitor_direct 1 and
                // product_direct 0 opens an exhibitor, whose id is the first row linked to the
                // category.
                String id = bundle.getString("KEY_PRODUCT_CATEGORY_ID");
                long i;
                if (exhibitor_direct > 0) {
                    i = getIdByCategoryId(id, true);
                    bundle.putString("name_id", "Exhibitor");
                    f = new ExhibitorDetailFragment();
                }
                else {
                    bundle.putString("name_id", "Product");
                    i = getIdByCategoryId(id, false);
                    f = new ProductDetailFragment();
                }
                // A one-element id list at position 0 describes a single entry, the same key set
                // that the event click in SpeakerDetailFragment builds.
                bundle.putLong("argument_id", i);
                bundle.putLongArray("argument_idList", new long[]{i});
                bundle.putInt("argument_position", 0);
            }
        }
        replaceContentFragment(bundle, f);
    }

    /**
     * Prefers an exhibitor linked to the category and looks up a product only when the exhibitor
     * lookup returns -1. It writes the chosen id and name_id into the given bundle and returns a
     * fragment without arguments, leaving attachment to the caller. If no product is linked
     * either, the stored id is -1.
     */
    protected BaseContentFragment defineDetailFragment(Bundle bundle, String id) {
        BaseContentFragment f;
        long i = getIdByCategoryId(id, true);
        if (i != -1) {
            bundle.putString("name_id", "Exhibitor");
            f = new ExhibitorDetailFragment();
        }
        else {
            bundle.putString("name_id", "Product");
            i = getIdByCategoryId(id, false);
            f = new ProductDetailFragment();
        }

        bundle.putLong("argument_id", i);
        bundle.putLongArray("argument_idList", new long[]{i});
        bundle.putInt("argument_position", 0);
        return f;
    }

    /**
     * Matches ids in exhibitors_ft or products_ft against the category's link table, prodcat_exhi
     * or prodcat_product, with the category id bound as the query parameter. It returns the _id of
     * the first row, or -1 when the query yields no rows, and closes the cursor before returning.
     */
    protected long getIdByCategoryId(String id, boolean isExhibitor) {
        String query;
        if (isExhibitor) {
            query = "SELECT exhibitors_ft.id AS _id FROM exhibitors_ft WHERE _id IN ( "
                    + "SELECT exhibitor_id FROM prodcat_exhi WHERE product_category_id = ? )";
        }
        else {
            query = "SELECT products_ft.id AS _id FROM products_ft WHERE _id IN ( "
                    + "SELECT product_id FROM prodcat_product WHERE product_category_id = ? )";
        }
        Cursor c = ContentAdapter.getDB().rawQuery(query, new String[]{id});
        long i = -1;
        if (c.getCount() > 0) {
            c.moveToFirst();
            i = c.getLong(c.getColumnIndex("_id"));
        }
        c.close();
        return i;
    }

    protected void onTrademarkListClicked(Bundle arguments) {
        // Only a positive trademark id does anything: a missing key reads as 0, and the method
        // then returns without navigating.
        long id = arguments.getLong("EXTRA_TRADEMARK_ID");
        if (id > 0) {
            // If it reduces to only one exhibitor --> open that exhibitor in a detail view
            ContentResolver cr = VenueApp.getAppContext().getContentResolver();
            Uri uri = Uri
                    .withAppendedPath(ExhibitorContentProvider.getCONTENT_URI(), VenueContentProvider.buildUrl(
                            ExhibitorContentProvider.URI_EXHIBITORS_BY_TRADEMARK_ID,
                            String.valueOf(id)));
            String[] projection = new String[]{"_id"};
            // Only the exhibitor ids are needed here, to choose between a single exhibitor's
            // detail and the list.
            Cursor cursor = cr.query(uri, projection, null, null, null);
            // Exactly one exhibitor opens its detail with a one-element id list, while zero or
            // several open the exhibitor list with the arguments unchanged. The cursor is closed
            // in both branches before navigating.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                long exhibitorId = cursor.getLong(0);
                cursor.close();
                arguments.putLong("argument_id", exhibitorId);
                arguments.putInt("argument_position", 0);
                arguments.putString("name_id", "Exhibitor");
                arguments.putLongArray("argument_idList", new long[]{exhibitorId});
                onExhibitorClick(arguments);
            }
            else {
                cursor.close();
                onExhibitorListClick(arguments);
            }
        }
    }

    protected void onExhibitorListClick(Bundle arguments) {
        ExhibitorListFragment f = new ExhibitorListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onExhibitorClick(Bundle arguments) {
        ExhibitorDetailFragment f = new ExhibitorDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onTicketListClick(Bundle arguments) {
        TicketDetailFragment f = new TicketDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onProductListClick(Bundle arguments) {
        ProductListFragment f = new ProductListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onProductClick(Bundle arguments) {
        ProductDetailFragment f = new ProductDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onEventListClick(Bundle arguments) {
        EventListFragment f = new EventListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onEventClick(Bundle arguments) {
        EventDetailFragment f = new EventDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onSessionDetailClick(Bundle arguments) {
        SessionDetailFragment f = new SessionDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onTalkDetailClick(Bundle arguments) {
        TalkDetailFragment f = new TalkDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onTourDetailClick(Bundle arguments) {
        TourDetailFragment f = new TourDirectDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onFacilityCategoryListClick(Bundle arguments) {
        FacilityListFragment f = new FacilityListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onFacilityCategoriesListClick(Bundle bundle) {
        // Works on a copy, so adding name_id does not change the caller's Bundle.
        Bundle arguments = new Bundle(bundle);
        arguments.putString("name_id", "Facility");
        FacilityCategoryListFragment f = new FacilityCategoryListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onStaticPageListClick(Bundle bundle) {
        // Passes a copy, so the fragment does not share the caller's Bundle object.
        Bundle arguments = new Bundle(bundle);
        StaticPageListFragment f = new StaticPageListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onGenericWebViewClick(Bundle arguments) {
        GenericWebViewFragment f = new GenericWebViewFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onMapClick(Bundle arguments) {
        MapFragment f = new MapFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onNavigationClick(Bundle arguments) {
        NavigationFragment f = new NavigationFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onSpeakerListClick(Bundle arguments) {
        SpeakerListFragment f = new SpeakerListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onSpeakerDetailClick(Bundle arguments) {
        SpeakerDetailFragment f = new SpeakerDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onConferenceSpeakerListClick(Bundle arguments) {
        ConferenceSpeakerListFragment f = new ConferenceSpeakerListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onConferenceSpeakerDetailClick(Bundle arguments) {
        ConferenceSpeakerDetailFragment f = new ConferenceSpeakerDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onTalkListClick(Bundle arguments) {
        TalkListFragment f = new TalkListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onSessionListClick(Bundle arguments) {
        SessionListFragment f = new SessionListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onMySessionListClick(Bundle arguments) {
        MyVenueSessionListFragment f = new MyVenueSessionListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onMyTalkListClick(Bundle arguments) {
        MyVenueTalkListFragment f = new MyVenueTalkListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onMyEventListClick(Bundle arguments) {
        onMyTalkListClick(arguments);
    }

    protected void onMyExhibitorListClick(Bundle arguments) {
        MyVenueExhibitorListFragment f = new MyVenueExhibitorListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onMyTourAddMoreClick(Bundle arguments) {
        MyTourCreateFragment f = new MyTourCreateFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onLibraryEntryListClick(Bundle arguments) {
        LibraryEntryListFragment f = new LibraryEntryListFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onLibraryEntryDetailClick(Bundle arguments) {
        LibraryEntryDetailFragment f = new LibraryEntryDetailFragment();
        replaceContentFragment(arguments, f);
    }

    protected void onTiledMapBoothClick(Bundle arguments) {
        // Shown as a dialog over the current screen instead of replacing the content fragment,
        // with the simple class name as the dialog's fragment tag.
        TiledMapDetailDialog tiledMapDetailDialog = TiledMapDetailDialog.newInstance();
        tiledMapDetailDialog.setArguments(arguments);
        tiledMapDetailDialog.show(activity.getSupportFragmentManager(), TiledMapDetailDialog.class.getSimpleName());
    }

    protected void onTiledMapClick(Bundle arguments) {
        TiledMapFragment f = new TiledMapFragment();
        // replaceContentFragment sets the arguments again and substitutes an empty Bundle when
        // they are null.
        f.setArguments(arguments);
        replaceContentFragment(arguments, f);
    }

    /**
     * Private, unlike the other handlers, so a subclass cannot override this case.
     */
    private void onFacilityListTiledMapClick(Bundle arguments) {
        FacilityListTiledMapFragment f = new FacilityListTiledMapFragment();
        f.setArguments(arguments);
        replaceContentFragment(arguments, f);
    }

    protected void onSetPositionClick(Bundle arguments) {
        // Null arguments do nothing, not even the back navigation.
        if (arguments != null) {

            // Return to the previous fragment
            activity.onBackPressed();

            // Read only after going back, so the listener is whichever fragment the activity
            // reports as latest at that point.
            BaseContentFragment bcf = activity.getLastestFragment();
            if (bcf instanceof OnPositionChangedListener) {
                // Missing coordinate keys read as 0f, so a bundle without them yields the point
                // (0, 0, 0).
                float x = arguments.getFloat("COORDINATE_X");
                float y = arguments.getFloat("COORDINATE_Y");
                float z = arguments.getFloat("COORDINATE_Z");

                Point3F position = new Point3F(x, y, z);

                OnPositionChangedListener listener = (OnPositionChangedListener) bcf;
                listener.onPositionChanged(position);
            }
        }
    }

    protected void onVicinityResultsClick(Bundle arguments) {
        VicinityResultsFragment f = new VicinityResultsFragment();
        replaceContentFragment(arguments, f);
    }

    /**
     * Every content handler ends here: a null Bundle becomes an empty one, so fragments always
     * receive non-null arguments, and the activity performs the swap.
     */
    protected void replaceContentFragment(Bundle arguments, BaseContentFragment f) {
        f.setArguments(arguments == null ? new Bundle() : arguments);
        activity.replaceContentFragment(f);
    }
}
