package com.prisaza.dm.venue.android.emo;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: boots the app as a device does and follows each activity it starts, printing the
 * texts on screen and writing a PNG of each screen to target/screens. Not part of the test run:
 * mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        for (int step = 1; activity != null && step <= 5; step++) {
            show(step, activity);
            Intent next = AppDriver.nextStarted(Long.getLong("launch.wait", 20000));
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
