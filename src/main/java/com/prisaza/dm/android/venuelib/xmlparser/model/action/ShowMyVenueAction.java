/*
 * Brings the activity's latest my-venue slide fragment back into view and opens its sliding
 * drawer. It reads the fragment in the slider container and, if that one is hidden, shows the
 * latest my-venue fragment in a committed transaction. It then calls showContent and finally
 * animates the drawer open when both the fragment and its drawer exist.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.support.v4.app.FragmentTransaction;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ShowMyVenueAction extends Action {

    public ShowMyVenueAction(
            @ElementList(entry = "extra", name = "extras", required = false)
            List<Extra> extras) {
        super(extras);
    }

    @Override
    public void run(BaseFragmentActivity activity) {
        // The cast assumes that whatever sits in R.id.slider_container is a SlideFragment.
        SlideFragment fr = ((SlideFragment) activity.getSupportFragmentManager().findFragmentById(R.id.slider_container));
        // A show transaction is committed only when the container's fragment is not visible and a
        // latest my-venue fragment exists.
        if (!fr.isVisible() && activity.getLatestFragmentFromMyVenue() != null){
            FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
            tr.show(activity.getLatestFragmentFromMyVenue());
            tr.commit();
        }
        activity.showContent();
        // The latest fragment is fetched again after showContent, and the drawer opens only when
        // it and its sliding drawer are both non-null.
        SlideFragment fragment = activity.getLatestFragmentFromMyVenue();
        if(fragment != null && fragment.getCommonSlidingDrawer() != null) {
            activity.getLatestFragmentFromMyVenue().getCommonSlidingDrawer().animateOpen();
        }
    }
}
