/*
 * Application subclass that, at startup, logs the properties, picks the UI locale from the
 * supported list, sets up push notifications when they are enabled, and creates the shared map
 * settings and config. It also holds static state shared across the process: the reminder service
 * binder that mConnection fills after doBindReminderService, the user's current and destination
 * points, and the POI, polygon and per-floor map data. getConfig and getMapSettings create their
 * objects on demand if they are called before onCreate has set them. On each configuration change
 * it keeps the resources pinned to a supported language, and when the language changes it first
 * resets the menu config and closes the open database.
 */
package com.prisaza.dm.android.venuelib.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.PushNotificationDiologActivity;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapSettings;
import com.prisaza.dm.android.venuelib.map.model.MapBaseData;
import com.prisaza.dm.android.venuelib.map.model.MapFloorData;
import com.prisaza.dm.android.venuelib.map.model.PoiData;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.model.PolygonData;
import com.prisaza.dm.android.venuelib.reminder.IReminderService;
import com.prisaza.dm.android.venuelib.reminder.ReminderService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VenueApp extends CommonApp {

    public static final String TAG = "VenueApp";

    public static final String WEB_URL = "WEB_URL";

    private static MapSettings mapSettings;
    private static Config config;

    /**
     * Supported languages. The first language always to be default language.
     */
    protected static Locale[] supportLocale = {Locale.ENGLISH, Locale.GERMAN};
    
    /**
     * Stays null until the service connects, and goes back to null when it disconnects, so readers
     * must check it before each use.
     */
    public static volatile IReminderService mReminderService = null;

    public static volatile ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // A binder that does not implement IReminderService is ignored, which leaves
            // mReminderService unchanged.
            if (service instanceof IReminderService) {
                mReminderService = (IReminderService) service;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mReminderService = null;
        }
    };
    
    protected MapController mapController = new MapController();
    public static volatile Point3F userCurrentPosition = new Point3F();
    public static volatile Point3F userDestinationPosition  = new Point3F();;
    
    public static volatile Map<Long, PoiData> poiDataMap = new HashMap<Long, PoiData>();
    public static volatile Map<Long, PolygonData> polygonDataMap = new HashMap<Long, PolygonData>();
    public static volatile Map<Integer, MapFloorData> mapByFloor = new HashMap<Integer, MapFloorData>();
    public static volatile MapBaseData mapBase = new MapBaseData();
    private Locale currentLocale;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        PropertyManager.getInstance().log();

        currentLocale = getAppLocale();
        // Resources are forced to the chosen supported locale, so a device language outside
        // supportLocale falls back to the first entry.
        setResourcesLocale(getBaseContext().getResources(), currentLocale);

        initPushNotificationService();

        mapSettings = new MapSettings(getAppContext());
        // The Config is created after MapSettings here, but getMapSettings creates it first when
        // both are missing.
        config = new Config(getAppContext());
        
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration != null) {
            // A language change is detected by comparing against the previous locale, and on a
            // change the menu config is reset and the open database is closed.
            if (currentLocale != null && !currentLocale.getLanguage().equals(configuration.locale.getLanguage())) {
                config.resetMenuConfig(this);

                try {
                    if (ContentAdapter.existsDatabase()) {
                        if (ContentAdapter.getDB().isOpen()) {
                            ContentAdapter.getDB().close();
                        }
                    }
                } catch (RuntimeException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            }

            // An unsupported language leaves currentLocale as it was and skips the superclass
            // call, so the resources below keep the old language.
            if (isSupportLocale(configuration.locale)) {
                currentLocale = configuration.locale;
                super.onConfigurationChanged(configuration);
            }

            if (currentLocale != null) {
                setResourcesLocale(getBaseContext().getResources(), currentLocale);
            }
        }
    }

    public static Config getConfig() {
        if (config == null) {
            // Creates the Config on demand when this is called before onCreate has assigned it.
            config = new Config(getAppContext());
        }
        return config;
    }

    public static MapSettings getMapSettings() {
        if (mapSettings == null) {
            if (config == null) {
                config = new Config(getAppContext());
            }
            mapSettings = new MapSettings(getAppContext());
        }
        return mapSettings;
    }

    public static Intent getTarget(Context context, String target) {
        return new Intent(getTargetName(context, target));
    }

    public static String getTargetName(Context context, String target) {
        // For example, package "a.b" with target "Foo" gives the action string
        // "a.b.activities.Foo".
        return context.getPackageName() + ".activities." + target;
    }

    public static Locale getAppLocale() {
        if ((supportLocale != null) && (supportLocale.length > 0)) {
            // get the current application language
            String result = Locale.getDefault().getLanguage();

            // Compares language codes only, so a device set to "de" in any country returns
            // Locale.GERMAN, while "fr" matches nothing and returns the first supported locale,
            // ENGLISH.
            for (Locale locale : supportLocale) {
                if (result.equals(locale.getLanguage())) {
                    return locale;
                }
            }
        }
        return supportLocale[0];
    }
    
    public static boolean isSupportLocale(Locale locale) {
        // Returns true for a null locale or an empty supported list; otherwise it returns true
        // only when the language code matches one of the entries.
        boolean result = true;

        if ((locale != null) && (supportLocale != null) && (supportLocale.length > 0)) {
            String target = locale.getLanguage();
            result = false;
            for (Locale temp : supportLocale) {
                if (temp.getLanguage().equals(target)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    protected void initPushNotificationService() {
        Boolean pushEnable = PropertyManager.getInstance().getBoolean("gcm_push_enable");
        // A missing property reads as disabled, because only Boolean.TRUE passes this check.
        if (!Boolean.TRUE.equals(pushEnable)) {
            return;
        }
        // pushAdapter is inherited, and when it is null, push setup is skipped without an error.
        if (pushAdapter != null) {
            Intent intent = getTarget(getAppContext(), PushNotificationDiologActivity.class.getSimpleName());
            pushAdapter.initNotification(R.drawable.appicon, intent);
        }
    }
    
    public static boolean doBindReminderService() {
        // The result only says whether binding started, because mReminderService is set later in
        // onServiceConnected and may still be null right after this returns.
        return getAppContext().bindService(new Intent(getAppContext(), ReminderService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

}
