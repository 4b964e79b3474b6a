/*
 * Listens for the update-needed broadcast and, when an update is available, asks the user in a
 * dialog whether to start it. The receiver is tied to one activity. It shows the dialog only while
 * that activity has a latest fragment that is not an UpdateFragment and no earlier dialog from
 * this receiver is still showing. Choosing yes runs an UpdateAction on that activity; choosing no
 * just closes the dialog.
 */
package com.prisaza.dm.android.venuelib.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.dialogs.VenueDialog;
import com.prisaza.dm.android.venuelib.fragments.UpdateFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.UpdateAction;

import java.util.HashMap;
import java.util.Map;

public class UpdateNotificationReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();
    BaseFragmentActivity activity;
    /**
     * Last dialog shown, kept so that a repeated broadcast does not stack a second dialog on top
     * of a visible one.
     */
    VenueDialog dialog;

    public UpdateNotificationReceiver(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logs.d(TAG, "onReceive message:" + intent.getAction());

        // Update Available
        if(intent.getAction().equals(UpdateService.UPDATE_NEEDED_INTENT) && context.getPackageName().equals(intent.getPackage())) {
            // The enclosing check accepts only broadcasts addressed to this app's package, as
            // UpdateNeededTask sends them. A missing extra reads as false.
            boolean updateNeeded = intent.getBooleanExtra(UpdateService.UPDATE_VALUE_KEY, false);

            if(updateNeeded) {
                if(activity != null && activity.getLastestFragment() != null && !(activity.getLastestFragment() instanceof UpdateFragment) && (dialog == null || !dialog.isShowing())) {
                    showNotificationDialog(activity);
                }
            }
        }
    }

    private void showNotificationDialog(final BaseFragmentActivity activity) {
        dialog = new VenueDialog(activity);
        dialog.setIcon(null);
        dialog.setTitle(R.string.update_popup_title);
        dialog.setMessage(R.string.update_popup_text);
        dialog.setPositiveButton(R.string.update_popup_yes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> bundle = new HashMap<>();
                bundle.put("name_id", "Update");
                bundle.put("dialog_status", "check status");
                Action action = new UpdateAction(bundle);
                // The action runs on the activity captured when the dialog was built, and the
                // dialog is dismissed afterwards.
                action.run(activity);

                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.update_popup_no, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
