/*
 * Launcher for this app that turns off the manifest version check done before start-up. It also
 * replaces the continue dialog with one that either starts a full update or ends the app. OK opens
 * the update activity with full_update set to true. Cancel dismisses the dialog and kills the
 * app's own process.
 */
package com.prisaza.dm.venue.android.emo.activities;

import android.view.View;
import android.view.WindowManager;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.activities.LauncherActivity;
import com.prisaza.dm.android.venuelib.activities.UpdateActivity;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.dialogs.VenueDialog;

public class HMLauncherActivity extends LauncherActivity {

    /**
     * overridden to skip the manifest version check
     */
    @Override
    protected void preInitializeChecking() {
        // Logs a warning instead of running the check, so start-up goes on whatever the manifest
        // version is.
        Logs.w(this, "i dont check manifest version in first year.");
    }

    @Override
    protected void showDialogToContinue() {
        try {
            final VenueDialog dialog = new VenueDialog(this);
            dialog.setIcon(R.drawable.appicon);
            dialog.setTitle("");
            dialog.setMessage(R.string.update_initial);
            dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target intent is looked up by the update activity's simple class name,
                    // and full_update tells it to run a complete update.
                    HMLauncherActivity.this.startActivity(VenueApp.getTarget(HMLauncherActivity.this, UpdateActivity.class.getSimpleName()).putExtra("full_update", true));
                    dialog.dismiss();
                    return;
                }
            });

            dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Remove the program
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            });

            dialog.show();
        } catch (WindowManager.BadTokenException sqle) {
            Logs.e(this, sqle.toString());
        }

    }

}
