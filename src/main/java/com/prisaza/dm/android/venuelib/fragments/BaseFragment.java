/*
 * Base for the app's fragments: it gives them typed access to their host BaseFragmentActivity and
 * forwards fragment replacement, activity starts and animation to it. It defines argument keys and
 * string names for content kinds, and reads the optional NAME_ID argument each time the fragment
 * resumes. finish removes the fragment from its activity.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.content.Intent;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;

public abstract class BaseFragment extends AbstractFragment {

    public static final String EXTRA_DONT_SET_TITLE = "EXTRA_DONT_SET_TITLE";
    public static final String NAME_ID = "name_id";

    public static final String EXHIBITOR = "Exhibitor";
    public static final String PRODUCT = "Product";
    public static final String UPDATE = "Update";
    public static final String SESSION = "Session";
    public static final String EVENT = "Event";
    public static final String FACILITY = "Facility";
    public static final String TOUR = "Tour";
    public static final String SPEAKER = "Speaker";
    public static final String CONFERENCE_SPEAKER = "ConferenceSpeaker";
    public static final String INFORMATION = "Information";
    public static final String TICKET = "Ticket";
    public static final String TALK = "Talk";
    public static final String TRADEMARK = "Trademark";
    public static final String MAP = "Map";
    public static final String LIBRARY_ENTRY = "LibraryEntry";
    public static final String CATEGORY = "Category";
    public static final String HOME = "Home";
    public static final String MY_VENUE_EVENT = "MyVenueEvent";
    public static final String MY_VENUE_EXHIBITOR = "MyVenueExhibitor";
    public static final String MY_VENUE_PRODUCT = "MyVenueProduct";
    public static final String VICINITY_SEARCH = "VicinitySearch";

    /**
     * Refreshed only in onResume, so before the first resume getNameIdExtra returns "".
     */
    private String nameIdExtra;

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            nameIdExtra = getArguments().getString(NAME_ID);
        }
    }

    protected String getNameIdExtra() {
        // Never returns null; a missing NAME_ID argument gives "".
        return nameIdExtra != null ? nameIdExtra : "";
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        // The cast throws if the host is not a BaseFragmentActivity. When the fragment is
        // detached, getActivity returns null, and the forwarding methods below then throw a
        // NullPointerException.
        return (BaseFragmentActivity) getActivity();
    }

    public void replaceFragment(BaseContentFragment fragment) {
        getBaseFragmentActivity().replaceContentFragment(fragment);
    }

    public void startActivityFragment(Intent intent) {
        getBaseFragmentActivity().startActivityFragment(intent);
    }

    public void startActivityForResultFragment(Intent intent, int requestCode) {
        getBaseFragmentActivity().startActivityForResultFragment(intent, requestCode);
    }

    public void animatedOpen() {
        getBaseFragmentActivity().animatedOpen();
    }

    @Deprecated
    protected void finish() {
        // commit only schedules the removal on the main thread, so the fragment is still attached
        // right after this call returns.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
