/*
 * Receives calls from the map page's JavaScript under the name "NativeSupport" and forwards
 * feature selection and unselection to its MapView.
 */
package com.prisaza.dm.android.venuelib.tiledmap;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

	public static final String TAG = "JavaScriptInterface";

	private MapView mapView = null;
	
	public static final String JAVA_SCRIPT_CALLBACK = "NativeSupport";

	public JavaScriptInterface(MapView mapView) {
		this.mapView = mapView;
	}
	
	@JavascriptInterface
	public void featureSelected(String legacyId) {
		mapView.showDetailDialog(legacyId);
	}
	
	@JavascriptInterface
	public void featureUnselected() {
		mapView.hideDetailDialog();
	}

}
