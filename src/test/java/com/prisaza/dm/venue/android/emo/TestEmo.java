/*
 * Clears a fixed list of static fields by reflection and only then runs Emo's own startup. Each
 * entry names a class and one of its fields, joined by '#'. The entries are cleared in list order.
 * No singleton or flag from an earlier test in the same JVM reaches the next one.
 */
package com.prisaza.dm.venue.android.emo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as each test runs it: Robolectric creates this class (Test + the manifest's
 * Application) in place of Emo. Each test is a new process on a device, so the process-wide
 * singletons and flags that a device would start empty are emptied before Emo starts.
 */
public class TestEmo extends Emo {

    /**
     * Every entry must contain exactly one '#', with the fully qualified class before it and the
     * field after it. Each field must be a static boolean, which is set to false, or a reference
     * field, which is set to null.
     */
    private static final String[] PROCESS_STATE = {
        "com.prisaza.dm.android.common.preferences.PropertyManager#sharedPropertiesManager",
        "com.prisaza.dm.android.common.io.FileService#instance",
        "com.prisaza.dm.android.common.io.NetworkService#sharedNetworkService",
        "com.prisaza.dm.android.common.io.DownloadService#downloadService",
        "com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter#contentAdapter",
        "com.prisaza.dm.android.venuelib.database.adapters.MapAdapter#mapAdapter",
        "com.prisaza.dm.android.venuelib.database.adapters.BookmarkAdapter#bookmarkDatabase",
        "com.prisaza.dm.android.venuelib.database.adapters.MyTourAdapter#tourDatabase",
        "com.prisaza.dm.android.venuelib.database.adapters.TicketAdapter#ticketDatabase",
        "com.prisaza.dm.android.venuelib.bookmark.MyVenueManager#sharedService",
        "com.prisaza.dm.android.venuelib.sponsor.BannerManager#instance",
        "com.prisaza.dm.android.venuelib.sponsor.interstitial.InterstitialService#sharedService",
        "com.prisaza.dm.android.venuelib.sponsor.SearchWordSponsoringService#sharedService",
        "com.prisaza.dm.android.venuelib.sponsor.AppInAppItemsPListParser#sharedInstance",
        "com.prisaza.dm.android.common.qrreader.camera.CameraManager#cameraManager",
        "com.prisaza.dm.android.venuelib.application.VenueApp#mReminderService",
        "com.prisaza.dm.android.venuelib.map.utilities.MapService#mapServiceRunning",
        "com.prisaza.dm.android.venuelib.map.utilities.MapService#mapServiceShouldStop",
        "com.prisaza.dm.android.venuelib.map.MapController#mapServiceRunning",
        "com.prisaza.dm.android.venuelib.map.MapController#mapServiceShouldStop",
        "com.prisaza.dm.android.venuelib.map.MapController#mapViewRunning",
        "com.prisaza.dm.android.venuelib.map.MapDataHolder#updateRunning",
        "com.prisaza.dm.android.venuelib.map.MapDataHolder#busTrackingRunning",
    };

    @Override
    public void onCreate() {
        try {
            for (String entry : PROCESS_STATE) {
                String[] parts = entry.split("#");
                // Class.forName also initializes the class, so its static initializers run before
                // the field is cleared. A renamed class or field throws here, and the catch below
                // turns that into an AssertionError that fails the test.
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                if (!Modifier.isStatic(field.getModifiers())) {
                    throw new AssertionError(entry + " is not static");
                }
                field.setAccessible(true);
                // A static final field makes set throw an IllegalAccessException, which becomes an
                // AssertionError. A primitive field other than boolean makes it throw an
                // IllegalArgumentException, which passes through unchanged.
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // This runs only after every listed field has been cleared, so Emo's startup creates its
        // services anew.
        super.onCreate();
    }
}
