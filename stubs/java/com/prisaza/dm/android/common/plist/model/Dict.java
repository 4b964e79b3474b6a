/* Stand-in for the Dict of the android-plist-parser copy: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.plist.model;

import java.util.LinkedHashMap;

/**
 * Plist dict node: key to node. The getters cast to the node type the caller expects and return
 * null for a missing key.
 */
public class Dict extends PListObject {
	private static final long serialVersionUID = -2913526813436453512L;

	private LinkedHashMap<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Dict() {
		super();
		this.setType(PListObjectType.DICT);
	}

	public void putConfig(java.lang.String key, PListObject value) {
		configMap.put(key, value);
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return configMap.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return (String) configMap.get(key);
	}

	public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
		String value = getConfiguration(key);
		return value == null ? defaultValue : value;
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) configMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) configMap.get(key);
	}
}
