package com.prisaza.dm.android.venuelib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.prisaza.dm.android.common.socialmedia.facebook.Facebook;
import com.prisaza.dm.android.common.socialmedia.facebook.SessionStore;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.venue.android.emo.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the menu: signs in, shows the user, posts the typed message through the Facebook stand-in and logs out. */
@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    @Test
    public void signsInAndPosts() throws Exception {
        BaseFragmentActivity home = AppDriver.home();
        AppDriver.menu(home, "Facebook");
        // built here, not with AppDriver.follow, to destroy it as the system does when it is left
        ActivityController<FacebookActivity> first = Robolectric.buildActivity(FacebookActivity.class, AppDriver.nextStarted(5000)).setup();
        final FacebookActivity activity = first.get();
        final TextView status = (TextView) activity.findViewById(R.id.statusMessage);
        assertEquals(activity.getString(R.string.request_login_message), status.getText().toString());

        activity.findViewById(R.id.login).performClick();
        AppDriver.idleUntil(() -> status.getText().toString().endsWith(" Local User"), 10000);
        assertEquals(activity.getString(R.string.logged_in_as) + " Local User", status.getText().toString());

        View post = activity.findViewById(R.id.postButton);
        assertEquals(View.VISIBLE, post.getVisibility());
        // the field shows the menu's message; what the user types there is posted
        TextView field = (TextView) activity.findViewById(R.id.statusEdit);
        assertEquals("I am at the fair.", field.getText().toString());
        field.setText("Meet us at booth A01 at 3 pm");
        post.performClick();
        TextView postText = (TextView) activity.findViewById(R.id.postButtonText);
        // the post runs off the UI thread; its answer comes back to it
        AppDriver.idleUntil(() -> !"Post".equals(postText.getText().toString()), 10000);
        assertEquals(activity.getString(R.string.posted), postText.getText().toString());
        assertFalse(post.isEnabled());

        Facebook facebook = new Facebook(FacebookActivity.APP_ID);
        assertTrue(SessionStore.restore(facebook, activity));
        JSONArray feed = new JSONObject(facebook.request("me/feed")).getJSONArray("data");
        assertEquals("Meet us at booth A01 at 3 pm",
                feed.getJSONObject(feed.length() - 1).getString("message"));

        // logging out restarts the screen; the field keeps what the user typed
        activity.findViewById(R.id.login).performClick();
        first.pause().stop().destroy();
        FacebookActivity restarted = (FacebookActivity) AppDriver.follow(5000);
        assertEquals("Meet us at booth A01 at 3 pm",
                ((TextView) restarted.findViewById(R.id.statusEdit)).getText().toString());

        // the next logout restarts the open screen once; the closed one no longer reacts
        TextView restartedStatus = (TextView) restarted.findViewById(R.id.statusMessage);
        restarted.findViewById(R.id.login).performClick();
        AppDriver.idleUntil(() -> restartedStatus.getText().toString().endsWith(" Local User"), 10000);
        restarted.findViewById(R.id.login).performClick();
        AppDriver.follow(5000);
        assertNull(AppDriver.nextStarted(500));
    }
}
