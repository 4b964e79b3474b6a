/* Stand-in for the old Facebook Android SDK's Facebook class and the Graph service behind it: a plain local
   replacement written from its callers. Makes no network call: sign-in succeeds locally, "me" answers a local
   user, posts to "feed" are kept in memory and answered with their id. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Facebook {

    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";

    static final String LOCAL_USER_ID = "1000";
    static final String LOCAL_USER_NAME = "Local User";

    /** Posts of the local user: id -> message, oldest first. */
    private static final Map<String, String> POSTS = new LinkedHashMap<String, String>();
    private static int postCount;

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Signs in locally at once and hands the new token to the listener.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + LOCAL_USER_ID + "|" + System.currentTimeMillis();
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString(TOKEN, accessToken);
        values.putString(EXPIRES, "0");
        listener.onComplete(values);
    }

    /**
     * The local sign-in completes in authorize, so nothing is pending here.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String logout() {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String request(String graphPath) throws IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * Answers "me", "me/feed" and a post id (GET) and "feed"/"me/feed" (POST with "message") as
     * the Graph service does, in JSON; "false" for anything else.
     */
    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        try {
            if (!isSessionValid()) {
                return error("OAuthException", "An active access token must be used.");
            }
            boolean feed = graphPath.equals("feed") || graphPath.equals("me/feed");
            synchronized (POSTS) {
                if ("POST".equals(httpMethod) && feed) {
                    String id = LOCAL_USER_ID + "_" + (++postCount);
                    POSTS.put(id, parameters.getString("message"));
                    return new JSONObject().put("id", id).toString();
                }
                if (graphPath.equals("me")) {
                    return new JSONObject().put("id", LOCAL_USER_ID).put("name", LOCAL_USER_NAME).toString();
                }
                if (feed) {
                    JSONArray data = new JSONArray();
                    for (Map.Entry<String, String> post : POSTS.entrySet()) {
                        data.put(post(post.getKey(), post.getValue()));
                    }
                    return new JSONObject().put("data", data).toString();
                }
                if (POSTS.containsKey(graphPath)) {
                    return post(graphPath, POSTS.get(graphPath)).toString();
                }
            }
            return "false";
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }

    private static JSONObject post(String id, String message) throws JSONException {
        return new JSONObject().put("id", id).put("message", message)
                .put("from", new JSONObject().put("id", LOCAL_USER_ID).put("name", LOCAL_USER_NAME));
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error",
                new JSONObject().put("type", type).put("message", message)).toString();
    }
}
