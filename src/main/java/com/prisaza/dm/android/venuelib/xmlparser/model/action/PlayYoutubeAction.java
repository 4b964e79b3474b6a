/*
 * Plays a video by opening its url with an ACTION_VIEW intent. The url comes from the video_url
 * extra. When that is empty, it comes from the first static page that StaticPageManager returns
 * for the staticPage, staticPageLocation, staticPagePath and staticPageSort extras. If neither
 * source yields a url, run does nothing.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.model.StaticPage;
import com.prisaza.dm.android.venuelib.staticPages.StaticPageManager;
import com.prisaza.dm.android.venuelib.xmlparser.model.Extra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class PlayYoutubeAction extends Action {
    private static final String EXTRA_YOUTUBE_URL = "video_url";

    public PlayYoutubeAction(@ElementList(name = "extras", required = false, entry = "extra") List<Extra> extras) {
        super(extras);
    }

    public PlayYoutubeAction(Map<String, String> extras) {
        super(extras);
    }


    public PlayYoutubeAction() {
        super(new ArrayList<Extra>(0));
    }


    @Override
    public void run(BaseFragmentActivity activityContext) {
        String video_url = getExtras().get(EXTRA_YOUTUBE_URL);
        if (TextUtils.isEmpty(video_url)) {
            // no direct url given, take it from the referenced static page
            String page = this.getExtras().get("staticPage");
            String location = this.getExtras().get("staticPageLocation");
            String path = this.getExtras().get("staticPagePath");
            // parseBoolean gives true only for "true" in any letter case; a missing or other value
            // means no sorting.
            boolean sorting = Boolean.parseBoolean(this.getExtras().get("staticPageSort"));

            List<StaticPage> list = StaticPageManager.getInstance().getPage(location, path, page, sorting);
            // Only the first page found supplies the url; an empty or null list leaves video_url
            // empty.
            if ((list != null) && (list.size() >= 1)) {
                StaticPage result = list.get(0);
                video_url = result.url;
             }
        }
        if (!TextUtils.isEmpty(video_url)) {
            try {
                activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video_url)));
                // The content is shown again only after a successful start. With no handling app,
                // a coming_soon toast appears instead and the current view stays.
                activityContext.showContentWithAnimated();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activityContext, R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
