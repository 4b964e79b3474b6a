/*
 * Writes each feed to a temporary file and reads it through GetNewsHelper, which picks a parser by
 * the root tag name and loads the feed from the file URL. Both an RSS 2.0 and an Atom feed are
 * turned into RSSItem objects in document order, and one item is sent through a Parcel to check it
 * comes back intact.
 */
package com.prisaza.dm.android.common.rss;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.prisaza.dm.android.common.application.CommonApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** RSS 2.0 and Atom feeds, read from file URLs, parser chosen by root tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApp.class)
public class GetNewsHelperTest {

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesRss() throws Exception {
        List<RSSItem> items = parse("rss", "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel><title>Fair</title><link>http://fair/</link>"
                + "<item><title>Opening</title><link>http://fair/1</link><description><![CDATA[<b>Hall</b> 1]]></description>"
                + "<pubDate>Mon, 14 Dec 2026 09:00:00 GMT</pubDate></item>"
                + "<item><title>Second</title><link>http://fair/2</link><dc:date>2026-12-15</dc:date></item>"
                + "</channel></rss>");
        assertEquals(2, items.size());
        RSSItem first = items.get(0);
        // The CDATA description keeps its HTML markup, and the pubDate text is passed on
        // unchanged.
        assertEquals("Opening|http://fair/1|<b>Hall</b> 1|Mon, 14 Dec 2026 09:00:00 GMT",
                first.getTitle() + "|" + first.getLink() + "|" + first.getDescription() + "|" + first.getDate());
        // The second item has no pubDate, so its date comes from dc:date.
        assertEquals("2026-12-15", items.get(1).getDate());

        Parcel parcel = Parcel.obtain();
        first.writeToParcel(parcel, 0);
        // The position goes back to 0 after writing, otherwise reading would start at the end of
        // the parcel data.
        parcel.setDataPosition(0);
        assertEquals("http://fair/1", RSSItem.CREATOR.createFromParcel(parcel).getLink());
    }

    @Test
    public void parsesAtom() throws Exception {
        List<RSSItem> items = parse("feed", "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>Fair</title><link href=\"http://fair/\"/>"
                + "<entry><title>News</title><link rel=\"edit\" href=\"http://fair/edit\"/>"
                + "<link rel=\"alternate\" href=\"http://fair/n\"/><author><name>Press</name></author>"
                + "<updated>2026-12-15T10:00:00Z</updated><summary>Short</summary><content type=\"html\">Long</content></entry>"
                + "</feed>");
        assertEquals(1, items.size());
        RSSItem item = items.get(0);
        // Of the two links the one with rel alternate is taken, the summary becomes the
        // description rather than the content, and updated becomes the date.
        assertEquals("News|http://fair/n|Short|2026-12-15T10:00:00Z",
                item.getTitle() + "|" + item.getLink() + "|" + item.getDescription() + "|" + item.getDate());
    }

    private List<RSSItem> parse(String rootTag, String xml) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The file URI string stands in for a web address, so the parser loads the feed the same
        // way it would from a URL.
        return new GetNewsHelper().returnTypeOfParser(rootTag).getNews(file.toURI().toString()).getItem();
    }
}
