/*
 * Shows a sponsor page in a WebView loaded from the WEB_URL argument, by GET or by POST when
 * POST_DATA is given. GenericWebViewClient routes links by prefix. An interception URL can start a
 * target activity, and PDFs, YouTube, tel:, mailto: and hdmimap: links each get their own
 * handling. hdmimap: links resolve an exhibitor and ask the hosting activity to show it on the
 * map.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.database.queries.ExhibitorQueries;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.model.Exhibitor;
import com.prisaza.dm.android.venuelib.ui.SponsorBannerView;
import com.prisaza.dm.android.venuelib.utilities.IntentActionHelper;
import com.prisaza.dm.android.venuelib.utilities.UriEnum;

import java.lang.reflect.Method;

public class SponsoringGenericWebViewFragment extends SponsoringBaseFragment {

	/**
	 * Argument keys read from the fragment bundle. TARGET_CLASS holds a fully qualified class
	 * name.
	 */
	public static final String INTERCEPTION_URL = "interception_url";
	public static final String TARGET_CLASS = "target_intent";
	public static final String HIDE_TITLEBAR = "hide_bar";
	public static final String POST_DATA = "post_data";
	private static final String FILE_PROTOCOL = "file";

	protected OnVenueListItemSelectedListener mListener;
	private ViewGroup contentView;
	private String webURL;

	private WebView webView;
	/**
	 * Only the first .pdf link per resume goes to the viewer, because onResume clears this flag
	 * again. openedYoutube is never cleared, so only one YouTube link per instance is passed out.
	 */
	private boolean openedPDF = false;
	private boolean openedYoutube = false;

	private String interceptionUrl;
	private Class<?> targetClass;

	/**
	 * Filled from the exhibitor of an hdmimap: link just before the map request is sent.
	 */
	private long polygonID;
	private Point3F coordinate = new Point3F();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement the listener, or attaching fails here.
			mListener = (OnVenueListItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnVenueListItemSelectedListener.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.content_webmain, container, false);
		initWebView();

		// The interceptor must be read before the first load, so that links from the very first
		// page are already routed.
		getInterceptor(getArguments());
		openUrlConnection();

		return contentView;
	}

	@Override
	public void onResume() {
		// createInstance must come before getInstance, which is also used in onPause.
		CookieSyncManager.createInstance(getActivity());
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
	private void initWebView() {

		SponsorBannerView bannerView = (SponsorBannerView) contentView.findViewById(R.id.sponsor_banner);
		bannerView.setVisibility(View.GONE);

		webView = (WebView) contentView.findViewById(R.id.webview_compontent);
		webView.requestFocus();
		webView.setWebViewClient(new GenericWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setSaveFormData(false);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnKeyListener(backListener);
		turnOffHardwareAccelerated();
	}

	// setLayerType is called by reflection so older API levels still load the class
	private void turnOffHardwareAccelerated() {
		// setLayerType exists only from API 11 on. Older devices skip this step, and any
		// reflection failure is only printed.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method m = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
				m.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The target class is read only when an interception URL is present. An unknown class name
	 * leaves targetClass null, so matching links are not consumed by handleInterceptionUrl.
	 */
	private void getInterceptor(Bundle bundle) {
		Logs.i(TAG, "getInterceptor Called");
		if (bundle.getString(INTERCEPTION_URL) != null) {
			interceptionUrl = bundle.getString(INTERCEPTION_URL);
			if (bundle.getString(TARGET_CLASS) != null) {
				try {
					targetClass = Class.forName(bundle.getString(TARGET_CLASS));
				} catch (ClassNotFoundException e) {
				}
			}
		}
	}

	protected void openUrlConnection() {

		// A URL already held by this instance wins over the argument. A null URL below means
		// nothing is loaded.
		if (TextUtils.isEmpty(webURL)) {
			webURL = getArguments().getString("WEB_URL");
		}

		Logs.v(TAG, "WebUrl:" + webURL);
		if (webURL != null) {

			// When POST_DATA is present it takes precedence, and the page is posted instead of
			// fetched.
			if (getArguments().getString(POST_DATA) != null) {
				openPostUrl(getArguments().getString(POST_DATA));
			} else {
				openURL();
			}
		}
	}

	protected void openURL() {
		Logs.i(TAG, "openURL : " + webURL);
		webView.loadUrl(webURL);
	}

	protected void openPostUrl(final String postData) {
		Logs.i(TAG, "openPostUrl : " + webURL);
		// getBytes() encodes with the platform's default charset.
		webView.postUrl(webURL, postData.getBytes());
	}

	private View.OnKeyListener backListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key is consumed only while the WebView has history. Otherwise back passes on to
			// the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
					&& (webView.canGoBack())) {
				webView.goBack();
				return true;
			}
			return false;
		}
	};

	private class GenericWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView wv, String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Logs.i(TAG, "onReceivedError Called");

			// Errors stay silent only when a target class exists and the failing URL starts with
			// the interception URL. Every other error shows a toast and steps back one page.
			if (!(targetClass != null && failingUrl.startsWith(interceptionUrl))) {
				if (failingUrl.startsWith(FILE_PROTOCOL)) {
					Toast.makeText(getActivity(), R.string.error_network_io_exception, Toast.LENGTH_LONG).show();
				} else {
					// default error message
					Logs.e(getClass().getName(), errorCode + " " + description + " " + failingUrl);
					Toast.makeText(getActivity(), R.string.error_network_io_exception, Toast.LENGTH_LONG).show();
				}

				view.goBack();
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView it should not load the URL itself. Branches that
			// return false let it continue.
			boolean consumedIntent = true;

			// The checks run in order, and the interception prefix is tested before all the
			// others.
			if (interceptionUrl != null && url.startsWith(interceptionUrl)) {
				consumedIntent = handleInterceptionUrl();
			} else if (url.endsWith(".pdf") && !openedPDF) {
				openedPDF = true;
				// For example, a link ending in a.pdf is loaded wrapped in the Google Docs viewer
				// URL, with a.pdf as its url parameter.
				view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + url);
			}

			else if (url.contains("youtube.com") && !openedYoutube) {
				openedYoutube = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

			else if (url.contains("tel:")) {
				Logs.i("tel: ", url);
				try {
					startActivity(IntentActionHelper.makeCall(url));
				} catch (ActivityNotFoundException e) {
					Logs.e(TAG, e.toString());
				}
			}

			else if (url.startsWith("mailto:")) {
				Logs.i("mailto: ", url);
				startActivity(IntentActionHelper.sendMailTo(url));
			}

			else if (url.startsWith("hdmimap:")) {
				Logs.i("hdmimap: ", url);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");

				String str[] = url.split("/");
				Exhibitor ex = null;
				if (str.length > 3) {
					try {
						long geoID = Long.valueOf(str[3]);
						ex = getExhibitorByGeoId(geoID);
					} catch (NumberFormatException e) {
						Logs.e(TAG, e.toString());
					}
				}

				if (ex != null) {
					polygonID = ex.mBoothId;
					// The coordinate starts at the origin. X and y are copied only when the
					// exhibitor has a coordinate, and z is set from its level.
					coordinate = new Point3F(0, 0, 0);
					if (ex.mCoordinate != null) {
						coordinate.setX(ex.mCoordinate.x);
						coordinate.setY(ex.mCoordinate.y);
					}
					coordinate.setZ(ex.mLevel);

					Bundle b = new Bundle();
					b.putInt("MAP_MODE", MapConstants.MAP_MODE_MARKER);
					b.putFloat("COORDINATE_X", coordinate.getX());
					b.putFloat("COORDINATE_Y", coordinate.getY());
					b.putFloat("COORDINATE_Z", coordinate.getZ());
					b.putLong("BOOTH_ID", polygonID);

					mListener.onVenueListItemSelected(UriEnum.MAP, b);

				} else {
					// With no matching exhibitor the link is not consumed.
					consumedIntent = false;
				}
			} else {
				consumedIntent = false;
				view.loadUrl(url);
			}
			return consumedIntent;
		}
	}

	/**
	 * The number taken from the hdmimap: link is used as the booth id for the lookup.
	 */
	private Exhibitor getExhibitorByGeoId(long geoID) {
		ISQLiteDatabase db = ContentAdapter.getDB();
		return ExhibitorQueries.getExhibitorObjectByBoothId(db, geoID);
	}

	private boolean handleInterceptionUrl() {
		boolean consumedIntent = false;
		if (targetClass != null) {
			Intent targetintent = new Intent(getActivity(), targetClass);
			// The target activity receives all of this fragment's arguments as extras.
			targetintent.putExtras(getArguments());
			startActivity(targetintent);
			consumedIntent = true;
		}
		return consumedIntent;
	}

}
