package com.prisaza.dm.venue.android.emo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Drives the app as a device does: the launcher activity, then each activity the app starts. */
public final class AppDriver {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<String> bindable = new HashSet<>();
    private static int startId;
    private static int boundSeen;
    private static int lastRequestCode = -1;
    private static Activity current;

    private AppDriver() {
    }

    /** Drains the main looper until cond holds; background tasks run on real threads. */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
        }
    }

    /** Drains the main looper for the given time. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Hosts the manifest's services as a device does: each is created once, a bind gets its
     * binder, and a start runs its onStartCommand (see step()).
     */
    public static void hostServices() {
        services.clear();
        bindable.clear();
        Application app = RuntimeEnvironment.getApplication();
        boundSeen = shadowOf(app).getBoundServiceConnections().size();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services) {
                ComponentName name = new ComponentName(app, service.name);
                IBinder binder = service(name).get().onBind(new Intent().setComponent(name));
                if (binder != null) {
                    bindable.add(service.name);
                }
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ServiceController<? extends Service> service(ComponentName name) {
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name.getClassName(), controller);
        }
        return controller;
    }

    /** Starts the LAUNCHER activity resolved through the package manager. */
    public static Activity launch() {
        hostServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Starts the app and follows each activity it starts, as a user who skips what waits for
     * them (an activity started for a result is left with back); onScreen sees each screen.
     * Ends at the first screen that until accepts, or when nothing more is started.
     */
    public static Activity run(Predicate<Activity> until, Consumer<Activity> onScreen, long waitMs) {
        Activity activity = launch();
        Activity caller = null;
        Intent startedWith = null;
        int requestCode = -1;
        while (true) {
            onScreen.accept(activity);
            if (until.test(activity)) {
                return activity;
            }
            // a screen started for a result waits for the user: give it a second
            Intent next = nextStarted(requestCode >= 0 ? Math.min(waitMs, 1000) : waitMs);
            if (next == null && requestCode >= 0) {
                activity.onBackPressed();
                if (!activity.isFinishing()) {
                    return activity;
                }
                shadowOf(caller).receiveResult(startedWith, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = caller;
                next = nextStarted(waitMs);
            }
            if (next == null) {
                return activity;
            }
            caller = activity;
            startedWith = next;
            requestCode = lastRequestCode;
            activity = start(next);
        }
    }

    /** Starts the app as a user does and returns the home screen. */
    public static CommonFragmentActivityCebit home() {
        Activity home = run(a -> a instanceof CommonFragmentActivityCebit, a -> { }, 20000);
        idleFor(500);
        return (CommonFragmentActivityCebit) home;
    }

    /** Builds the activity an intent resolves to through the manifest, as a device would. */
    public static Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
            current = activity;
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity the app started, or null when none was started within the time;
     * lastRequestCode tells whether it was started for a result (-1: not).
     */
    public static Intent nextStarted(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            ShadowActivity.IntentForResult forResult = current == null ? null : shadowOf(current).peekNextStartedActivityForResult();
            lastRequestCode = forResult == null ? -1 : forResult.requestCode;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
        }
    }

    /** Waits for the next activity the app starts and builds it. */
    public static Activity follow(long timeoutMs) {
        Intent next = nextStarted(timeoutMs);
        if (next == null) {
            throw new AssertionError("no activity started in " + timeoutMs + " ms");
        }
        return start(next);
    }

    /** The texts shown in the activity's window and in the latest dialog, one per line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            if (view.getId() > 0) {
                try {
                    id = view.getResources().getResourceEntryName(view.getId()) + ": ";
                } catch (RuntimeException e) {
                    id = "";
                }
            }
            sb.append(id).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /** Runs what is due on the main looper, lets its clock go on by 20 ms and the threads by 5 ms. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Robolectric records a bind as a start too: each new bound connection cancels one
        // recorded bare intent (no extras) of a service that binds
        Application app = RuntimeEnvironment.getApplication();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        int binds = Math.max(0, bound - boundSeen);
        boundSeen = bound;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue;
            }
            boolean bare = started.getExtras() == null || started.getExtras().isEmpty();
            if (binds > 0 && bare && bindable.contains(started.getComponent().getClassName())) {
                binds--;
            } else {
                service(started.getComponent()).withIntent(started).startCommand(0, ++startId);
            }
        }
        sleep(5);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
