/*
 * Reads typed values from a JSONObject with a fallback default. Each getter returns the default
 * when the key is absent, and also when reading throws, such as on a value that cannot be
 * converted or a null object; the exception is logged, not propagated.
 */
package com.prisaza.dm.android.venuelib.utilities;

import com.prisaza.dm.android.common.util.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static double getDouble(JSONObject obj, String name, double def) throws JSONException {
		try {
			if (obj.has(name)) {
				return obj.getDouble(name);
			} else {
				return def;
			}
		} catch (Exception e) {
			Logs.e(JSONUtil.class.getSimpleName(), e.toString());
		}
		return def;
	}

	/**
	 * org.json converts values here, so a stored 3.9 returns 3 and the string "7" returns 7.
	 */
	public static int getInt(JSONObject obj, String name, int def) throws JSONException {
		try {
			if (obj.has(name)) {
				return obj.getInt(name);
			} else {
				return def;
			}
		} catch (Exception e) {
			Logs.e(JSONUtil.class.getSimpleName(), e.toString());
		}
		return def;
	}

	public static String getString(JSONObject obj, String name, String def) throws JSONException {		
		try {
			if (obj.has(name)) {
				return obj.getString(name);
			} else {
				return def;
			}
		} catch (Exception e) {
			Logs.e(JSONUtil.class.getSimpleName(), e.toString());
		}
		return def;
	}
	
	/**
	 * Reads the value as a double and narrows it to float, so precision beyond float's is lost.
	 */
	public static float getFloat(JSONObject obj, String name, float def) throws JSONException {		
		try {
			if (obj.has(name)) {
				return (float) obj.getDouble(name);
			} else {
				return def;
			}
		} catch (Exception e) {
			Logs.e(JSONUtil.class.getSimpleName(), e.toString());
		}
		return def;
	}
	
	public static boolean getBoolean(JSONObject obj, String name, boolean def) throws JSONException {		
		try {
			if (obj.has(name)) {
				return obj.getBoolean(name);
			} else {
				return def;
			}
		} catch (Exception e) {
			Logs.e(JSONUtil.class.getSimpleName(), e.toString());
		}
		return def;
	}	
			
}
