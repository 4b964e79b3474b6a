/*
 * Reads a property-list file of sponsor entries and turns each dictionary in its root array into a
 * TempSponsorItem carrying icon, action type, text, path, fragment path and title. The file text
 * comes from FileService at the given location, passes through the plist parser, and each entry
 * becomes one item in array order. On a file error the stored sponsoring version is set to -1;
 * when the file was not found outside the assets, the sponsoring location is switched to the
 * assets and the bundled copy is parsed instead. One shared instance is handed out by getInstance.
 */
package com.prisaza.dm.android.venuelib.sponsor;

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
import com.prisaza.dm.android.venuelib.utilities.TempSponsorItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppInAppItemsPListParser {
	private static final String ICON = "icon";
	private static final String PATH = "path";
	private static final String ACTION_TYPE = "actionType";
	private static final String FRAGMENT_PATH = "fragment_path";
	private static final String TEXT = "text";
	public static final String TITLE = "title";
	private static final String TAG = "AppInAppItemsPListParser";
	private static AppInAppItemsPListParser sharedInstance;

	/**
	 * Creates the shared instance on first use; the null check and creation take no lock.
	 */
	public static AppInAppItemsPListParser getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new AppInAppItemsPListParser();
		}
		return sharedInstance;
	}

	public List<TempSponsorItem> parse(String location, String dataPath,
			String url) {
		List<TempSponsorItem> list = new ArrayList<TempSponsorItem>();
		try {
			// The file name is dataPath and url joined directly, with no separator added between
			// them.
			String xml = FileService.getInstance().getFileContent(location, dataPath + url);
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(xml);
			PList actualPList = ((PListXMLHandler) parser.getHandler())
					.getPlist();
			// The root must be an array; any other root type throws ClassCastException, which this
			// method does not catch.
			Array array = (Array) actualPList.getRootElement();
			Iterator<PListObject> i = array.iterator();
			while (i.hasNext()) {
				// An entry that raises IllegalArgumentException is logged and skipped, and reading
				// goes on with the next one.
				try {
					TempSponsorItem item = getChild(i);
					list.add(item);
				} catch (IllegalArgumentException e) {
					Logs.e(TAG, "adding static page:" + e.getMessage());
				}
			}
		} catch (FileException e) {
			Logs.e(getClass().getName(), e.getMessage());
			PropertyManager.getInstance().setInt("sponsoring_version",
					-1);
			// Only the not-found-outside-assets case retries, and the list read from the assets
			// replaces the empty one; any other file error returns the empty list.
			if (e.getErrorCode() == FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION) {
				PropertyManager.getInstance().setString(
						"sponsoring_location", FileService.ASSETS);
				// fall back to the copy bundled in the assets
				list = parse(FileService.ASSETS, dataPath, url);
			}
		}
		return list;
	}

	private TempSponsorItem getChild(Iterator<PListObject> i) {
		// Each array entry must be a dictionary; other entry types throw ClassCastException out of
		// parse.
		Dict entry = (Dict) i.next();
		TempSponsorItem item = new TempSponsorItem();

		// This one default object serves every key, so a missing key gives that field the
		// default's value instead of failing.
		com.prisaza.dm.android.common.plist.model.String defaultValue = new com.prisaza.dm.android.common.plist.model.String();
		item.setIcon(entry
				.getConfigurationWithDefault(ICON, defaultValue).getValue());
		item.setActionType(entry
				.getConfigurationWithDefault(ACTION_TYPE, defaultValue)
				.getValue());
		item.setText(entry
				.getConfigurationWithDefault(TEXT, defaultValue).getValue());
		item.setPath(entry
				.getConfigurationWithDefault(PATH, defaultValue).getValue());
		item.setFragmentPath(entry
				.getConfigurationWithDefault(FRAGMENT_PATH, defaultValue)
				.getValue());
		item.setTitle(entry
				.getConfigurationWithDefault(TITLE, defaultValue).getValue());
		return item;
	}
}
