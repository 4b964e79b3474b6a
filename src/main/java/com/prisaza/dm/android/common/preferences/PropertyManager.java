/*
 * Reads configuration from two layers: a Properties object loaded from the venue.properties asset
 * and a writable SharedPreferences file. Each getter consults the shared preferences first and
 * falls back to the asset, so a value set at runtime overrides the shipped default. Every setter
 * commits synchronously and then reloads both layers. getInstance lazily creates one shared
 * instance, and whichever overload runs first decides the context it keeps.
 */
package com.prisaza.dm.android.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.util.Logs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyManager {

	private static String WRITABLE_PROPERTIES = "writableVenueProperties";

	private static String READONLY_PROPERTIES = "venue.properties";


	private static PropertyManager sharedPropertiesManager;

	private Properties readOnlyProperties;

	private SharedPreferences writableProperties;

	private Context context;

	public PropertyManager() {
		context = CommonApp.getAppContext();
		loadProperties(context);
	}

	public PropertyManager(Context c) {
		this.context = c;
		loadProperties(context);
	}

	/**
	 * Rebuilds readOnlyProperties from the asset on every call and opens the writable preferences
	 * in mode 0, which is Context.MODE_PRIVATE.
	 */
	private void loadProperties(Context context) {
		readOnlyProperties = loadProperties(context,READONLY_PROPERTIES);
		writableProperties = context
				.getSharedPreferences(WRITABLE_PROPERTIES, 0);
	}

	/**
	 * The context is used only when no instance exists yet; later calls return the first instance
	 * unchanged.
	 */
	public static PropertyManager getInstance(Context c) {
		if (sharedPropertiesManager == null) {
			sharedPropertiesManager = new PropertyManager(c);
		}
		return sharedPropertiesManager;
	}

	public static PropertyManager getInstance() {
		if (sharedPropertiesManager == null) {
			sharedPropertiesManager = new PropertyManager();
		}
		return sharedPropertiesManager;
	}
	
	public void setString(String key, String value) {
		Logs.v("PropertyManager", "SETString key: " + key);
		SharedPreferences.Editor editor = writableProperties.edit();
		editor.putString(key, value);
		boolean b = editor.commit();
		Logs.v("PropertyManager", "Commited sucessfully:"+ b);
		loadProperties(context);
	}

	public void setInt(String key, int value) {
		Logs.v("PropertyManager", "SETInt key: " + key + " with value:"+ value);
		SharedPreferences.Editor editor = writableProperties.edit();
		editor.putInt(key, value);
		boolean b = editor.commit();
		Logs.v("PropertyManager", "Commited sucessfully:"+ b);
		loadProperties(context);
	}

	public Integer getInt(String name) {
		Integer returnVal = null;

		// -1 doubles as the not-set marker, so a stored -1 falls through to the asset. With
		// nothing stored and no asset entry, getProperty returns "-1" and the result is -1. A
		// non-numeric asset value makes Integer.valueOf throw NumberFormatException.
		int tmp = writableProperties.getInt(name, -1);

		if(tmp != -1) {returnVal = tmp;}
		else {
			returnVal = Integer.valueOf(readOnlyProperties.getProperty(name,"-1"));
		}
		return returnVal;
	}

	public void setLong(String key, long value) {
		Logs.v("PropertyManager", "SETLong key: " + key + " with value:"+ value);
		SharedPreferences.Editor editor = writableProperties.edit();
		editor.putLong(key, value);
		boolean b = editor.commit();
		Logs.v("PropertyManager", "Commited sucessfully:"+ b);
		loadProperties(context);
	}

	public Long getLong(String name) {
		Long returnVal = null;

		// Same -1 marker as getInt, parsed with Long.valueOf.
		long tmp = writableProperties.getLong(name, -1);

		if(tmp != -1) {returnVal = tmp;}
		else {
			returnVal = Long.valueOf(readOnlyProperties.getProperty(name,"-1"));
		}
		return returnVal;
	}
	
	public String getString(String name) {
		// Only a null triggers the fallback, so a stored empty string wins over the asset value;
		// the asset text passes through CommonApp.str first.
		String returnVal = writableProperties.getString(name, null);
		if(returnVal==null){
			returnVal = CommonApp.str(readOnlyProperties.getProperty(name,null));
		}
		return returnVal;
	}

	public String getString(String name, String defaultValue) {
		String returnVal=getString(name);

		// The default applies only when getString yields null.
		if (returnVal==null) returnVal=defaultValue;

		return returnVal;
	}

	public Boolean getBoolean(String name) {
		Boolean returnVal = null;
		try {
			// booleans are stored as strings, see setBoolean
			String tmp = writableProperties.getString(name, null);
			if(tmp!=null){returnVal = Boolean.valueOf(tmp);}
			else {
				// A missing asset key gives Boolean.valueOf(null), which is false, so the result
				// is null only when the ClassCastException below is caught.
				returnVal = Boolean.valueOf(readOnlyProperties.getProperty(name));
			}
		} catch (ClassCastException e) {
			  // SharedPreferences.getString throws this when the key holds a non-string value, for
			  // example one saved by setInt.
			  Logs.v("PropertyManager", "ClassCastException");
			  Logs.e(getClass().getName(), e.toString() + " with key:" + name);
		}
		return returnVal;
	}

	public void setBoolean(String key, boolean value) {
		Logs.v("PropertyManager", "SETBool key: " + key + " with value:"+ value);
		SharedPreferences.Editor editor = writableProperties.edit();
		editor.putString(key, String.valueOf(value));
		boolean b = editor.commit();
		Logs.v("PropertyManager", "Commited sucessfully:"+ b);
		loadProperties(context);
	}

	/**
	 * iterate through all properties and send to log
	 */
	public void log() {
		System.out.println("**********************************************************");
		System.out.println("readonly");
		System.out.println();
		readOnlyProperties.list(System.out);
		System.out.println("**********************************************************");
		System.out.println("writable");
		System.out.println();
		// SharedPreferences keeps a type per key, so each value is tried as string, then int, then
		// boolean; a long entry matches none and is skipped silently.
		for (String key : writableProperties.getAll().keySet()) {
			String val = "<null>";
			try {
				val = writableProperties.getString(key, val);
				System.out.println(key + "=" + val);
			} catch (ClassCastException e) {
				try {
					int intval = writableProperties.getInt(key, -1);
					System.out.println(key + "=" + intval);
				} catch (ClassCastException f) {
					try {
						boolean boolVal = writableProperties.getBoolean(key,false);
						System.out.println(key + "=" + boolVal);
					} catch (ClassCastException g) {
					}
				}
			}
		}
		System.out.println("**********************************************************");
	}

	/**
	 * If the asset cannot be opened or read, the error is logged and the method returns whatever
	 * Properties were loaded, empty when the open failed, so lookups fall back to their defaults.
	 */
	private Properties loadProperties(Context context, String fileName) {
		Properties properties = null;

		Resources resources = context.getResources();

		AssetManager assetManager = resources.getAssets();

		properties = new Properties();

		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(fileName);

			properties.load(inputStream);
		} catch (IOException e1) {
			e1.printStackTrace();
            Logs.e(e1.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					Logs.e(e2.toString());
				}
			}
		}

		return properties;
	}

	/**
	 * this methods resets the shared preference properties
	 * @param context
	 */
	public void resetAllProperties(Context context){
		// Clears only the writable layer, opened under the same name the getters read from, so
		// later lookups fall back to venue.properties.
		SharedPreferences resetPreferences = context.getSharedPreferences(WRITABLE_PROPERTIES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = resetPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
