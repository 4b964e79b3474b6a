package com.prisaza.dm.android.venuelib.staticPages;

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
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.model.StaticPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * StaticPagePListParser, parsing service for StaticPages (files in receipt of the property list definition)
 *
 */
public class StaticPagePListParser {
	public static final String ENTRIES = "entries";
	public static final String RESOURCE_NAME = "resource_name";
	public static final String RESOURCE_OPTIONS = "resource_options";
	public static final String ROUTE = "route";
	public static final String ENTRY_TYPE = "entry_type";

    private static final String TAG = "StaticPagePListParser";

	static StaticPagePListParser sharedInstance;
	
	public static StaticPagePListParser getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new StaticPagePListParser();
		}
		return sharedInstance;
	}
	
	/**
	 * Parses the original template StaticPage property list file.
	 * 
	 * @param location
	 * 			The source location.
	 * @param dataPath
	 * 			The source data path.
	 * @param fileName
	 * 			The file name of the source. (must be relative since absolute path is computed from sourceLocation & dataPath)
	 * @param tryAssets
	 * 			Whether the assets were already tried; if false, a missing file falls back to the assets.
	 * @return
	 * 		The parsed List<StaticPage> object.
	 */
	public List<StaticPage> parse(String location, String dataPath, String fileName, boolean tryAssets) {
		// A null data path falls back to the configured property, then to an empty string, so the
		// file name is used directly.
		if (dataPath == null) {
			dataPath = PropertyManager.getInstance().getString("static_page_data_path");
			Logs.v("Static Page Data Path: " + dataPath);
		}

		if (dataPath == null) {
			dataPath = "";
			Logs.v("Static Page Data Path set to empty string");
		}

		if (location == null) {
			location = PropertyManager.getInstance().getString("static_page_location");
		}
		
		List<StaticPage> dataList = new ArrayList<StaticPage>();		
		PListXMLParser parser = null;
		try {
			String localeLanguage = VenueApp.getAppContext().getResources().getString(R.string.locale_language);
			String template = PropertyManager.getInstance().getString("static_page_template");
			String absolutePath = FileService.getInstance().getURL(location, dataPath);

			Logs.v("Static Page Data absolutePath: " + absolutePath);
			String content = FileService.getInstance().getFileContent(location, dataPath + fileName);
			parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(content);
			PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
			Array entryArray = ((Dict) actualPList.getRootElement()).getConfigurationArray(ENTRIES);
			Iterator<PListObject> it = entryArray.iterator();
			// An entry without a resource name is logged and skipped. Other exceptions from an
			// entry propagate and abort the whole parse.
			while (it.hasNext()) {
				try {
					dataList.add(getChild(localeLanguage, template, absolutePath, it));
				} catch (IllegalArgumentException e) {
					Logs.e(TAG, "adding static page: " + e.getMessage());
				}
			}
		} catch (FileException e) {
			// Any FileException resets static_page_version to -1 and returns the list as built so
			// far.
			Logs.e(getClass().getName(), e.getMessage());
			// reset static page version
			PropertyManager.getInstance().setInt("static_page_version", -1);

			// Retries once from the assets when the file is missing outside them. Passing true
			// stops any further recursion.
			if (FileException.FILE_OUTSIDE_ASSETS_NOT_FOUND_EXCEPTION == e.getErrorCode()) {
				if (!tryAssets) {
					return parse(FileService.ASSETS, dataPath, fileName, true);
				}
			}
		}
		return dataList;
	}

	/**
	 * Builds a {@link StaticPage} from the next entry of the given iterator.
	 * 
	 * @param locale
	 * 			The specified locale.
	 * @param template
	 * 			The specified template as String.
	 * @param absolutePath
	 * 			The specified absolutePath as String.
	 * @param it
	 * 			A child item Iterator<PListObject>
	 * @return
	 * 		A {@link StaticPage} object
	 */
	private StaticPage getChild(String locale, String template, String absolutePath, Iterator<PListObject> it) {
		PListObject object;
		Dict dict;
		object = it.next();
		StaticPage model  = new StaticPage();
		dict = (Dict) object;

		model.type = dict.getConfiguration(ENTRY_TYPE).getValue();

		model.name = getResource(dict, locale);
		
		model.route = dict.getConfiguration(ROUTE).getValue();
		
		// The key for the title comes from a string resource, not from a constant.
		model.title = dict.getConfiguration(VenueApp.getAppContext().getResources().getString(R.string.static_page_item_title)).getValue();

		// The url depends on the type. For html, "about" with locale "de" gives the absolute path
		// plus "about_de.html". For url the name itself is used. Other types leave the url unset.
		if ("html".equals(model.type)) {
			String url = getURLForHTMLResource(absolutePath, model.name, locale);
			model.url = url;
		} else if ("url".equals(model.type)) {
			model.url = model.name;
		} else if ("nested".equals(model.type) && null != template) {
			// Every "%" in the template is replaced by the name. Nested entries are skipped when
			// no template is configured.
			model.url =template.replace("%",model. name);
		} else if ("controller".equals(model.type) && null != dict.getConfigurationObject(RESOURCE_OPTIONS)) {
			model.url = getResourceLink(locale, dict, model);
		}
		return model;
	}

	private String getResourceLink(String locale, Dict dict, StaticPage model) {
		dict = (Dict) dict.getConfigurationObject(RESOURCE_OPTIONS);
		// Reads resource_name plus "_" plus the app's locale_language, the same value parse passes
		// as locale.
		return dict.getConfiguration(RESOURCE_NAME+"_"+VenueApp.getAppContext().getResources().getString(R.string.locale_language)).getValue();
	}

	/**
	 * Gets the resource name of an entry, falling back to the locale specific resource name.
	 * 
	 * @param dict
	 * 			The Dict object of the child item.
	 * @param locale
	 * 			The specified locale.
	 * @return
	 * 		A String with the resource name.
	 * @throws IllegalArgumentException
	 * 			If the entry has no resource name.
	 */
	private String getResource(Dict dict, String locale) {
		String resourceName;
		// A plain resource_name takes precedence over the locale-specific one.
		if (null != dict.getConfiguration(RESOURCE_NAME)) {
			resourceName = dict.getConfiguration(RESOURCE_NAME).getValue();
		} else {
			if (null != dict.getConfiguration(RESOURCE_NAME + "_" + locale)) {
				resourceName = dict.getConfiguration(RESOURCE_NAME + "_" + locale).getValue();
			} else {
				// Thrown so the caller skips this entry instead of adding a page without a name.
				throw new IllegalArgumentException();
			}
		}
		return resourceName;
	}

	private String getURLForHTMLResource(String absolutePath, String resourcePath, String localeLanguage) {
		// A null absolute path yields a bare relative file name.
		if (absolutePath == null) {
			absolutePath = "";
		}

		StringBuilder builder = new StringBuilder(absolutePath);
		builder.append(resourcePath).append("_").append(localeLanguage)
				.append(".html");
		return builder.toString();
	}
}
