package com.prisaza.dm.android.venuelib.update.plist;

import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.plist.PListXMLHandler;
import com.prisaza.dm.android.common.plist.PListXMLParser;
import com.prisaza.dm.android.common.plist.model.Dict;
import com.prisaza.dm.android.common.plist.model.Integer;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;

/**
 * Reads the version plist of the update server (&lt;remote_update_url&gt;update.plist, a dict of
 * integers) on the first getVersion call, on the caller's thread. Network or parse failures
 * throw NetworkException.
 */
public class UpdatePListService {

	private static final String TAG = "UpdatePListService";

	/** name of the version plist below remote_update_url */
	public static final String UPDATE_PLIST_FILE = "update.plist";

	/** the plist's root dict, loaded on first use */
	private Dict versions;

	/**
	 * Returns the integer stored under key in the update plist, -1 if there is none.
	 */
	public int getVersion(String key) {
		if (versions == null) {
			versions = load();
		}
		Integer version = versions.getConfigurationInteger(key);
		return version == null ? -1 : version.getValue();
	}

	private Dict load() {
		String url = PropertyManager.getInstance().getString("remote_update_url") + UPDATE_PLIST_FILE;
		Logs.d(TAG, "loading " + url);
		String xml = NetworkService.getInstance().executeGet(url, "application/xml");
		try {
			PListXMLParser parser = new PListXMLParser();
			parser.setHandler(new PListXMLHandler());
			parser.parse(xml);
			return (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
		} catch (RuntimeException e) {
			throw new NetworkException(151, "update plist not readable: " + url + " " + e.getMessage());
		}
	}
}
