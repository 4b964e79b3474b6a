/* Stand-in for the PListXMLParser of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX-parses a plist XML string with the handler given to setHandler.
 */
public class PListXMLParser {

	private DefaultHandler handler;

	public DefaultHandler getHandler() {
		return handler;
	}

	public void setHandler(DefaultHandler handler) {
		this.handler = handler;
	}

	/** Malformed XML throws IllegalStateException. */
	public void parse(String xml) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			throw new IllegalStateException("plist parse failed: " + e.getMessage(), e);
		}
	}
}
