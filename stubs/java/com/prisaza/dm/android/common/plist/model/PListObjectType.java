/* Stand-in for the PListObjectType of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist.model;

/**
 * Node type tag of a plist node.
 */
public enum PListObjectType {
	ARRAY, DICT, STRING, INTEGER, REAL, TRUE, FALSE, DATE, DATA
}
