/*
 * Holds the items of one parsed feed; getItem returns the list itself, which callers fill.
 */
package com.prisaza.dm.android.common.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed feed.
 */
public class RSSChannel {

	private List<RSSItem> item = new ArrayList<RSSItem>();

	public List<RSSItem> getItem() {
		return item;
	}
}
