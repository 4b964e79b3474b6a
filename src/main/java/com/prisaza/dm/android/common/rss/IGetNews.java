package com.prisaza.dm.android.common.rss;

/**
 * Loads and parses one feed format.
 */
public interface IGetNews {

	RSSChannel getNews(String url) throws Exception;
}
