/*
 * Robolectric test of a run-time language switch. It sets the default locale and the resource
 * qualifiers to German, passes the new configuration to the application, and waits for the home
 * menu to show German entries. It then clicks the German events entry and waits for an event
 * title. The finally block restores the locale and closes the content database so later tests in
 * the same JVM do not inherit the German state.
 */
package com.prisaza.dm.android.venuelib.application;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.database.adapters.ContentAdapter;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** A language change at run time reloads the menus and reopens the content database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocaleChangeTest {

    @Test
    public void switchToGermanReloadsTheMenu() {
        Activity home = AppDriver.home();
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            RuntimeEnvironment.setQualifiers("de");
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric does not tell the app about the qualifier change, so the configuration
            // is passed in directly; this call is what triggers the reload.
            app.onConfigurationChanged(app.getResources().getConfiguration());
            AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Veranstaltungen"), 10000);
            assertFalse(AppDriver.texts(home).contains("Route planner"));

            ListView menu = home.findViewById(R.id.lsComposer);
            // Clicks every menu row whose MenuItem title is Veranstaltungen; rows that are not
            // MenuItem objects are skipped.
            for (int i = 0; i < menu.getCount(); i++) {
                Object item = menu.getItemAtPosition(i);
                if (item instanceof MenuItem && "Veranstaltungen".equals(((MenuItem) item).getTitle())) {
                    menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                }
            }
            AppDriver.idleUntil(() -> AppDriver.texts(home).contains("Opening of the fair"), 10000);
        } finally {
            Locale.setDefault(before);
            // The switch reopened the content database; drop it so later tests start clean.
            ContentAdapter.close();
        }
    }
}
