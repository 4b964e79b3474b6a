/*
 * Loads a plist file of sponsor banners and turns each dict in its root array into a Banner,
 * keeping only entries that match the given locale. parse reads the file through FileService,
 * hands the text to the plist parser, then walks the root array and calls getChild once per
 * element, and getChild takes that element from the shared iterator. When the file is not found
 * outside the assets, the stored sponsoring location is switched to the assets and the read is
 * repeated from there, so later reads of that preference also go to the assets.
 */
package com.prisaza.dm.android.venuelib.sponsor;

import android.text.TextUtils;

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
import com.prisaza.dm.android.venuelib.model.Banner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerPListParser {

	@SuppressWarnings("unused")
	private static final String TAG = "BannerPListParser";

	/**
	 * Created by getInstance on its first call and returned on every later call.
	 */
	static BannerPListParser sharedInstance;

	/**
	 * Keys looked up in each banner dict by getChild.
	 */
	public static final String NAME = "name";
	public static final String LANGUAGE = "language";
	public static final String PAGE_TITLE = "pageTitle";
	public static final String ACTION = "action";
	public static final String LINKED_RESOURCE = "linkedResource";
	public static final String SPLASH_SCREEN = "splash";
	public static final String BANNER = "banner";
	public static final String BANNER_MENU = "banner_menu";
	public static final String ORIENTATION = "orientation";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String PATH = "path";
	public static final String EXKLUSIVE = "exklusive";

	public static final String BANNER_ROTATION = "bannerRotation";
	public static final String BANNER_LOCATION = "bannerLocation";
	public static final String DEVICE = "device";

	public static BannerPListParser getInstance() {
		if (sharedInstance == null) {
			sharedInstance =  new BannerPListParser();
		}
		return sharedInstance;
	}

	/**
	 * dataPath and url are joined with no separator to form the path inside location. Any
	 * FileException other than the not-found case outside the assets is logged, and the list built
	 * so far is returned.
	 */
	public List<Banner> parse(String location, String dataPath, String url, String locale) {
		List<Banner> banners = new ArrayList<Banner>();
		String xml = null;
		try {
			xml = FileService.getInstance().getFileContent(location, dataPath + url);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(xml);
			PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
			// The root must be an array, and getChild casts each of its elements to a dict.
			Array array = (Array) actualPList.getRootElement();
			Iterator<PListObject> i = array.iterator();
			while (i.hasNext()) {
				try {
					Banner banner = getChild(i);
					// An entry is kept when its language is empty, equals locale, or is "xx". For
					// locale "de", entries "de", "" and "xx" are kept and "en" is dropped. locale
					// is only dereferenced for entries with a non-empty language.
					if (TextUtils.isEmpty(banner.language) || locale.equals(banner.language) || "xx".equals(banner.language)) {
						banners.add(banner);
					}
				} catch (IllegalArgumentException ex) {
					Logs.e("BannerPListParser", "adding static page:" + ex.getMessage());
				}
			}
		} catch (FileException ex) {
			Logs.e(getClass().getName(), ex.getMessage());
			PropertyManager.getInstance().setInt("sponsoring_version", -1);
			// Only this error code falls back. The assets location is saved so that
			// SearchWordSponsoringService.getInstance also reads from there when it first builds
			// its instance, and the recursive result replaces this call's list.
			if (ex.getErrorCode() == FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION) {
				PropertyManager.getInstance().setString("sponsoring_location", FileService.ASSETS);
				return parse(FileService.ASSETS, dataPath, url, locale);
			}
		}
		return banners;
	}

	/**
	 * Advances the iterator by one and maps the dict's keys onto a new Banner. Absent string keys
	 * fall back to the same plist String object, while width and height are read without a
	 * default.
	 */
	private Banner getChild(Iterator<PListObject> i) {
		Dict entry = (Dict) i.next();
		Banner banner = new Banner();
		com.prisaza.dm.android.common.plist.model.String defaultValue = new com.prisaza.dm.android.common.plist.model.String();
		banner.name = entry.getConfigurationWithDefault(NAME, defaultValue).getValue();
		banner.language = entry.getConfigurationWithDefault(LANGUAGE, defaultValue).getValue();
		banner.pageTitle = entry.getConfigurationWithDefault(PAGE_TITLE, defaultValue).getValue();
		banner.action = entry.getConfigurationWithDefault(ACTION, defaultValue).getValue();
		banner.linkedResource = entry.getConfigurationWithDefault(LINKED_RESOURCE, defaultValue).getValue();
		banner.splash = entry.getConfigurationWithDefault(SPLASH_SCREEN, defaultValue).getValue();
		banner.banner = entry.getConfigurationWithDefault(BANNER, defaultValue).getValue();
		banner.bannerMenu = entry.getConfigurationWithDefault(BANNER_MENU, defaultValue).getValue();
		banner.width = entry.getConfigurationInteger(WIDTH).getValue();
		banner.height = entry.getConfigurationInteger(HEIGHT).getValue();
		banner.path = entry.getConfigurationWithDefault(PATH, defaultValue).getValue();
		banner.exklusive=entry.getConfigurationWithDefault(EXKLUSIVE, defaultValue).getValue();
		
		// Only the exact string "false" turns rotation off. "FALSE", a missing key or any other
		// value leaves bannerRotation as Banner sets it.
		String bannerRotation = entry.getConfigurationWithDefault(BANNER_ROTATION, defaultValue).getValue();
		if ("false".equals(bannerRotation)) {
			banner.bannerRotation = false;
		}

		return banner;
	}
}
