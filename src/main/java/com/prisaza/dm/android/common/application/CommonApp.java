package com.prisaza.dm.android.common.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prisaza.dm.android.common.database.EncryptedDatabase;
import com.prisaza.dm.android.common.database.ISQLiteDatabase;
import com.prisaza.dm.android.common.database.RegularDatabase;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.preferences.PropertyManager;

import java.util.Locale;

/**
 * Process-wide helpers: the application context, the log switch, the database implementation and
 * string lookups.
 */
public class CommonApp extends Application {

	/**
	 * Receives push registrations; set by an app that offers push.
	 */
	public interface IPushAdapterPlaceholder {
		void initNotification(int iconResId, Intent intent);
	}

	/** Prefix of a value that names a string resource, e.g. "@string/app_name". */
	private static final String STRING_REFERENCE = "@string/";

	/** Gates all Logs output; set from the property development_mode in onCreate. */
	public static boolean DEVELOPER_MODE = false;

	public static IPushAdapterPlaceholder pushAdapter;

	private static Context context;

	/** Hands out database instances; null means RegularDatabase. */
	private static ISQLiteDatabase databasePrototype;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		FileService.getInstance(context);
		DEVELOPER_MODE = Boolean.TRUE.equals(PropertyManager.getInstance().getBoolean("development_mode"));
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * From now on getSQLite gives SQLCipher databases opened with this password.
	 */
	public static void setEncryptedDatabaseImplementation(Context context, String name, String password) {
		databasePrototype = new EncryptedDatabase(context, name, password, null, 1);
	}

	public static ISQLiteDatabase getSQLite(Context context, String name, int version) {
		if (databasePrototype == null) {
			return new RegularDatabase(context, name, null, version);
		}
		return databasePrototype.getDatabaseImplementation(context, name, version);
	}

	/**
	 * Full-text ranking needs the SQLCipher build.
	 */
	public static boolean isRankingAvailable() {
		return databasePrototype != null && databasePrototype.isRankingAvailable();
	}

	/**
	 * A value "@string/name" gives that string resource in the current language; other values,
	 * null included, come back unchanged.
	 */
	public static String str(String value) {
		if (value != null && value.startsWith(STRING_REFERENCE)) {
			int id = context.getResources().getIdentifier(value.substring(STRING_REFERENCE.length()), "string",
					context.getPackageName());
			if (id != 0) {
				return context.getString(id);
			}
		}
		return value;
	}

	public static String str(int resId) {
		return context.getString(resId);
	}

	public static void setResourcesLocale(Resources resources, Locale locale) {
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
