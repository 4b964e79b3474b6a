/* Stand-in for the Facebook SDK example's SessionEvents: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import java.util.LinkedList;

/**
 * Process-wide listeners for sign-in and sign-out.
 */
public class SessionEvents {

    private static final LinkedList<AuthListener> AUTH_LISTENERS = new LinkedList<AuthListener>();
    private static final LinkedList<LogoutListener> LOGOUT_LISTENERS = new LinkedList<LogoutListener>();

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    public static void addAuthListener(AuthListener listener) {
        AUTH_LISTENERS.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        LOGOUT_LISTENERS.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        AUTH_LISTENERS.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        LOGOUT_LISTENERS.remove(listener);
    }

    public static void onLoginSuccess() {
        // Loops over a copy, so a listener may remove itself while being told; the SDK example
        // loops over the live list, where that would throw ConcurrentModificationException.
        for (AuthListener listener : new LinkedList<AuthListener>(AUTH_LISTENERS)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : new LinkedList<AuthListener>(AUTH_LISTENERS)) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : new LinkedList<LogoutListener>(LOGOUT_LISTENERS)) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : new LinkedList<LogoutListener>(LOGOUT_LISTENERS)) {
            listener.onLogoutFinish();
        }
    }
}
