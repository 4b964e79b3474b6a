/* Stand-in for the Array of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Plist array node: an ordered list of nodes.
 */
public class Array extends PListObject implements Iterable<PListObject> {
	private static final long serialVersionUID = 4224539411745254402L;

	private ArrayList<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super();
		this.setType(PListObjectType.ARRAY);
	}

	public boolean add(PListObject object) {
		return items.add(object);
	}

	public Iterator<PListObject> iterator() {
		return items.iterator();
	}

	public Object[] toArray() {
		return items.toArray();
	}
}
