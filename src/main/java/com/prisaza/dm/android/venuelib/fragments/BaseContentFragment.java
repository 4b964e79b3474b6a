/*
 * Serves as the base for content screens. onAttach requires the host activity to implement
 * OnVenueListItemSelectedListener and keeps it in mListener for subclasses. On each resume it sets
 * the activity title from the arguments or from setTitleText, then shows one of two navigation
 * bars, shows or hides the latest MyVenue fragment, and highlights the matching menu item. Any
 * exception thrown during that resume work is logged instead of propagated. Subclasses change the
 * behaviour by overriding isNeedShowNavigation and isMyVenueNeed. getIdListFromCursor collects the
 * _ID values of a cursor.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prisaza.dm.android.common.util.Logs;

public abstract class BaseContentFragment extends BaseFragment {
    public static final String EXTRA_BOOKMARK_ENABLED = "bookmark_enabled";
    public static final String EXTRA_TITLE = "activityTitle";
    public static final String IS_NEED_SHOW_DETAILS_INFO = "is_need_show_details_info";
    public static final String IS_NEED_SHOW_MY_VENUE = "is_need_show_my_venue";

    protected OnVenueListItemSelectedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time, with a message
            // naming the activity.
            mListener = (OnVenueListItemSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnVenueListItemSelectedListener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
        	Bundle bundle = getArguments();
            // The title is left untouched only when the arguments carry the literal key
            // "EXTRA_DONT_SET_TITLE" set to true.
            if (bundle == null || !getArguments().getBoolean("EXTRA_DONT_SET_TITLE", false)) {
            	final String title;
            	// An EXTRA_TITLE argument takes precedence over the subclass's setTitleText.
            	if (bundle != null && bundle.containsKey(EXTRA_TITLE)) {
            		title = bundle.getString(EXTRA_TITLE);
            	} else
            	{
            		title = setTitleText();
            	}
                getBaseFragmentActivity().getTitleText().setText(title);
            }
            setVisibleContentNavigation();
            highlightMyVenue();
        } catch (NullPointerException e) {
            Logs.e(e.toString() + " maybe forgot to write extra name_id in menu.xml or myvenuemenu.xml in " + TAG);
            e.printStackTrace();
        } catch (Exception e) {
            Logs.e(e.toString());
        }
    }

    @Override
    @Deprecated
    protected void finish() {
        super.finish();
        // After the base finish runs, the top back-stack entry is popped.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void highlightMyVenue() {
        SlideFragment topSlideFragment = getBaseFragmentActivity().getLatestFragmentFromMyVenue();
        // The menu highlight result is passed to the MyVenue fragment as its second argument.
        boolean isNotNeedToHighLight = getBaseFragmentActivity()
                .getmMenuFragment().highLightItem(getNameIdExtra());
        if ((topSlideFragment instanceof MyVenueFragment)) {
            MyVenueFragment myVenueFragment = (MyVenueFragment)topSlideFragment;
            myVenueFragment.highLightItem(getNameIdExtra(), isNotNeedToHighLight);
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    protected boolean isNeedShowNavigation() {
        return true;
    }

    protected boolean isMyVenueNeed() {
        return true;
    }

    public abstract String setTitleText();

    public void setVisibleContentNavigation() {
        View content = getBaseFragmentActivity().getContentNavigationbarContent();
        View details = getBaseFragmentActivity().getContentNavigationbarDetails();

        hideOrShowMyVenueFragment();
        // Exactly one of the two bars is visible. Returning false from isNeedShowNavigation shows
        // the details bar instead of the content bar.
        if (!isNeedShowNavigation()) {
            content.setVisibility(View.GONE);
            details.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            details.setVisibility(View.GONE);
        }
    }

    public void hideOrShowMyVenueFragment() {
        // Nothing changes while the sliding drawer of the latest MyVenue fragment is open.
        if (!getBaseFragmentActivity().getLatestFragmentFromMyVenue().getCommonSlidingDrawer()
                .isOpened()) {
            // The fragment is shown only when this screen needs it, an interstitial view exists,
            // and that view is not visible. A missing interstitial view therefore hides it.
            if (isMyVenueNeed() && getBaseFragmentActivity().getInterstitialView() != null
                    && !(getBaseFragmentActivity().getInterstitialView().getVisibility() == View.VISIBLE)) {
                FragmentTransaction tr = getBaseFragmentActivity().getSupportFragmentManager()
                        .beginTransaction();
                tr.show(getBaseFragmentActivity().getLatestFragmentFromMyVenue());
                tr.commit();
            } else {
                FragmentTransaction tr = getBaseFragmentActivity().getSupportFragmentManager()
                        .beginTransaction();
                tr.hide(getBaseFragmentActivity().getLatestFragmentFromMyVenue());
                tr.commit();
            }
        }
    }

    protected long[] getIdListFromCursor(Cursor c) {
        long[] ids = null;
        try {
            if (c != null && c.moveToFirst()) {
                // The array is sized from the row count, so a cursor with 3 rows gives 3 ids read
                // in row order.
                ids = new long[c.getCount()];
                for (int i = 0; i < ids.length; i++) {
                	// A missing _ID column yields index -1, and column 0 is read instead.
                	int index = c.getColumnIndex(BaseColumns._ID);
                    ids[i] = c.getLong(index < 0 ? 0 : index);
                    c.moveToNext();
                }
            } else {
                // A null or empty cursor gives an empty array, never null.
                ids = new long[0];
            }
        } catch (OutOfMemoryError e) {
            Logs.e("OutOfMemoryError:" + e);
            ids = new long[0];
        }
        return ids;
    }

}
