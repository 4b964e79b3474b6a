/*
 * WebView that shows a tiled map page and links it both ways with native code. JavaScriptCall
 * sends commands into the page, and JavaScriptInterface, registered as "NativeSupport", passes
 * page selections back to the MapClickCallbacks consumer. startMap remembers a feature; after each
 * page finish that feature is reported and selected. Links to the current page's host load inside
 * the view; other links open through an ACTION_VIEW intent.
 */
package com.prisaza.dm.android.venuelib.tiledmap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MapView extends WebView {

	public static final String TAG = "MapView";
	public JavaScriptCall javaScriptCall;
	public JavaScriptInterface javaScriptInterface;
	public Context context;
	protected MapClickCallbacks tiledMapClickCallbacks;
	private String featureLegacyId;

	public MapView(Context context) {
		super(context);
		this.context = context;
		intializeView();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		intializeView();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		intializeView();
	}

	/**
	 * The ID is stored before loading so onPageFinished can select it; null means nothing is
	 * preselected.
	 */
	public void startMap(String mapUrl, String featureLegacyId) {
		this.featureLegacyId = featureLegacyId;
		this.loadUrl(mapUrl);
	}
	
	public void selectFeatureFromNative(String featureLegacyID, boolean centerMap) {
		javaScriptCall.selectFeatureFromNative(featureLegacyID, centerMap);
	}

	/**
	 * JavaScript must be enabled for both the page script and the "NativeSupport" bridge to work.
	 */
	private void intializeView() {
		javaScriptCall = new JavaScriptCall(this);
		javaScriptInterface = new JavaScriptInterface(this);

		setWebViewClient(new GenericWebViewClient());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setLightTouchEnabled(true);
		getSettings().setSupportZoom(true);

		addJavascriptInterface(javaScriptInterface,
				JavaScriptInterface.JAVA_SCRIPT_CALLBACK);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/*
			 * Nudge the scroll position by one pixel and back to force the
			 * scrollbars to show.
			 */
			int temp_ScrollY = getScrollY();
			scrollTo(getScrollX(), getScrollY() + 1);
			scrollTo(getScrollX(), temp_ScrollY);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True on Honeycomb (API 11) and later.
	 */
	public boolean showZoomControl() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}
		return false;
	}

	public void setTiledMapClickCallbacks(MapClickCallbacks tiledMapClickCallbacks) {
		this. tiledMapClickCallbacks = tiledMapClickCallbacks;
	}
	
	/**
	 * Runs on every page finish, not only the first, and selects without centering the map.
	 */
	private void handleMapMode() {
		if (featureLegacyId != null) {
			showDetailDialog(featureLegacyId);
			selectFeatureFromNative(featureLegacyId,
					false);
		}
	}

	/**
	 * setTiledMapClickCallbacks must have been called first; both the page and handleMapMode reach
	 * this method.
	 */
	public void showDetailDialog(String legacyId) {
		Bundle arguments = new Bundle();
		arguments.putString(MapClickCallbacks.SELECTED_POI_LEGACY_ID, legacyId);
		tiledMapClickCallbacks.onPoiClicked(arguments);
	}

	/**
	 * Clears the marker in the page before telling the consumer.
	 */
	public void hideDetailDialog() {
		javaScriptCall.removeMarker();
		tiledMapClickCallbacks.onUnselect();
	}

	private class GenericWebViewClient extends WebViewClient {
		/**
		 * Returns to the previous page when a load fails.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Go back in webView
			view.goBack();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String currentUrl = view.getUrl();
			if (currentUrl != null && TextUtils.equals(Uri.parse(url).getHost(),
					Uri.parse(currentUrl).getHost())) {
				return false;
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			MapView.this.context.startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			handleMapMode();
		}
	}

}
