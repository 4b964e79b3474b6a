package com.prisaza.dm.venue.android.emo;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.push.GcmPushAdapter;
import com.prisaza.dm.android.venuelib.application.VenueApp;

import java.util.Locale;

public class Emo extends VenueApp {

    static {
        // Locales the app offers and the push adapter, set once when the class is loaded.
        supportLocale = new Locale[]{Locale.US, Locale.GERMAN};
        pushAdapter = new GcmPushAdapter();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CommonApp.setEncryptedDatabaseImplementation(this, "", "");
    }
    
}
