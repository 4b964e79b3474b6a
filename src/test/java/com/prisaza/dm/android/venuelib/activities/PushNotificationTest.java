/*
 * Robolectric test of push messages, with the AppDriver.Server rule running the server. It polls
 * until the app's gcm preferences hold a registration id that also appears in the server's
 * registrations file. It then broadcasts a push intent carrying a message. Exactly one
 * notification must result, with the message as its content text, and starting its content intent
 * must open the push dialog activity showing that message.
 */
package com.prisaza.dm.android.venuelib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prisaza.dm.venue.android.emo.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Push (gcm_push_enable=true): the app registers at the push server; a message opens the push dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The rule supplies the server's data directory, which the registration check reads.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void registersAndAMessageOpensTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        File registrations = new File(server.data(), "account/push/registrations.json");
        AppDriver.idleUntil(() -> registered(app, registrations), 10000);

        // Broadcasts the action a push receiver listens for, with the text in the message extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hall 3 opens at 9:00"));
        AppDriver.idleFor(100);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hall 3 opens at 9:00", shadowOf(notification).getContentText().toString());
        // Starts the pending intent's saved intent by hand to reach the activity the notification
        // would open.
        Activity dialog = AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(dialog instanceof PushNotificationDiologActivity);
        String texts = AppDriver.texts(dialog);
        assertTrue(texts, texts.contains("pushMessageTextView: Hall 3 opens at 9:00"));
    }

    /**
     * True only when an id is stored and the server file contains it; a read failure fails the
     * test instead of counting as not registered.
     */
    private static boolean registered(Application app, File registrations) {
        String id = app.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", null);
        try {
            return id != null && registrations.exists()
                    && new String(Files.readAllBytes(registrations.toPath()), StandardCharsets.UTF_8).contains(id);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
