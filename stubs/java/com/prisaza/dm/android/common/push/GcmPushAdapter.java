/*
 * Stand-in for the Google Cloud Messaging (GCM) client and the push adapter behind
 * CommonApp.pushAdapter: a plain replacement written from its callers. It registers this device
 * at the project's push server (gcm_server_url) with the configured API user, and turns each
 * push broadcast (action com.google.android.c2dm.intent.RECEIVE, text in extra "message") into a
 * notification that opens the given intent with the text as extra "pushMessage".
 */
package com.prisaza.dm.android.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.prisaza.dm.android.common.application.CommonApp;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmPushAdapter implements CommonApp.IPushAdapterPlaceholder {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String TAG = "GcmPushAdapter";

    private int notificationId;

    @Override
    public void initNotification(final int iconResId, final Intent intent) {
        final Context context = CommonApp.getAppContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent push) {
                showNotification(c, iconResId, intent, push.getStringExtra("message"));
            }
        }, new IntentFilter(ACTION_RECEIVE));
        Thread registration = new Thread(new Runnable() {
            @Override
            public void run() {
                // as GCM does, a failed registration is tried again after 1, 2 and 4 s
                try {
                    for (int attempt = 0; attempt < 4 && !register(context); attempt++) {
                        Thread.sleep(1000L << attempt);
                    }
                } catch (InterruptedException e) {
                    Logs.e(TAG, "push registration stopped");
                }
            }
        });
        registration.setDaemon(true);
        registration.start();
    }

    /** Sends this device's registration id to the push server. */
    private boolean register(Context context) {
        PropertyManager properties = PropertyManager.getInstance();
        try {
            JSONObject registration = new JSONObject()
                    .put("registrationId", registrationId(context))
                    .put("senderId", properties.getString("gcm_sender_id"))
                    .put("app", context.getPackageName());
            NetworkService.getInstance().executePost(properties.getString("gcm_server_url") + "register", registration.toString(),
                    "application/json", properties.getString("gcm_server_api_username"), properties.getString("gcm_server_api_password"));
            return true;
        } catch (NetworkException e) {
            Logs.e(TAG, "push registration failed: " + e.getMessage());
        } catch (JSONException e) {
            Logs.e(TAG, e.getMessage());
        }
        return false;
    }

    /** The id GCM would hand out, made once per installation. */
    private static String registrationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    private void showNotification(Context context, int iconResId, Intent target, String message) {
        Intent open = new Intent(target).putExtra("pushMessage", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, ++notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification notification = new Notification.Builder(context).setSmallIcon(iconResId).setContentTitle(title)
                .setContentText(message).setContentIntent(pending).setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }
}
