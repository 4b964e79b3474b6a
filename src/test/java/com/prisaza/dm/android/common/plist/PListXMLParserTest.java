/*
 * Parses plist XML strings into the model and reads the values back through Dict's typed getters.
 * The first test covers a dict root holding an array of two dicts, with a nested array and dict
 * and each scalar element type the parser knows; the second covers an array root. Plain JUnit with
 * no Robolectric, since only the parser and the model are used.
 */
package com.prisaza.dm.android.common.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisaza.dm.android.common.plist.model.Array;
import com.prisaza.dm.android.common.plist.model.Dict;
import com.prisaza.dm.android.common.plist.model.PListObject;
import com.prisaza.dm.android.common.plist.model.PListObjectType;

import org.junit.Test;

import java.util.Iterator;

/** Parses a plist with nested dicts and arrays and every scalar type the parser knows. */
public class PListXMLParserTest {

    /**
     * The first entry holds the nested array and dict, an escaped ampersand and an integer padded
     * with spaces; the second holds an empty string, true, real, date and data elements.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><dict>\n"
            + " <key>entries</key><array>\n"
            + "  <dict><key>name</key><string>Hall &amp; Co</string><key>count</key><integer> 42 </integer>\n"
            + "   <key>ids</key><array><string>7</string><string>8</string></array>\n"
            + "   <key>options</key><dict><key>resource_name_de</key><string>info</string></dict>\n"
            + "   <key>bannerRotation</key><false/></dict>\n"
            + "  <dict><key>name</key><string></string><key>flag</key><true/><key>ratio</key><real>1.5</real>\n"
            + "   <key>when</key><date>2026-12-15T10:00:00Z</date><key>blob</key><data>AQID</data></dict>\n"
            + " </array>\n"
            + " <key>version</key><integer>3</integer>\n"
            + "</dict></plist>";

    @Test
    public void parsesNestedDictsArraysAndScalars() {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        parser.parse(XML);
        // The parsed tree is read back through the handler that was given to the parser.
        Dict root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();

        assertEquals(Integer.valueOf(3), root.getConfigurationInteger("version").getValue());
        Iterator<PListObject> it = root.getConfigurationArray("entries").iterator();

        Dict first = (Dict) it.next();
        assertEquals("Hall & Co", first.getConfiguration("name").getValue());
        // The integer text " 42 " has spaces around it and still parses to 42, so the text is
        // trimmed first.
        assertEquals(Integer.valueOf(42), first.getConfigurationInteger("count").getValue());
        Object[] ids = first.getConfigurationArray("ids").toArray();
        assertEquals(2, ids.length);
        // Array items keep their order and are the model's String type, hence the full class name
        // to keep it apart from java.lang.String.
        assertEquals("8", ((com.prisaza.dm.android.common.plist.model.String) ids[1]).getValue());
        Dict options = (Dict) first.getConfigurationObject("options");
        assertEquals("info", options.getConfiguration("resource_name_de").getValue());
        assertEquals("false", first.getConfiguration("bannerRotation").getValue());
        // The empty false element reads as the text "false" and carries its own type, FALSE.
        assertEquals(PListObjectType.FALSE, first.getConfiguration("bannerRotation").getType());

        Dict second = (Dict) it.next();
        assertTrue(!it.hasNext());
        // An empty string element gives "", not null.
        assertEquals("", second.getConfiguration("name").getValue());
        assertEquals("true", second.getConfiguration("flag").getValue());
        // A real element keeps its text as written, typed REAL.
        assertEquals("1.5", second.getConfiguration("ratio").getValue());
        assertEquals(PListObjectType.REAL, second.getConfiguration("ratio").getType());
        // Date and data elements keep their raw text; neither is converted.
        assertEquals("2026-12-15T10:00:00Z", second.getConfiguration("when").getValue());
        assertEquals("AQID", second.getConfiguration("blob").getValue());

        com.prisaza.dm.android.common.plist.model.String fallback = new com.prisaza.dm.android.common.plist.model.String();
        // With the key missing, the fallback object is returned, and a new model String holds "".
        assertEquals("", second.getConfigurationWithDefault("missing", fallback).getValue());
        assertNull(second.getConfiguration("missing"));
        // "ids" exists only in the first entry, so lookups go by the dict they are asked on.
        assertNull(second.getConfigurationArray("ids"));
    }

    @Test
    public void parsesArrayRoot() {
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        // No XML prolog or DOCTYPE is needed for the parser to read the document.
        parser.parse("<plist version=\"1.0\"><array><dict><key>a</key><string>b</string></dict></array></plist>");
        Array root = (Array) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
        assertEquals("b", ((Dict) root.iterator().next()).getConfiguration("a").getValue());
    }
}
