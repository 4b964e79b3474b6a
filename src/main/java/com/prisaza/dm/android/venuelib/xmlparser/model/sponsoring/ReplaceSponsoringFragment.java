/*
 * Opens the static page behind a sponsor item inside a sponsoring activity, driven by a
 * TempSponsorItem instead of parsed extras. run looks up pages by the item's path alone; one match
 * goes to openStaticPage, and any other count opens a list fragment. openStaticPage shows web
 * pages in a sponsoring web view after preProcessingUrl has sent mail and mobile YouTube links to
 * external intents. Any exception inside run ends in an "information not found" toast.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.SponsoringFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.SponsoringBaseFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringGenericWebViewFragment;
import com.prisaza.dm.android.venuelib.fragments.SponsoringStaticPageListFragment;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.TempSponsorItem;

import java.util.List;

public class ReplaceSponsoringFragment {

    public void run(SponsoringFragmentActivity activity, TempSponsorItem tempSponsorItem) {
        try {
            String page = tempSponsorItem.getPath();
            // Only the page name narrows the lookup, while location and path stay null and sorting
            // stays off.
            String location = null;
            String path = null;

            boolean sorting = false;

            List<StaticPage> items = StaticPageManager.getInstance().getPage(location, path, page, sorting);

            if (items.size() == 1) {
                StaticPage targetPage = items.get(0);
                openStaticPage(activity, targetPage, tempSponsorItem);
            } else {
                // Zero matches and several matches both land here and open the list fragment,
                // which receives the same four lookup values as bundle keys plus the sponsor
                // title.
                Bundle bundle = new Bundle();
                bundle.putString("staticPage", tempSponsorItem.getPath());
                bundle.putString("staticPageLocation", null);
                bundle.putString("staticPagePath", null);
                bundle.putBoolean("staticPageSort", false);
                // The title comes from the item's text, looked up as a resource name, and any
                // exception thrown while resolving it falls to the catch below.
                bundle.putString("sponsoring_title_text", activity.getString(activity.getResourceByName(tempSponsorItem.getText(), false)));

                SponsoringStaticPageListFragment fragment = new SponsoringStaticPageListFragment();
                fragment.setArguments(bundle);

                activity.replaceContent(fragment);
            }

        } catch (Exception ex) {
            // The catch spans the lookup, the bundle building and the fragment swap, so a failure
            // in any of them ends in this one toast.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.information_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void openStaticPage(SponsoringFragmentActivity activity, StaticPage targetPage, TempSponsorItem tempSponsorItem) {
        SponsoringBaseFragment fragment = null;
        // The bundle gets the same lookup keys and title as the list case before the page type is
        // checked.
        Bundle bundle = new Bundle();
        bundle.putString("staticPage", tempSponsorItem.getPath());
        bundle.putString("staticPageLocation", null);
        bundle.putString("staticPagePath", null);
        bundle.putBoolean("staticPageSort", false);
        bundle.putString("sponsoring_title_text", activity.getString(activity.getResourceByName(tempSponsorItem.getText(), false)));

        // Nested and controller pages both leave fragment null; only other types reach a web view.
        if (targetPage.type.equals("nested")) {
            // nested pages have no fragment and fall through to the "coming soon" notice
        } else if (targetPage.type.equals("controller")) {
            // controller pages have no fragment and fall through to the "coming soon" notice
        } else {
            // Mail and mobile YouTube links are handed to other apps, and the method returns
            // without replacing content or showing a toast.
            if (preProcessingUrl(activity, targetPage.url)) {
                return;
            }
            fragment = new SponsoringGenericWebViewFragment();
            bundle.putString("WEB_URL", targetPage.url);
            bundle.putString("activityTitle", targetPage.title);
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            activity.replaceContent(fragment);
        } else {
            Toast.makeText(activity, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the URL went to an external intent, including a mail link no app could
     * take. tel: URLs and unmatched URLs return false and open in the web view.
     */
    private boolean preProcessingUrl(SponsoringFragmentActivity activity, String url) {
        if (url != null) {
            if (url.contains("mailto:")) {
                try {
                    activity.startActivity(IntentActionHelper.sendMailTo(url));
                } catch (ActivityNotFoundException e) {
                    // no mail app installed
                }
                return true;
            } else if (url.contains("tel:")) {
                return false;
            } else if (url.contains("m.youtube.com")) {
                activity.startActivity(IntentActionHelper.mobileYoutube(url));
                return true;
            }
        }
        return false;
    }
}
