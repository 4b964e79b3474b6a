/*
 * Shows web content inside the venue app and routes special links to native screens or other apps.
 * onCreateView builds and configures the WebView, reads the interception settings and banner flag
 * from the arguments, then either loads the URL, POST body or inline HTML from the arguments or
 * restores a saved WebView state. GenericWebViewClient decides for each navigation whether to hand
 * it to a target activity, wrap a PDF in an external viewer, open a call, mail, video, home or map
 * screen, or load it in this WebView. The openedPDF flag is shared between openURL, the client and
 * the lifecycle methods, and tempBundle carries WebView state from onStop to the next
 * onCreateView.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.lang.reflect.Method;

public class GenericWebViewFragment extends BaseContentFragment {
    /**
     * Argument key holding a fully qualified class name; getInterceptor resolves it with
     * Class.forName, and the activity is started when a link matches the interception prefix.
     */
    public static final String TARGET_CLASS = "target_intent";
    /**
     * Argument key for a URL prefix; any navigation starting with it goes to handleInterceptionUrl
     * before other link handling.
     */
    public static final String INTERCEPTION_URL = "interception_url";
    /**
     * Read by checkBannerStatus either as the string "true"/"false" or as a boolean.
     */
    public static final String HIDE_BANNER = "hide_banner";
    public static final String POST_DATA = "post_data";
    /**
     * @deprecated Not read by this fragment.
     */
    @Deprecated
    public static final String HIDE_TITLEBAR = "hide_bar";
    public static final String DISABLE_JAVA_SCRIPT = "enable_java_script";
    /**
     * Argument key for an HTML string, loaded with loadDataWithBaseURL after any URL load.
     */
    public static final String EXTRA_LOAD_DATA = "EXTRA_LOADDATA";

    /** internal use */
    private static final String FILE_PROTOCOL = "file";

    protected ViewGroup contentView;
    protected WebView webView;
    /**
     * Taken from the "WEB_URL" argument in openUrlConnection when still empty.
     */
    protected String webURL;
    protected String loadData;
    protected Class<?> targetClass;
    protected String interceptionUrl;
    /**
     * True while a PDF is shown through the viewer URL; the next ".pdf" link resets it and loads
     * that link directly. onResume and a fresh onCreateView also reset it.
     */
    protected boolean openedPDF = false;
    /**
     * Last bundle passed to onSaveInstanceState, including the call from onStop, used to restore
     * the WebView when the view is rebuilt without a saved instance state.
     */
    protected Bundle tempBundle;
    private LinearLayout progressBar;

    /**
     * Marker position for the map screen, filled from an exhibitor when an "hdmimap:" link is
     * handled.
     */
    protected Point3F coordinate = new Point3F();
    protected long polygonID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the WebView must exist before interception settings, banner handling and
        // the first load, and an initial load is replaced by a restored state when one exists.
        Logs.d(TAG, "onCreateView");
        this.contentView = (ViewGroup) inflater.inflate(R.layout.content_webmain, container, false);
        progressBar = (LinearLayout) contentView.findViewById(R.id.content_list_loading);

        //Keyboard fix.
        EditText dummy = new EditText(getActivity().getApplicationContext());
        // GONE so the extra editor takes no space in the layout.
        dummy.setVisibility(View.GONE);
        contentView.addView(dummy, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        initWebView();
        getInterceptor(this.getArguments());
        checkBannerStatus();
        // webURL is only filled inside openUrlConnection, so on a fresh view this is true and the
        // arguments are loaded.
        if (TextUtils.isEmpty(webURL)) {
            openUrlConnection();
        }
        // A state from the system wins over tempBundle; restoreState replaces the page loaded just
        // above with the saved history.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);

            return this.contentView;
        }
        if (tempBundle != null) {
            webView.restoreState(tempBundle);

            return this.contentView;
        }
        openedPDF = false;

        return this.contentView;
    }

    /**
     * Returns true only when the banner was actually hidden; any exception, such as missing
     * arguments or a missing banner view, is swallowed and leaves the result false.
     */
    protected boolean checkBannerStatus() {
        boolean isHide = false;
        try {
            String hide = this.getArguments().getString(HIDE_BANNER);
            boolean hideBanner;
            if (hide == null) {
                hideBanner = this.getArguments().getBoolean(HIDE_BANNER);
            } else {
                // Boolean.valueOf ignores case, so "TRUE" hides the banner and any other text,
                // e.g. "yes", does not.
                hideBanner = Boolean.valueOf(hide);
            }

            if (hideBanner) {
                final SponsorBannerView banner = (SponsorBannerView) contentView.findViewById(R.id.sponsor_banner);
                banner.setHide(true);
                banner.setVisibility(View.GONE);
                isHide = true;
            }
        } catch (Exception e) {}

        return isHide;
    }

    @Override
    public void onResume() {
        // createInstance must run before getInstance, which onPause also depends on, so this runs
        // on every resume.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().startSync();
        openedPDF = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // Must run after contentView is inflated. JavaScript, DOM storage, file access and cookies
        // are enabled, form data is not saved, zoom controls are on and scroll bars are hidden.
        webView = (WebView) contentView.findViewById(R.id.webview_compontent);
        webView.requestFocus();
        webView.setWebViewClient(getWebviewClient());

        // Warning: Enabling file access can allow untrusted content to launch cross-site scripting attacks either on
        // file: URLs or on content: URLs, allowing malicious code to read data from another file://.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // See comment above
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginsEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        CookieManager.getInstance().setAcceptCookie(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Back key is routed to backListener so it walks the WebView history first.
        webView.setOnKeyListener(backListener);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // Requesting focus on touch lets text fields in the page receive keyboard
                        // input; returning false keeps the WebView's own touch handling.
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        turnOffHardwareAccelerated();

    }

    /**
     * Subclasses can return their own client to change link handling.
     */
    protected WebViewClient getWebviewClient() {
        return new GenericWebViewClient();
    }

    /**
     * Calls setLayerType(int, Paint) by reflection with LAYER_TYPE_SOFTWARE and a null Paint, only
     * from Honeycomb on; any failure is printed and the default layer type is kept.
     */
    protected void turnOffHardwareAccelerated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                @SuppressWarnings("rawtypes")
                Class[] layoutParametersTypeA = new Class[2];
                layoutParametersTypeA[0] = Integer.TYPE;
                layoutParametersTypeA[1] = Paint.class;
                Method setLayerTypeMethod = webView.getClass().getMethod("setLayerType", layoutParametersTypeA);
                Object[] layoutParametersA = new Object[2];
                layoutParametersA[0] = View.LAYER_TYPE_SOFTWARE;
                layoutParametersA[1] = null;
                setLayerTypeMethod.invoke(webView, layoutParametersA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected View.OnKeyListener backListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes back only on key-up and only when history exists; otherwise false leaves
            // back to the host, which can close the screen.
            boolean ret = false;
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (webView.canGoBack())) {
                webView.goBack();
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Keeps the loading indicator in step with page loads and applies the fragment's link routing
     * to each navigation.
     */
    protected class GenericWebViewClient extends WebViewClient {
        /**
         * Notify the host application that a page has finished loading. This method is called only for main frame. When
         * onPageFinished() is called, the rendering picture may not be updated yet.
         * @param view The WebView that displays the page.
         * @param url The URL that was loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Notify the host application that a page has started loading. This method is called once for each main frame
         * load so a page with iframes or framesets will call onPageStarted one time for the main frame. This also means
         * that onPageStarted will not be called when the contents of an embedded frame changes, i.e. clicking a link
         * whose target is an iframe.
         * @param view The WebView that displays the page.
         * @param url The URL to be loaded.
         * @param favicon The favicon for this page if it already exists in the database.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so pages with certificate problems are not shown.
            handler.cancel();
        }

        /**
         * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is
         * unavailable). The errorCode parameter corresponds to one of the ERROR_* constants.
         * @param view	The WebView that is initiating the callback.
         * @param errorCode	The error code corresponding to an ERROR_* value.
         * @param description	A String describing the error.
         * @param failingUrl	The url that failed to load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            Logs.i(TAG, "onReceivedError Called");
            // targetClass is only set when interceptionUrl is set, so startsWith never sees a null
            // prefix here. Errors on intercepted URLs with a target are ignored; all others show a
            // toast, are logged and step back in history.
            if (targetClass == null || !failingUrl.startsWith(interceptionUrl)) {
                if (failingUrl.startsWith(FILE_PROTOCOL)) {
                    Toast.makeText(mContext, R.string.error_network_io_exception, Toast.LENGTH_LONG).show();
                }
                Logs.e(this.getClass().getName(), errorCode + " " + description + " " + failingUrl);
                if (!failingUrl.startsWith(FILE_PROTOCOL)) {
                    Toast.makeText(mContext, R.string.error_network_io_exception, Toast.LENGTH_LONG).show();
                }
                view.goBack();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result = false;
            // Interception comes first; if no target class is set, false is returned early and the
            // WebView loads the URL itself.
            if (interceptionUrl != null && url.startsWith(interceptionUrl)) {
                result = handleInterceptionUrl();
                return result;
            } else if (url.endsWith(".pdf") && !openedPDF) {
                /* Google Docs PDF Viewer */
                openedPDF = true;
                view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
                result = true;
            } else if (url.endsWith(".pdf") && openedPDF) {
                openedPDF = false;
                result = false;
            } else {
                if (url.contains("youtube.com/watch")) {
                    // Video links open in an external app and this screen closes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                    result = true;
                } else if (url.contains("tel:")) {
                    Logs.i("tel: ", url);
                    try {
                        startActivity(IntentActionHelper.makeCall(url));
                    } catch (ActivityNotFoundException e) {
                        Logs.e(GenericWebViewFragment.this.TAG, e.toString());
                    }
                    result = true;
                } else if (url.startsWith("mailto:")) {
                    Logs.i("mailto: ", url);
                    try {
                        Uri uri = Uri.parse(url);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(uri);
                        startActivity(Intent.createChooser(sendIntent, "Email..."));
                    } catch(Exception e) {
                        Logs.w(this, "Error. Maybe no EmailClient installed? " + e);
                    }
                    result = true;
                } else if (url.endsWith("://startscreen") || url.startsWith(getString(R.string.webview_intersectionprotocol) + "://startscreen")) {
                    Logs.i("venueapp://startscreen: ", url);
                    GenericWebViewFragment.this.finish();
                    mListener.onVenueListItemSelected(UriEnum.HOME, new Bundle());
                    result = true;
                } else if (url.startsWith("hdmimap:")) {
                    Logs.i("hdmimap: ", url);
                    // simple exampleIntent
                    final Intent exampleIntent = new Intent(Intent.ACTION_SEND);
                    exampleIntent.setType("text/plain");
                    // error-prone
                    String[] splits = url.split("/");
                    long geoID;
                    try {
                        geoID = Long.valueOf(splits[3]);
                    } catch (RuntimeException e) {
                        return false;
                    }
                    Exhibitor exhibitor = getExhibitorByGeoId(geoID);
                    if (exhibitor != null) {
                        polygonID = exhibitor.mBoothId;
                        // Without a stored coordinate, X and Y stay 0; Z always takes the
                        // exhibitor level.
                        coordinate = new Point3F(0, 0, 0);
                        if (exhibitor.mCoordinate != null) {
                            coordinate.setX(exhibitor.mCoordinate.x);
                            coordinate.setY(exhibitor.mCoordinate.y);
                        }
                        coordinate.setZ((float) exhibitor.mLevel);

                        // Keys are read by the map screen to place a marker on the exhibitor's
                        // booth.
                        Bundle bundle = new Bundle();
                        bundle.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
                        bundle.putFloat("COORDINATE_X", coordinate.getX());
                        bundle.putFloat("COORDINATE_Y", coordinate.getY());
                        bundle.putFloat("COORDINATE_Z", coordinate.getZ());
                        bundle.putLong("BOOTH_ID", polygonID);


                        mListener.onVenueListItemSelected(UriEnum.MAP, bundle);
                        result = true;
                    } else {
                        // Unknown exhibitor: false is returned directly, skipping the fallback
                        // load.
                        return false;
                    }
                }

            }
            if (!result) {
                // Any link not handled above is loaded in this WebView, except a file: link
                // reached from an http or https page, which is refused and consumed.
                if (isSchemeOf(url, FILE_PROTOCOL) && (isSchemeOf(view.getUrl(), "http") || isSchemeOf(view.getUrl(), "https"))) {
                    Logs.w(GenericWebViewFragment.this.TAG, "Blocked file navigation from web page: " + url);
                    return true;
                }
                view.loadUrl(url);
                result = true;
            }

            return result;

        }

    }

    private static boolean isSchemeOf(String url, String scheme) {
        if (url == null) {
            return false;
        }
        String actual = Uri.parse(url).getScheme();
        return actual != null && actual.equalsIgnoreCase(scheme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // WebView history goes into the same bundle the system keeps, and tempBundle keeps a
            // reference for onCreateView.
            webView.saveState(outState);
        }
        tempBundle = outState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Snapshots WebView state into tempBundle so returning from the back stack restores the
        // page.
        Bundle outState = new Bundle();
        onSaveInstanceState(outState);
    }

    protected void getInterceptor(Bundle extras) {
        Logs.i(TAG, "getInterceptor Called");
        // A target class is only resolved when an interception prefix exists; an unknown class
        // name leaves targetClass null, so matching links fall back to plain loading.
        if (extras.getString(INTERCEPTION_URL) != null) {
            interceptionUrl = extras.getString(INTERCEPTION_URL);
            if (extras.getString(TARGET_CLASS) != null) {
                try {
                    this.targetClass = Class.forName(extras.getString(TARGET_CLASS));
                } catch (ClassNotFoundException e1) {}
            }
        }
    }

    // Sets up the web page from the arguments
    protected void openUrlConnection() {
        // Values already set, for example by a subclass, are kept; only empty ones come from the
        // arguments.
        if (TextUtils.isEmpty(webURL)) {
            webURL = this.getArguments().getString("WEB_URL");
        }
        if (TextUtils.isEmpty(loadData)) {
            loadData = this.getArguments().getString(EXTRA_LOAD_DATA);
        }
        Logs.v(TAG, "WebUrl:" + webURL);
        if (webURL != null) {
            // A POST_DATA argument sends a POST to webURL instead of a GET.
            if (this.getArguments().getString(POST_DATA) != null) {
                openPostUrl(this.getArguments().getString(POST_DATA));
            } else {
                openURL();
            }
        }
        // Loaded after any URL, so when both are given the inline HTML replaces the page.
        if (loadData != null) {
            webView.loadDataWithBaseURL(null, loadData, "text/html", "utf-8", null);
        }
    }

    protected void openURL() {
        Logs.i(TAG, "openURL : " + webURL);
        // A ".pdf" URL is wrapped in the viewer URL and openedPDF is set so the client treats the
        // next PDF link differently.
        if (webURL.endsWith(".pdf") && !openedPDF) {
            openedPDF = true;
            final String googleDocPath = "https://docs.google.com/gview?embedded=true&url=";
            final String url = googleDocPath + webURL;
            webView.loadUrl(url);
        } else {
            webView.loadUrl(webURL);
        }
    }

    protected void openPostUrl(String postData) {
        Logs.i(TAG, "openPostUrl : " + webURL);
        // getBytes() encodes with the platform default charset.
        webView.postUrl(webURL, postData.getBytes());
    }

    /**
     * Looks up the exhibitor whose booth has the given geo id.
     */
    protected Exhibitor getExhibitorByGeoId(long id) {
        // The geo id from the link is passed unchanged to the booth-id query.
        ISQLiteDatabase db = ContentAdapter.getDB();
        return ExhibitorQueries.getExhibitorObjectByBoothId(db, id);
    }

    protected boolean handleInterceptionUrl() {
        boolean result;
        // Starts the target activity with all of this fragment's arguments and closes this screen;
        // without a target, false lets the WebView load the link.
        if (targetClass != null) {
            Intent targetIntent = new Intent(mContext, targetClass);
            targetIntent.putExtras(this.getArguments());
            this.startActivity(targetIntent);
            finish();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public String setTitleText() {
        // The "activityTitle" argument passes through VenueApp.str; when that gives null the
        // default web header string is used.
        final String title = VenueApp.str(this.getArguments().getString("activityTitle"));

        return title != null ? title : getString(R.string.content_webview_header_text);
    }
}
