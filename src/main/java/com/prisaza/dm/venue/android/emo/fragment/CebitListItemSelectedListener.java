/*
 * Picks the screen for a selected list item: talk details open in CustomTalkDetailFragment, and
 * exhibitors open in CustomExhibitorDetail. onExhibitorClick reads "item_name" from the arguments
 * and scans it with definAction. Names containing the word ibm or microsoft get a positive code,
 * and for those nothing is opened here.
 */
package com.prisaza.dm.venue.android.emo.fragment;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.ExhibitorDetailFragment;
import com.prisaza.dm.android.venuelib.fragments.SimpleVenueListItemSelectedListener;

/**
 * Listener called from dynamic and accordion lists for the detail or map action
 * for a selected item.
 */

public class CebitListItemSelectedListener extends SimpleVenueListItemSelectedListener {

    public CebitListItemSelectedListener(BaseFragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onTalkDetailClick(Bundle arguments) {
        BaseContentFragment f = new CustomTalkDetailFragment();

        replaceContentFragment(arguments, f);
    }

    @Override
    protected void onExhibitorClick(Bundle arguments) {
        // determine action type from the item name
        int action = -1;
        if (arguments == null) {
            action = -1;
        } else {
            String item_name = arguments.getString("item_name");
            action = definAction(item_name);
        }


        // Null arguments or an unmatched name give -1 and reach this branch; codes 1 and 2 leave
        // the current content unchanged.
        if (action <= 0) {

            // if no special action applies, show exhibitor detail as usual
            ExhibitorDetailFragment edf = new CustomExhibitorDetail();
            edf.setArguments(arguments);
            activity.replaceContentFragment(edf);

        }
    }

    /**
     * Splits on single spaces and compares each lowercased word. "The IBM Lab" gives 1 and
     * "Microsoft Team" gives 2, while "IBM-Lab" or a null name gives -1. The first matching word
     * decides.
     */
    private int definAction(String item_name) {
        if (item_name != null) {
            String[] arr = item_name.split(" ");
            for (int i = 0; i < arr.length; i++) {
                if ("ibm".equals(arr[i].toLowerCase())) {
                    return 1;
                }
                if ("microsoft".equals(arr[i].toLowerCase())) {
                    return 2;
                }
            }
        }

        return -1;
    }

}
