package com.prisaza.dm.android.venuelib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.rss.GetNewsHelper;
import com.prisaza.dm.android.common.rss.IGetNews;
import com.prisaza.dm.android.common.rss.RSSChannel;
import com.prisaza.dm.android.common.rss.RSSItem;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.components.ScrollableGridView;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;
import com.prisaza.dm.android.venuelib.fragments.RSSListFragment;
import com.prisaza.dm.android.venuelib.listadapters.RssAdapter;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The NewsBox is a view containing buttons to switch between content of feeds defined by parameters in the layout XML. <br>
 * The FeedNames- and urls will be set one by one to the textview and through the feedURLs will be retrieved the content of those {@link RSSChannel}s. <br>
 * Features a simple page indicator when switching Content
 * 
 * 
 */
public class NewsBoxView extends RelativeLayout implements GestureDetector.OnGestureListener {
    /** Identifies a particular Loader being used in this component **/
    protected int LOADER_ID_RSS = 1;

    /** number of feeds which will be show at the most */
    protected int maxFeedNumber; // e.g. 4
    // Minimum gesture length in pixels for a swipe to be a "swipe"
    protected static final int SWIPE_MIN_DISTANCE = 25;
    // Minimum velocity in pixels/second for a swipe to be a "swipe"
    protected static final int SWIPE_THRESHOLD_VELOCITY = 10;

    // default values if anything goes wrong
    protected int DEFAULT_MAX_FEED_NUMBER = 4;
    protected int DEFAULT_DEFAULT_FEED = 0;
    protected int DEFAULT_FEED_URLS_ARRAY = R.array.feedURLs;
    protected int DEFAULT_FEED_NAMES_ARRAY = R.array.feedNames;

    // catched values from the parent activity
    protected Context context;
    protected Fragment fragment; // is null if the root activity is used
                                 // instead

    // interface for communication with other activities
    protected OnVenueListItemSelectedListener mListener;

    // feedURLs and feedNames defined in the styles.xml
    protected ArrayList<String> feedUrls;
    protected ArrayList<String> feedNames;

    // index of current feed. the starts at zero.
    protected int currentFeed;

    // Gesture Detection
    protected GestureDetector gDetector;

    // channel of the currently shown feed
    protected RSSChannel currentRSSChannel;

    // handler used to post to the UI thread
    protected Handler mHandler = new Handler();
    
    // Complex Ui Components unique for each viewType
    protected ScrollableGridView gridView;

    // url of the currently shown feed
    protected String currentUrl;

    // cache containing all RSSChannels returned from the server linked to their
    // url
    protected static HashMap<String, RSSChannel> rssChannelCache = new HashMap<String, RSSChannel>();

    // ////////////////////////////////////////////////////////////////////

    // Constructors

    // Constructor for code
    public NewsBoxView(Context context) {
        // Instances built from code pass null attrs, so construct falls back to the default feed
        // arrays.
        this(context, null);
    }

    // Constructor for xml
    public NewsBoxView(Context context, AttributeSet attrs) {
        // A defStyle of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    // Constructor for xml with specific style
    public NewsBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run after the super constructor, because construct inflates the layout into this
        // view and wires listeners onto its children.
        construct(context, attrs);
    }

    // ////////////////////////////////////////////////////////////////////

