/*
 * Keeps an ordered list of DOM implementations filled through add, exposing its size and lookup by
 * index.
 */
package org.apache.xerces.dom3.bootstrap;

import java.util.Vector;

import org.apache.xerces.dom3.DOMImplementationList;
import org.w3c.dom.DOMImplementation;

public class DOMImplementationListImpl implements DOMImplementationList {

	private Vector sources = new Vector();

	protected void add(DOMImplementation i) {
		sources.add(i);
	}

	public int getLength() {
		return sources.size();
	}

	public DOMImplementation item(int i) {
		DOMImplementation source = null;
		try {
			// An index below zero or at or past the length yields null instead of an exception.
			source = (DOMImplementation) sources.elementAt(i);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return source;
	}

}
