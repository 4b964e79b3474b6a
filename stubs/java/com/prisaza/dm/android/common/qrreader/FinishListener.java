/* Stand-in for the ZXing Android client's FinishListener: a small working replacement written from its callers. */
package com.prisaza.dm.android.common.qrreader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the camera error dialog is confirmed or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
