/* Stand-in for the Facebook SDK example's SessionStore: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sign-in (token and expiry) in SharedPreferences.
 */
public class SessionStore {

    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
                .putString(Facebook.TOKEN, session.getAccessToken())
                .putLong(Facebook.EXPIRES, session.getAccessExpires()).commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString(Facebook.TOKEN, null));
        session.setAccessExpires(prefs.getLong(Facebook.EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
