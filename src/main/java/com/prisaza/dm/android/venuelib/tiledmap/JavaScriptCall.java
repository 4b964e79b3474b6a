/*
 * Runs commands in a WebView's map page by loading "javascript:" URLs, each load posted to the
 * thread whose Looper created this object.
 */
package com.prisaza.dm.android.venuelib.tiledmap;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

public class JavaScriptCall {

	public static final String TAG = "JavaScriptCall";

	private WebView webView = null;
	private Handler handler = null;

	private static final String SELECT_FEATURE_FROM_NATIVE = "javascript:selectFeatureFromNative('^1',^2)";
	private static final String REMOVE_MARKER = "javascript:removeMarker()";

	public JavaScriptCall(WebView webJavaScript) {
		webView = webJavaScript;
		// Needs a Looper on the constructing thread; every load is posted there.
		handler = new Handler();
	}

	public void selectFeatureFromNative(String featureLegacyID, boolean centerMap) {
		// expandTemplate fills ^1 and ^2: ID "B7" with centerMap true yields
		// "javascript:selectFeatureFromNative('B7',true)".
		CharSequence in = TextUtils.expandTemplate(SELECT_FEATURE_FROM_NATIVE, featureLegacyID, String.valueOf(centerMap));
		loadJavaScript(in.toString());
	}

	public void removeMarker() {
		loadJavaScript(REMOVE_MARKER);
	}

	private void loadJavaScript(final String in) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(in);
			}
		});
	}

}
