package com.prisaza.dm.venue.android.emo;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start: boots the app as a device does and follows each activity it starts, printing the
 * texts on screen and writing a PNG of each screen to target/screens. Not part of the test run:
 * mvn -q test -Dtest=LaunchApp (-Dlaunch.log=true also prints the log)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("launch.log")) {
            ShadowLog.stream = System.out;
        }
        Activity activity = AppDriver.launch();
        Activity caller = null;
        Intent startedWith = null;
        int requestCode = -1;
        for (int step = 1; activity != null && step <= 6; step++) {
            show(step, activity);
            Intent next = AppDriver.nextStarted(Long.getLong("launch.wait", 20000));
            if (next == null && requestCode >= 0) {
                // the screen waits for the user: go back, as a user skipping it does,
                // and hand its result to the screen that asked for it
                activity.onBackPressed();
                if (!activity.isFinishing()) {
                    break;
                }
                shadowOf(caller).receiveResult(startedWith, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                System.out.println("(back pressed, result handed to " + caller.getClass().getSimpleName() + ")");
                activity = caller;
                next = AppDriver.nextStarted(Long.getLong("launch.wait", 20000));
            }
            caller = activity;
            startedWith = next;
            requestCode = AppDriver.lastRequestCode;
            activity = next == null ? null : AppDriver.start(next);
        }
    }

    private static void show(int step, Activity activity) throws Exception {
        AppDriver.idleFor(1500);
        File png = new File("target/screens", step + "-" + activity.getClass().getSimpleName() + ".png");
        AppDriver.screenshot(activity, png);
        System.out.println("=== screen " + step + ": " + activity.getClass().getName() + " -> " + png);
        System.out.print(AppDriver.texts(activity));
    }
}
