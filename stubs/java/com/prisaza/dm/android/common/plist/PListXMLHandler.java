/* Stand-in for the PListXMLHandler of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist;

import com.prisaza.dm.android.common.plist.model.Array;
import com.prisaza.dm.android.common.plist.model.Dict;
import com.prisaza.dm.android.common.plist.model.PList;
import com.prisaza.dm.android.common.plist.model.PListObject;
import com.prisaza.dm.android.common.plist.model.PListObjectType;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the PList tree of an Apple XML plist. Integers become Integer nodes; string, real, date,
 * data, true and false become String nodes holding their text ("true"/"false" for the booleans)
 * with the matching type.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	/** open dicts/arrays and the key each has in its parent */
	private ArrayList<PListObject> containers = new ArrayList<PListObject>();
	private ArrayList<String> containerKeys = new ArrayList<String>();
	private String key;
	private StringBuilder text = new StringBuilder();

	public PList getPlist() {
		return plist;
	}

	/** The DTD named in the DOCTYPE is never fetched. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		plist = new PList();
		containers.clear();
		containerKeys.clear();
		key = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = tag(localName, qName);
		text.setLength(0);
		if ("dict".equals(name) || "array".equals(name)) {
			containers.add("dict".equals(name) ? new Dict() : new Array());
			containerKeys.add(key);
			key = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = tag(localName, qName);
		if ("key".equals(name)) {
			key = text.toString();
		} else if ("dict".equals(name) || "array".equals(name)) {
			int last = containers.size() - 1;
			PListObject done = containers.remove(last);
			attach(done, containerKeys.remove(last));
		} else if ("integer".equals(name)) {
			com.prisaza.dm.android.common.plist.model.Integer i = new com.prisaza.dm.android.common.plist.model.Integer();
			i.setValue(text.toString());
			attach(i, key);
		} else if ("string".equals(name)) {
			attach(string(text.toString(), PListObjectType.STRING), key);
		} else if ("real".equals(name) || "date".equals(name) || "data".equals(name)) {
			attach(string(text.toString().trim(), PListObjectType.valueOf(name.toUpperCase(Locale.US))), key);
		} else if ("true".equals(name) || "false".equals(name)) {
			attach(string(name, PListObjectType.valueOf(name.toUpperCase(Locale.US))), key);
		}
		text.setLength(0);
	}

	private static String tag(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}

	private static com.prisaza.dm.android.common.plist.model.String string(String value, PListObjectType type) {
		com.prisaza.dm.android.common.plist.model.String s = new com.prisaza.dm.android.common.plist.model.String();
		s.setValue(value);
		s.setType(type);
		return s;
	}

	private void attach(PListObject object, String objectKey) {
		if (containers.isEmpty()) {
			plist.setRootElement(object);
			return;
		}
		PListObject parent = containers.get(containers.size() - 1);
		if (parent instanceof Dict) {
			((Dict) parent).putConfig(objectKey, object);
		} else {
			((Array) parent).add(object);
		}
	}
}
