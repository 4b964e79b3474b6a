package com.prisaza.dm.venue.android.emo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.server.StandInServer;

/**
 * The start: boots the app as a device does and follows each activity it starts, printing the
 * texts on screen and writing a PNG of each screen to target/screens, with the stand-in server
 * running beside it. Not part of the test run:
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
        StandInServer server = StandInServer.start(StandInServer.defaultData());
        try {
            int[] step = {0};
            AppDriver.run(a -> step[0] == 8, a -> show(++step[0], a), Long.getLong("launch.wait", 20000));
        } finally {
            server.stop();
        }
    }

    private static void show(int step, Activity activity) {
        AppDriver.idleFor(1500);
        File png = new File("target/screens", step + "-" + activity.getClass().getSimpleName() + ".png");
        try {
            AppDriver.screenshot(activity, png);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.out.println("=== screen " + step + ": " + activity.getClass().getName() + " -> " + png);
        System.out.print(AppDriver.texts(activity));
    }
}
