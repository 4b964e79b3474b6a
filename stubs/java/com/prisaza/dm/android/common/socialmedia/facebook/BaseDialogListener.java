/* Stand-in for the Facebook SDK example's BaseDialogListener: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.socialmedia.facebook;

/**
 * Ignores errors and cancel; subclasses implement onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

    public void onFacebookError(FacebookError e) {
    }

    public void onCancel() {
    }
}
