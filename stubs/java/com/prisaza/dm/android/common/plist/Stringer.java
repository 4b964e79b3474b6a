/* Stand-in for the Stringer of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist;

/**
 * Holds the StringBuilder of a plist string node.
 */
public class Stringer {

	private StringBuilder builder = new StringBuilder();

	public StringBuilder getBuilder() {
		return builder;
	}

	/** Replaces the builder by an empty one and returns it. */
	public StringBuilder newBuilder() {
		builder = new StringBuilder();
		return builder;
	}
}
