package com.prisaza.dm.android.venuelib.tiledmap;

public class JavaScriptInterface {

	public static final String TAG = "JavaScriptInterface";

	private MapView mapView = null;
	
	public static final String JAVA_SCRIPT_CALLBACK = "NativeSupport";

	public JavaScriptInterface(MapView mapView) {
		this.mapView = mapView;
	}
	
	public void featureSelected(String legacyId) {
		mapView.showDetailDialog(legacyId);
	}
	
	public void featureUnselected() {
		mapView.hideDetailDialog();
	}

}
