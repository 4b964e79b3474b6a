/*
 * Shows the items of one feed in a list and opens a tapped item's link in a web view. onCreateView
 * reads the feed URL from the arguments and starts RetrieveRSSFeeds. That task takes the channel
 * from a shared cache, or reads the feed's root element with defineTypeOfContent, gets a matching
 * parser from GetNewsHelper and fetches the feed. The background step builds an adapter, and
 * onPostExecute puts it on the list. The click listener reads currentRSSChannel, which is set
 * during that fetch, so taps do nothing until a channel has loaded.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisaza.dm.android.common.rss.GetNewsHelper;
import com.prisaza.dm.android.common.rss.IGetNews;
import com.prisaza.dm.android.common.rss.RSSChannel;
import com.prisaza.dm.android.common.rss.RSSItem;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.listadapters.RssAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * rss list fragment to show rss
 *
 */
public class RSSListFragment extends BaseContentFragment {

    public static String FEED_URL = "feed_url";
    public static String TITLE = "feed_name";
    /**
     * Static, so parsed channels outlive a single fragment instance and are shared by all of them,
     * keyed by feed URL. Nothing in this class removes entries.
     */
    private static HashMap<String, RSSChannel> rssChannelCache = new HashMap<String, RSSChannel>();
    private RSSChannel currentRSSChannel;
    private ListView listView;
    private String currentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_rss_list_fragment, null);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(onGridItemClickListener);
        // getArguments() must be non-null here. With no FEED_URL the list stays empty and no task
        // runs.
        currentUrl = this.getArguments().getString(FEED_URL);
        if (currentUrl != null)
            new RetrieveRSSFeeds().execute(currentUrl);
        return v;
    }


    AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps that come before a channel has loaded and positions past the end of its
            // item list. Passes the item link as WEB_URL and the fragment title as activityTitle.
            if (currentRSSChannel != null && currentRSSChannel.getItem() != null && currentRSSChannel.getItem().size() > position) {
                RSSItem rSSItem = currentRSSChannel.getItem().get(position);
                Bundle b = new Bundle();
                b.putString("WEB_URL", rSSItem.getLink());
                b.putString("activityTitle", getArguments().getString(TITLE));
                mListener.onVenueListItemSelected(UriEnum.GENERIC_WEB_VIEW, b);
            }
        }
    };


    private class RetrieveRSSFeeds extends AsyncTask<String, Void, RssAdapter> {

        @Override
        protected RssAdapter doInBackground(String... feedUrl) {
            Logs.i(this, "Parsing this feed:" + feedUrl[0]);
            RSSChannel rssChan = null;
            // A null value, stored when getNews returned null, fails this check, so that URL is
            // fetched again.
            if (rssChannelCache.containsKey(feedUrl[0]) && rssChannelCache.get(feedUrl[0]) != null) {
                rssChan = rssChannelCache.get(feedUrl[0]);
                currentRSSChannel = rssChan;
            } else {
                try {
                    GetNewsHelper helper = new GetNewsHelper();
                    // The root element name chooses the parser, so the feed is downloaded twice:
                    // once to read that name and once by getNews.
                    IGetNews get = helper.returnTypeOfParser(defineTypeOfContent(feedUrl[0]));
                    currentRSSChannel = get.getNews(feedUrl[0]);
                    rssChan = currentRSSChannel;
                    rssChannelCache.put(feedUrl[0], rssChan);
                } catch (Exception e) {
                    Logs.e("Error retrieving feed:" + e);
                }
            }
            // getActivity() is null once the fragment is detached, and then no adapter is built.
            if (rssChan != null && rssChan.getItem() != null && getActivity() != null) {
                RssAdapter adapter = new RssAdapter(getActivity(),
                        R.layout.content_rss_list_element,
                        rssChan.getItem());
                return adapter;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(RssAdapter result) {
            // A null result clears the list's adapter, so a failed load shows an empty list.
            listView.setAdapter(result);
            super.onPostExecute(result);
        }

    }

    @Override
    public String setTitleText() {
        return this.getArguments().getString(TITLE);
    }

    /**
     * Opens the URL, reads XML events up to the first start tag and returns that tag's name.
     * Namespace processing is off, so the name is the tag as written. Errors are printed and lead
     * to the fallback below.
     */
    private String defineTypeOfContent(String url) {
        int eventType;
        String type = null;
        InputStream stream = null;
        HttpURLConnection u = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            u = (HttpURLConnection) new URL(url).openConnection();
            u.setRequestProperty("User-Agent", "");
            stream = u.getInputStream();
            parser.setInput(stream, null);
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    type = parser.getName();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (u != null) {
                u.disconnect();
            }
        }
        // A null name, from an error or a document with no start tag, becomes an empty string, so
        // callers never receive null.
        if (TextUtils.isEmpty(type))
            type = "";
        return type;
    }
}
