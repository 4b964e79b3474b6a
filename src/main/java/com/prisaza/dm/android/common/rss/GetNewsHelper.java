package com.prisaza.dm.android.common.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the feed parser by the document's root tag: "feed" is Atom, anything else ("rss",
 * "rdf:RDF") is read as RSS.
 */
public class GetNewsHelper {

	public IGetNews returnTypeOfParser(String rootTag) {
		return new FeedParser("feed".equals(localName(rootTag)));
	}

	/**
	 * "dc:date" gives "date".
	 */
	private static String localName(String tag) {
		return (tag == null) ? "" : tag.substring(tag.indexOf(':') + 1);
	}

	/**
	 * RSS items are "item" elements with a text "link"; Atom items are "entry" elements whose
	 * link is the href of the "alternate" (or first) link. Of several description or date
	 * elements the first one counts.
	 */
	private static class FeedParser implements IGetNews {

		private static final List<String> DESCRIPTION = Arrays.asList("description", "summary", "content", "encoded");
		private static final List<String> DATE = Arrays.asList("pubDate", "date", "updated", "published");

		private final boolean atom;

		FeedParser(boolean atom) {
			this.atom = atom;
		}

		@Override
		public RSSChannel getNews(String url) throws Exception {
			URLConnection connection = new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "");
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		}

		private RSSChannel parse(InputStream in) throws XmlPullParserException, IOException {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			String itemTag = atom ? "entry" : "item";
			RSSChannel channel = new RSSChannel();
			String[] fields = null; // title, link, description, date of the open item
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String name = localName(parser.getName());
				if (event == XmlPullParser.START_TAG) {
					if (name.equals(itemTag)) {
						fields = new String[4];
					} else if (fields != null) {
						if (name.equals("link") && atom) {
							String rel = parser.getAttributeValue(null, "rel");
							if (fields[1] == null || "alternate".equals(rel)) {
								fields[1] = parser.getAttributeValue(null, "href");
							}
						} else {
							int field = name.equals("title") ? 0 : name.equals("link") ? 1
									: DESCRIPTION.contains(name) ? 2 : DATE.contains(name) ? 3 : -1;
							if (field >= 0 && fields[field] == null) {
								fields[field] = readText(parser);
							}
						}
					}
				} else if (event == XmlPullParser.END_TAG && name.equals(itemTag) && fields != null) {
					channel.getItem().add(new RSSItem(fields[0], fields[1], fields[2], fields[3]));
					fields = null;
				}
			}
			return channel;
		}

		/**
		 * All text up to the end of the current element, markup dropped.
		 */
		private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
			int depth = parser.getDepth();
			StringBuilder text = new StringBuilder();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
					&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				}
			}
			return text.toString().trim();
		}
	}
}
