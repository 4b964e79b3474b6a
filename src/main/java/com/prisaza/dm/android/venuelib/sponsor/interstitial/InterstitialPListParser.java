/*
 * Loads a plist of interstitial definitions into a map keyed by name, optionally limited to one
 * locale. parse reads the file through FileService, parses it and calls getChild once per element
 * of the root array. getChild reads the dict's fields and builds the additional id list through
 * generateListOfAdditionalIds and convertObjectToLong. When the file is not found outside the
 * assets, the assets are stored as sponsoring_location and the read is repeated from there.
 */
package com.prisaza.dm.android.venuelib.sponsor.interstitial;

import com.prisaza.dm.android.common.io.FileException;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.plist.PListXMLHandler;
import com.prisaza.dm.android.common.plist.PListXMLParser;
import com.prisaza.dm.android.common.plist.model.Array;
import com.prisaza.dm.android.common.plist.model.Dict;
import com.prisaza.dm.android.common.plist.model.PList;
import com.prisaza.dm.android.common.plist.model.PListObject;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.model.Interstitial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InterstitialPListParser {

	/**
	 * Keys read from each interstitial dict by getChild.
	 */
	public static final String NAME = "name";
	public static final String LANGUAGE = "language";
	public static final String PAGE_TITLE = "pageTitle";
	public static final String ACTION = "action";
	public static final String ACTION_RESOURCE = "actionResource";
	public static final String ADDITIONAL_DETAIL_ID = "additional_detail_ids";
	public static final String DRAWABLE = "drawable";
	public static final String COUNT = "count";
	public static final String TIME_LINE = "timeLine";

	static InterstitialPListParser sharedInstance;

	private InterstitialPListParser() {
	}

	/**
	 * Returns sharedInstance when it is set, otherwise a new parser. The parser keeps no state
	 * between calls.
	 */
	public static InterstitialPListParser getInstance() {
		return sharedInstance != null ? sharedInstance : new InterstitialPListParser();
	}

	/**
	 * With supportLocale, only entries whose language equals locale are kept, under name plus
	 * locale: "welcome" in "de" becomes "welcomede". Without it, every entry is kept under its
	 * bare name. In both cases a later entry with the same key replaces an earlier one.
	 */
	public Map<String, Interstitial> parse(String location, String dataPath, String url, String locale,
			boolean supportLocale) {
		Map<String, Interstitial> interstitials = new HashMap<String, Interstitial>();
		String xml = null;
		try {
			xml = FileService.getInstance().getFileContent(location, dataPath + url);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(xml);
			PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
			Array array = (Array) actualPList.getRootElement();
			Iterator<PListObject> i = array.iterator();
			while (i.hasNext()) {
				try {
					Interstitial interstitial = getChild(i);
					// locale must not be null when supportLocale is set, because it is
					// dereferenced here.
					if (supportLocale && locale.equals(interstitial.language)) {
						interstitials.put(interstitial.name + locale, interstitial);

					} else if (!supportLocale) {
						interstitials.put(interstitial.name, interstitial);
					}
				} catch (IllegalArgumentException ex) {
					Logs.e("", "adding static page:" + ex.getMessage());
				}
			}
		} catch (FileException ex) {
			Logs.e(getClass().getName(), ex.getMessage());
			// Every file failure stores -1 as sponsoring_version. Only the not-found case outside
			// the assets is retried; other errors return what was collected.
			PropertyManager.getInstance().setInt("sponsoring_version", -1);
			if (ex.getErrorCode() == FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION) {
				PropertyManager.getInstance().setString("sponsoring_location", FileService.ASSETS);
				return parse(FileService.ASSETS, dataPath, url, locale, supportLocale);
			}
		}
		return interstitials;
	}

	private Interstitial getChild(Iterator<PListObject> i) {
		// Takes the next element, which must be a dict. count and timeLine are read as integers
		// without a default.
		Dict entry = (Dict) i.next();
		Interstitial interstitial = new Interstitial();
		com.prisaza.dm.android.common.plist.model.String defaultValue = new com.prisaza.dm.android.common.plist.model.String();
		interstitial.name = entry.getConfigurationWithDefault(NAME, defaultValue).getValue();
		interstitial.language = entry.getConfigurationWithDefault(LANGUAGE, defaultValue).getValue();
		interstitial.pageTitle = entry.getConfigurationWithDefault(PAGE_TITLE, defaultValue).getValue();
		interstitial.action = entry.getConfigurationWithDefault(ACTION, defaultValue).getValue();
		interstitial.actionResource = entry.getConfigurationWithDefault(ACTION_RESOURCE, defaultValue).getValue();
		interstitial.drawable = entry.getConfigurationWithDefault(DRAWABLE, defaultValue).getValue();
		interstitial.count = entry.getConfigurationInteger(COUNT).getValue();
		interstitial.timeLine = entry.getConfigurationInteger(TIME_LINE).getValue();
		interstitial.additionalDetailIds = generateListOfAdditionalIds(entry);

		return interstitial;
	}

	/**
	 * A missing array gives an empty list, never null. Otherwise the ids keep array order, so
	 * ["12", "x"] becomes [12, -1].
	 */
	private List<Long> generateListOfAdditionalIds(Dict entry) {
		Array configurationArray = entry.getConfigurationArray(ADDITIONAL_DETAIL_ID);
		List<Long> ids = null;
		if (configurationArray == null) {
			ids = new ArrayList<Long>();
		} else {
			ids = new ArrayList<Long>();
			Object[] idsObjectArray = configurationArray.toArray();
			for (Object idObject : idsObjectArray) {
				ids.add(this.convertObjectToLong(idObject));
			}
		}

		return ids;

	}

	private Long convertObjectToLong(Object value) {
		// -1 stands for a missing or unparsable id
		Long id = null;
		if (value == null) {
			id = new Long(-1);
		} else {
			// Non-string elements fail the cast and malformed numbers fail Long.valueOf. Both are
			// caught, so id stays null and becomes -1 below. For example, "007" parses to 7, while
			// " 5" with a leading space gives -1.
			try {
				com.prisaza.dm.android.common.plist.model.String v = 
						(com.prisaza.dm.android.common.plist.model.String) value;
				id = Long.valueOf(v.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (id == null) {
				id = new Long(-1);
			}
		}
		
		return id;
	}

}