    // Save member variables for rotation

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is nested under "instanceState" so the feed lists and index can
        // travel alongside it; onRestoreInstanceState reads back the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("currentFeed", currentFeed);
        bundle.putStringArrayList("feedUrls", feedUrls);
        bundle.putStringArrayList("feedNames", feedNames);
        return bundle;
    }

    // restoring state when re-creating after Rotation
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState carries the feed keys; any other Parcelable
        // goes straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // restore instance variables
            this.currentFeed = bundle.getInt("currentFeed");
            // getStringArrayList yields null for an absent key; the guard below skips reloading in
            // that case.
            this.feedUrls = bundle.getStringArrayList("feedUrls");
            this.feedNames = bundle.getStringArrayList("feedNames");

            // reinstate Feed
            if (feedUrls != null && feedUrls.size() >= 1) {
                // if feedUrls != null, show the data from the urls
                setCurrentFeed(currentFeed);
            }

            // The parent must get back its own nested state, not the wrapping Bundle.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    // ////////////////////////////////////////////////////////////////////

    /**
     * construct NewsBoxView from the XML
     * 
     * @param context
     *            as given directly from the Constructor
     * @param attrs
     *            as given directly from the Constructor
     */
    protected void construct(Context context, AttributeSet attrs) {

        // copy context into the member variable
        this.context = context;
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The hosting context must implement OnVenueListItemSelectedListener; otherwise
            // construction fails with a ClassCastException naming the context.
            mListener = (OnVenueListItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnVenueListItemSelectedListener.");
        }

        // temporaryly create a LayoutInflater to apply the layout on this view
        // in this activity
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly, so findViewById on
        // this view resolves them.
        inflater.inflate(R.layout.content_news, this);

        // some default values
        maxFeedNumber = DEFAULT_MAX_FEED_NUMBER;
        // These defaults stay in effect when attrs is null.
        currentFeed = DEFAULT_DEFAULT_FEED;

        // set attributes from the attribute set if it's not null
        if (attrs != null) {
            // use a the values from the inflating activity XML

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.NewsBox, 0, 0);

            // prepare values
            maxFeedNumber = a.getInteger(0, DEFAULT_MAX_FEED_NUMBER);
            // Indices 0 to 3 are positions within R.styleable.NewsBox: max items, start feed, URL
            // array, name array. Reordering the styleable changes what each call reads.
            currentFeed = a.getInteger(1, DEFAULT_DEFAULT_FEED);

            // A missing reference attribute falls back to the bundled default arrays.
            int id = a.getResourceId(2, DEFAULT_FEED_URLS_ARRAY);
            feedUrls = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(id)));

            id = a.getResourceId(3, DEFAULT_FEED_NAMES_ARRAY);
            feedNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(id)));

            // TypedArray instances are pooled and must be recycled once read.
            a.recycle();
        }

        // Covers both a null attrs and an empty configured array. Names are reloaded together with
        // URLs so both lists stay index-aligned.
        if (feedUrls == null || feedUrls.size() < 1) {
            // use hardwired xml

            // prepare values
            feedUrls = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(DEFAULT_FEED_URLS_ARRAY)));
            // feedNames needs at least as many entries as feedUrls, since the same index reads
            // both.
            feedNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(DEFAULT_FEED_NAMES_ARRAY)));
        }

        // check JSON files for news in this project or other project
        checkJsonFeeds(context);

        // some testprints according to the parameters from the xml
        if (feedUrls != null) {
            Logs.v(this, "feedUrls:" + feedUrls.toString() + "  (size:"
                    + feedUrls.size() + ")");
            Logs.v(this, "maxFeedNumber:" + maxFeedNumber);
            Logs.v(this, "currentFeed:" + currentFeed);
        } else {
            Logs.v(this, "feedUrls: not in strings.xml");
        }

        // find all views from the current layout in order to ease accessing
        // them later
        initializeViews();
        

        // setCurrentFeed clamps a start index past the end to the last feed.
        if (feedUrls.size() >= 1) {
            // if feedUrls != null, show the data from the urls
            setCurrentFeed(currentFeed);
        }
    }

    /**
     * Check the JSONLoaders for news feeds set in the properties.
     * 
     * @param context
     */
    protected void checkJsonFeeds(final Context context) {
        // check if there are json loaders
        if (PropertyManager.getInstance(context).getBoolean("news_json_enabled")) {
            // The network read runs off the UI thread; results reach the views only through
            // mHandler.
            new Thread(new Runnable() {
                public void run() {
                    String url = PropertyManager.getInstance(context)
                                   .getString("news_json_uri");

                    // An empty or missing URI property leaves the XML feeds in place. Otherwise
                    // "%s" in the URI is replaced with the locale language string.
                    if (!TextUtils.isEmpty(url)) {
                        // Read the json - this may take some while,
                        // do this in a different thread
                        url = url.replace("%s", context.getString(R.string.locale_language));

                        Logs.i(this, "Parsing this json:" + url);
                        try {
                            // parse json into "title" strings and "links" to
                            // additional content and collect the feeds in
                            // newsFeeds
                            final ArrayList<String> newsFeeds = new ArrayList<String>();
                            final ArrayList<String> newsTitle = new ArrayList<String>();

                            // retrieveJsonFromURL returns null on any network error; parsing then
                            // fails, the catch below logs it and the current feeds stay.
                            String jsonContent = retrieveJsonFromURL(url);
                            Logs.d(jsonContent);
                            JSONArray json = new JSONArray(jsonContent);

                            Logs.i(this, "Number of entries " + json.length());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json
                                        .getJSONObject(i);

                                // getString throws if "source" or "title" is missing, which
                                // abandons the whole list. Entries with an empty source are
                                // skipped, and a title is added only together with its URL so
                                // indices match.
                                String news = jsonObject.getString("source");
                                if (!TextUtils.isEmpty(news)) {
                                    newsTitle.add(jsonObject.getString("title"));
                                    newsFeeds.add(news);
                                }
                            }

                            // if properly retrieved, switch
                            if (newsTitle.size() > 0) {
                                // switch adaptor and and start content
                                // retrieval and
                                // switching to first content
                                // View changes must run on the UI thread. mHandler was created
                                // during view construction and posts to that thread.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        feedNames = newsTitle;
                                        feedUrls = newsFeeds;
                                        // The new list may be shorter than the old one; an index that no
                                        // longer fits is reset to 0.
                                        if (currentFeed >= feedNames.size()) {
                                            currentFeed = 0;
                                        }
                                        // initializeViews starts the box as GONE, so it is shown
                                        // here once JSON feeds exist.
                                        setVisibility(View.VISIBLE);
                                        invalidate();
                                        setCurrentFeed(currentFeed);
                                    }
                                });
                            }
                        } catch (OutOfMemoryError e) {
                            // OutOfMemoryError is an Error, not an Exception, so it needs its own
                            // catch to keep this thread from dying on a large response.
                            Log.w("NewsBox", "Out of Memory Error: " + e);
                        } catch (Exception e) {
                            Logs.w(this, "Error in NewsFeeds: " + e
                                    + "(see above)");
                        }

                    }
                };

            }).start();
        }
    }

    protected void initializeViews() {
        // The box stays hidden until a loaded feed has at least one item or JSON feeds arrive.
        setVisibility(View.GONE);

        // retrieve all content views
        gridView = (ScrollableGridView) findViewById(R.id.gridview);
        
        // initialize fields for flinging
        gDetector = new GestureDetector(this);

        // set on click listeners
        findViewById(R.id.content_news_arrow_prev).setOnClickListener(
                onPrevNextClickListener);

        findViewById(R.id.content_news_arrow_next).setOnClickListener(
                onPrevNextClickListener);

        // The content area and the grid both forward touches to the gesture detector, so a swipe
        // on either one switches feed.
        findViewById(R.id.content_news_content).setOnTouchListener(
                onFlingListener);
        gridView.setOnTouchListener(onFlingListener);

        // set on gridItemClick listener
        gridView.setOnItemClickListener(onGridItemClickListener);
        
        // The header shares the prev/next listener; a click on it opens the full list of the
        // current feed.
        findViewById(R.id.content_news_header_text)
                .setOnClickListener(onPrevNextClickListener);
    }

    // if something flings down in the gridView an move the current feed
    protected OnTouchListener onFlingListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onDown and the other callbacks return false, so touches that are not flings fall
            // through to the view's own handling, such as item clicks.
            return gDetector.onTouchEvent(event);
        }
    };

    // ///////////////////////////////////////////////////////////////////////////

    // OnClickListener for an rssItem.
    protected AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The adapter holds at most maxFeedNumber items from the head of the channel list, so
            // position is also the channel's item index.
            openRssItem(position);
        }
    };

    // Listener for NewsBox-changing-Buttons prev/next
    protected OnClickListener onPrevNextClickListener = new OnClickListener() {
        // Prev stops at feed 0. Next is not bounded here because setCurrentFeed clamps anything
        // past the end to the last feed.
        @Override
        public void onClick(View v) {

            // ignore views without an id
            if (v != null && v.getId() != View.NO_ID) {

                // which of them was clicked?
                if (v.getId() == R.id.content_news_arrow_prev) {

                    // clicked on the previous arrow
                    if (currentFeed != 0) {
                        // not yet the first feed
                        setCurrentFeed(currentFeed - 1);
                    }

                } else if (v.getId() == R.id.content_news_arrow_next) {

                    // clicked on the next arrow
                    setCurrentFeed(currentFeed + 1);

                } else if (v.getId() == R.id.content_news_header_text) {

                    // Passes the current feed's URL and title to the list screen.
                    Bundle b = new Bundle();
                    b.putString(RSSListFragment.FEED_URL,
                            feedUrls.get(currentFeed));
                    b.putString(RSSListFragment.TITLE,
                            feedNames.get(currentFeed));
                    mListener.onVenueListItemSelected(
                            UriEnum.RSS_LIST, b);
                }
            }

            // update arrow visibility
            updatePrevNextVisibility();

            invalidate();
        }
    };

    /**
     * 
     * Switches to the provided page number of feedUrls. -1 indicates the last
     * Element
     * 
     * @param number
     *            of the feed defined as one of the indexes of feedUrls
     *            <code>String[]feedUrls = context.getResources().getStringArray(feedUrlsResID);</code>
     */
    public void setCurrentFeed(int number) {
        // -1 and any index past the end both map to the last feed. With 4 URLs, 7 becomes 3.
        if (number == -1 || number >= feedUrls.size()) {
            // last feed is meant
            currentFeed = feedUrls.size() - 1;
        } else {
            currentFeed = number;
        }

        // switch to the new number.
        switchToFeed(currentFeed);
    }

    /**
     * 
     * Opens the rss item at the given position if the channel has been loaded
     * 
     * @param position
     */
    protected void openRssItem(int position) {
        // Before the background load finishes, or after it fails, there is nothing to open and the
        // tap is only logged.
        if (currentRSSChannel == null || currentRSSChannel.getItem() == null) {
            // if rss Channel is not set (if rss feed has not been loaded
            // completely/
            // doesn't exist).

            // do nothing
            Logs.w(this, "currentRSSChannel item is null");

        } else if (currentRSSChannel.getItem().size() <= position) {

            // A position beyond the loaded items is ignored rather than thrown.
            Logs.w(this, "currentRSSChannel item list size is wrong?");
            return;

        } else {

            RSSItem currentRSSItem = currentRSSChannel.getItem().get(position);

            Logs.w(this, "currentRSSChannel item is " + currentRSSItem);

            // open selected rss item
            Bundle b = new Bundle();
            b.putString("WEB_URL",
                    currentRSSItem.getLink());
            // title as the title of the current feed
            b.putString("activityTitle",
                    feedNames.get(currentFeed));
            mListener.onVenueListItemSelected(
                    UriEnum.GENERIC_WEB_VIEW, b);

        }
    }

    /**
     * Switch the visibility of the back or next arrows according to the
     * position in the feedlist
     */
    protected void updatePrevNextVisibility() {
        // if currently on FIRST feed
        if (currentFeed == 0) {
            // important that all the gone/visible in this methode follow this
            // scheme!!!!
            findViewById(R.id.content_news_arrow_prev).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.content_news_arrow_prev).setVisibility(View.VISIBLE);
        }

        // if currently on LAST feed
        if (currentFeed == feedUrls.size() - 1) {
            // INVISIBLE, not GONE, keeps the arrow's space in the layout, so neighbouring views
            // don't move at either end. With a single feed both arrows hide.
            findViewById(R.id.content_news_arrow_next).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.content_news_arrow_next).setVisibility(View.VISIBLE);
        }

        invalidate();
    }

    /**
     * create as many dots as there are pages as in feeds and highlight the
     * current one
     */
    protected void updatePageIndicator() {

        // get container
        ViewGroup container = (ViewGroup) findViewById(R.id.content_news_pageindicator_container);
        // The dots are rebuilt from scratch on every switch.
        container.removeAllViews();

        // check if any feeds are defined or if the defined feeds are reachable
        // by using the currentFeed Number
        if (currentFeed > feedUrls.size() || feedUrls.size() < 2) {
            // Fewer than two feeds shows no indicator at all.
            return;
        }

        // set Onclicklistener to change page on click
        OnClickListener ocl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each inactive dot carries its feed index as an Integer tag. The active dot has
                // neither tag nor listener, so it is never clicked through here.
                setCurrentFeed((Integer) v.getTag());
            }
        };

        // With 4 feeds and currentFeed 1 this yields one plain dot, the active dot, then two plain
        // dots, tagged 0, 2 and 3.
        int i;
        // add unhighlighted dot for every previous feedURL
        for (i = 0; i < currentFeed; i++) {
            ImageView pre = createPageIndicatorIcon(false);
            pre.setTag(i);
            pre.setOnClickListener(ocl);

            container.addView(pre);
        }

        // add single highlighted dot for the own page dot
        container.addView(createPageIndicatorIcon(true));

        // add unhighlighted dot for every follow up feedURL
        for (i = currentFeed + 1; i < feedUrls.size(); i++) {
            ImageView post = createPageIndicatorIcon(false);
            post.setTag(i);
            post.setOnClickListener(ocl);

            container.addView(post);
        }

        container.invalidate();
    }

    /**
     * create one ImageView for the use as PageIndicator
     * 
     * @param highlighted
     *            whether it's the active page or not
     * 
     * @return ImageView, which can be added into the container
     */
    protected ImageView createPageIndicatorIcon(boolean highlighted) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout_ attributes of the dot's root element are
        // ignored and the container's defaults apply.
        ImageView pre = (ImageView) inflater.inflate(R.layout.content_pageindicator, null);

        if (highlighted) {
            // Inactive dots keep the image set in the layout.
            pre.setImageResource(R.drawable.content_news_pageindicator_active);
        }

        return pre;
    }

    /**
     * Replaces current showing feed with feed from designated number of feeds
     * set in the xml
     * 
     * @param number
     *            of the feed
     */
    protected void switchToFeed(final int number) {
        Logs.v("switch to feed number " + number);

        // check if number is legit
        if (feedUrls.size() > number) {

            // set text in title
            ((TextView) findViewById(R.id.content_news_header_text)).setText(feedNames.get(number));

            // set url and start the retrieval of the content
            currentUrl = feedUrls.get(number);
            // The title, indicator and arrows update at once; the grid content changes only when
            // the task finishes.
            new RetrieveRSSFeeds().execute(currentUrl);

            updatePageIndicator();
            updatePrevNextVisibility();
        }
    }

    /**
     * Method allowing to change the exact way the RssFeeds are displayed. <br>
     * 
     * @param context
     * @param gridData
     *            List&lt RSSItem &gt<br>
     *            each entry of the list represents one piece of data to be shown
     *            in a single row of the RssView.
     * @return a custom {@link RssAdapter}
     */
    protected RssAdapter setRssAdatper(Context context, List<RSSItem> gridData) {
        // Subclasses can override this to change how items are shown. gridData is already trimmed
        // to maxFeedNumber.
        return new RssAdapter(context,
                R.layout.content_news_rss_element, gridData);
    }

    /**
     * Returns null on any failure; callers have to handle null.
     */
    protected String retrieveJsonFromURL(String url) {
        String json = null;
        try {
            json = NetworkService.getInstance().executeGet(url,
                    "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // ///////////////////////////////////////////////////////////////////////////

    /**
     * does the actual retrieving and displaying of the content of one of the
     * feeds in feedUrls of this NewsBox
     */
    protected class RetrieveRSSFeeds extends AsyncTask<String, Void, RssAdapter> {

        // channel loaded by this task, published on the UI thread with its adapter
        private RSSChannel loadedChannel;

        /**
         * Runs off the UI thread; only feeds[0] is used.
         */
        protected RssAdapter doInBackground(String... feeds) {
            // Create RSS reader
            Logs.i(this, "Parsing this feed:" + feeds[0]);

            // The cache is static, so every NewsBoxView in the process shares it. A URL already
            // fetched is served without a network request. Null entries count as misses, so a
            // failed load is retried on the next switch.
            RSSChannel rssChan = null;
            // check if rssChannel is already in cache
            if (rssChannelCache.containsKey(feeds[0])
                    && rssChannelCache.get(feeds[0]) != null) {
                // read from Caches
                rssChan = rssChannelCache.get(feeds[0]);
            } else {
                // defineTypeOfContent opens the URL to read its root tag, and that tag picks the
                // parser.
                try {
                    // get RSSHelper
                    GetNewsHelper getNews = new GetNewsHelper();
                    // use it to pick the correct Parser
                    IGetNews getNewsParser = getNews
                            .returnTypeOfParser(defineTypeOfContent(feeds[0]));

                    // get the RSSChannel using the parser
                    rssChan = getNewsParser.getNews(feeds[0]);
                    
                    // put in Cache
                    rssChannelCache.put(feeds[0], rssChan);
                } catch (Exception e) {
                    // On failure rssChan stays null, so no adapter is built.
                    Logs.e(this, "Error retrieving RSS Feed:" + e);
                }
            }

            RssAdapter adapter = null;
            loadedChannel = rssChan;

            // check if rssChannel was retrieved and filled with items
            if (rssChan != null && rssChan.getItem() != null) {
                // subList returns a view backed by the channel's list. With 10 items and
                // maxFeedNumber 4, only the first four are shown.
                List<RSSItem> information = null;

                // list all items as a list
                if (rssChan.getItem().size() >= maxFeedNumber) {
                    // if there are more than maxFeeds available

                    information = rssChan.getItem().subList(0, maxFeedNumber);
                } else {
                    // if there are fewer Items
                    information = rssChan.getItem();
                }
                // set as Adapter ( to be shown with the gridview )
                adapter = setRssAdatper(context, information);
            }

            // Null when nothing was loaded; onPostExecute then empties the grid.
            return adapter;
        }

        // Set list and do the actual transition
        // runs on UIThread

        protected void onPostExecute(RssAdapter adapter) {
            // The box is only ever made visible here, never hidden again, even when the new
            // adapter is empty.
            currentRSSChannel = loadedChannel;
            gridView.setAdapter(adapter);

            if (adapter != null && adapter.getCount() > 0) {
                NewsBoxView.this.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(adapter);
        }

        /**
         * returns the name of the first tag of the xml, e.g. "rss" or "feed"
         * 
         * @param source
         *            the link to the content
         * @return tagname
         */
        // opens inputstream and returns first tag name
        protected String defineTypeOfContent(String source) {

            XmlPullParser parser;
            String xml = null;
            HttpURLConnection con = null;
            InputStream is = null;

            try {
                parser = Xml.newPullParser();
                // set the features of the parser
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);

                // connect, prepare and open the InputStream
                URL url = new URL(source);

                con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", "");
                is = con.getInputStream();
                // A null encoding lets the parser detect it from the document itself.
                parser.setInput(is, null);

                // read XML using the parser
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        // Stops at the first START_TAG, the root element, so only the start of the
                        // document is read.
                        xml = parser.getName();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // close the inputstream
                try {
                    // Closed in finally so the stream and the connection are released on parse
                    // errors too.
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // close the connection
                if (con != null) {
                    con.disconnect();
                }
            }

            // fall back to an empty tag name
            if (TextUtils.isEmpty(xml)) {
                xml = "";
            }
            return xml;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // Stays false unless a feed actually changed.
        boolean changedFeed = false;

        // Any exception is logged and the fling then counts as not handled.
        try {
            // if the finger ends more than SWIPE_MIN_DISTANCE pixels to the left
            // of the start and faster than SWIPE_THRESHOLD_VELOCITY
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Only horizontal travel counts. A finger moving 30 px left at 50 px/s clears both
                // thresholds (25 and 10) and advances to the next feed.
                changedFeed = flingRightToLeft(changedFeed);

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                changedFeed = flingLeftToRight(changedFeed);
            }

        } catch (Exception e) {
            Logs.e("Fling!" + e);
        }
        return changedFeed;


    }

    /**
     * A fling from left to right is made it "moves" to the front.
     * @param changedFeed
     * @return
     */
    protected boolean flingLeftToRight(boolean changedFeed) {
        // At the first feed nothing changes, and the incoming flag is returned as is.
        if (currentFeed != 0) {
            setCurrentFeed(currentFeed - 1);
            changedFeed = true;
        }
        return changedFeed;
    }

    /**
     * A fling from right to left is made it "moves" back in the views.
     * @param changedFeed
     * @return
     */
    protected boolean flingRightToLeft(boolean changedFeed) {
        // At the last feed nothing changes, and the incoming flag is returned as is.
        if (currentFeed + 1 != feedUrls.size()) {
            setCurrentFeed(currentFeed + 1);
            changedFeed = true;
        }
        return changedFeed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
