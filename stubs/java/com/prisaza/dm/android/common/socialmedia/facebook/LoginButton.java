/* Stand-in for the Facebook SDK example's LoginButton: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Signs in (locally, see Facebook) or out on click, stores the session and tells SessionEvents.
 */
public class LoginButton extends Button {

    private Facebook fb;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Activity activity, final Facebook fb, final String[] permissions) {
        this.fb = fb;
        updateLabel();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fb.isSessionValid()) {
                    SessionEvents.onLogoutBegin();
                    // Signs out at once on the UI thread and reports the finish straight after,
                    // unlike the SDK example, which logs out through AsyncFacebookRunner in the
                    // background and reports the finish later.
                    fb.logout();
                    SessionStore.clear(getContext());
                    updateLabel();
                    SessionEvents.onLogoutFinish();
                } else {
                    fb.authorize(activity, permissions, new LoginDialogListener());
                }
            }
        });
    }

    private void updateLabel() {
        setText(fb.isSessionValid() ? "Log out" : "Log in with Facebook");
    }

    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionStore.save(fb, getContext());
            updateLabel();
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
}
