/* Stand-in for the PList of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist.model;

/**
 * A parsed plist document; its root is a Dict or an Array.
 */
public class PList {

	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
