/*
 * Opens a static content page chosen by four extras. It asks StaticPageManager for the pages
 * matching a location, path and page name, then branches on how many come back. A single match is
 * opened directly by openStaticPage, as a nested fragment or a web view, after preProcessingUrl
 * has sent mail and mobile YouTube links to external intents. Several matches fall back to the
 * parent's run, and none shows a "no info" toast. The map-based constructor builds the action from
 * code instead of parsed XML.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.fragments.BaseContentFragment;
import com.prisaza.dm.android.venuelib.fragments.GenericWebViewFragment;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ReplaceStaticFragmentAction extends ReplaceFragmentAction {

    public ReplaceStaticFragmentAction(
            @Attribute(name = "className") String className,
            @ElementList(entry = "extra", name = "extras", required = false) List<Extra> extras) {
        super(className, extras);
    }

    public ReplaceStaticFragmentAction(String className, Map<String, String> extras) {
        super(className, extras);
    }

    @Override
    public void run(BaseFragmentActivity activity) {

        String page = getExtras().get("staticPage");
        String location = getExtras().get("staticPageLocation");
        String path = getExtras().get("staticPagePath");

        // A missing or unrecognised staticPageSort value counts as false, because
        // Boolean.parseBoolean returns true only for "true" in any letter case.
        boolean sorting = Boolean.parseBoolean(getExtras().get("staticPageSort"));
        List<StaticPage> items = StaticPageManager.getInstance().getPage(location, path, page, sorting);

        // With exactly one match the list screen is skipped and that page is opened directly.
        if(items.size() == 1) {
            StaticPage targetPage = items.get(0);
            openStaticPage(activity, targetPage);
        } else if(items.size() > 1) {
            // More than one match defers to the parent's run, which handles the configured
            // className fragment.
            super.run(activity);
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.no_info, Toast.LENGTH_SHORT).show();
        }
    }

    private void openStaticPage(BaseFragmentActivity activity, StaticPage targetPage) {
        BaseContentFragment fragment = null;
        // One bundle holds the parsed extras plus the page-specific keys added below, so the
        // opened fragment receives both.
        Bundle bundle = getBundle();
        // A nested page reuses the configured className fragment, and the staticPage value from
        // the extras is overwritten with the child page's url.
        if(targetPage.type.equals("nested")) {
            fragment = BaseFragmentActivity.getBaseContentFragment(className);
            bundle.putString("staticPage", targetPage.url);
            bundle.putString("activityTitle", targetPage.title);
        } else if(targetPage.type.equals("controller")) {
            // controller pages have no fragment and fall through to the "coming soon" notice
        } else {
            // Mail and mobile YouTube links go to other apps, and the method then returns without
            // replacing the fragment or showing a toast.
            if (preProcessingUrl(activity, targetPage.url)) {
                return;
            }
            // Any other type is shown in the generic web view fragment, which is looked up by its
            // simple class name.
            fragment = BaseFragmentActivity.getBaseContentFragment(GenericWebViewFragment.class.getSimpleName());
            bundle.putString("WEB_URL", targetPage.url);
            bundle.putString("activityTitle", targetPage.title);
        }

        if(fragment != null) {
            fragment.setArguments(bundle);
            activity.replaceContentFragment(fragment);
        } else {
            Toast.makeText(activity, R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the URL was passed to an external intent, so the caller must not also open
     * a web view. The checks are substring tests taken in order, so a URL containing both mailto:
     * and m.youtube.com goes to mail. True is returned for mail even when no app accepts the
     * intent. tel: URLs return false and so open in the web view.
     */
    private boolean preProcessingUrl(BaseFragmentActivity activity, String url) {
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
