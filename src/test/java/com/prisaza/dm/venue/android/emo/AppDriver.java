package com.prisaza.dm.venue.android.emo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisaza.dm.android.common.qrreader.camera.CameraManager;
import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.fragments.SlideFragment;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.venue.android.emo.activities.CommonFragmentActivityCebit;
import com.prisaza.dm.venue.android.emo.activities.QRActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import standin.server.StandInServer;

/** Drives the app as a device does: the launcher activity, then each activity the app starts. */
public final class AppDriver {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<String> bindable = new HashSet<>();
    private static int startId;
    private static int boundSeen;
    private static int lastRequestCode = -1;
    private static Activity current;
    /** The support loaders' pool (ModernAsyncTask is not public). */
    private static ThreadPoolExecutor loaders;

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

    /**
     * Drains the main looper for the given time, and on while the app's background tasks (loaders,
     * AsyncTasks) still run, up to 15 s more, so that a slow machine sees the same screens.
     */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end || busy() && System.currentTimeMillis() < end + 15000) {
            step();
        }
    }

    /** Whether a task of the AsyncTask or the loaders' pool runs or waits. */
    private static boolean busy() {
        if (loaders == null) {
            try {
                Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
                field.setAccessible(true);
                loaders = (ThreadPoolExecutor) field.get(null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        for (ThreadPoolExecutor executor : new ThreadPoolExecutor[] { (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, loaders }) {
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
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

    /** Taps the item of the main menu (R.id.lsComposer) with the title; the caller drains. */
    public static void clickMenu(Activity home, String title) {
        ListView list = home.findViewById(R.id.lsComposer);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens the item of the main menu with the title and drains for 2 s while its screen loads. */
    public static void menu(Activity home, String title) {
        clickMenu(home, title);
        idleFor(2000);
    }

    /** Drains until the activity shows the text, 10 s at most. */
    public static void shows(Activity activity, String text) {
        try {
            idleUntil(() -> texts(activity).contains(text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + "\n" + texts(activity));
        }
    }

    /** Taps the shown text: its list row, or the clickable view holding it; drains for 0.3 s. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text, TextView.class);
        if (view == null) {
            throw new AssertionError("not shown: " + text + "\n" + texts(activity));
        }
        while (true) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable() || !(parent instanceof View)) {
                view.performClick();
                break;
            }
            view = (View) parent;
        }
        idleFor(300);
    }

    /** The list row under root that shows the text. */
    public static View row(View root, String text) {
        View row = find(root, text, TextView.class);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row under root that shows the text and drains for 1.5 s. */
    public static void click(View root, String text) {
        View row = row(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idleFor(1500);
    }

    /** The visible button of the latest screen that shows exactly the text. */
    public static Button button(BaseFragmentActivity activity, String text) {
        View button = find(activity.getLastestFragment().getView(), text, Button.class);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        return (Button) button;
    }

    /** The first visible view of the type under view that shows exactly the text, or null. */
    private static View find(View view, String text, Class<? extends TextView> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web view of the latest screen. */
    public static WebView webView(BaseFragmentActivity activity) {
        return activity.getLastestFragment().getView().findViewById(R.id.webview_compontent);
    }

    /** The URL the web view of the latest screen loaded last. */
    public static String loadedUrl(BaseFragmentActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Stores a bookmark as the bookmark button does (status 2 added, 1 removed). */
    public static void bookmark(String legacyId, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("legacyId", legacyId);
        values.put("type", type);
        values.put("status", status);
        values.put("synchronized", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BookmarkContentProvider.getContentUri(), values);
    }

    /** Logs the visitor in at the account server, then starts the app as a user does. */
    public static CommonFragmentActivityCebit home(String user, String password) {
        if (!MyVenueManager.getInstance().login(RuntimeEnvironment.getApplication(), user, password)) {
            throw new AssertionError("login refused: " + user);
        }
        return home();
    }

    /** Opens the My-Venue drawer with a tap on its handle and drains until it shows the text. */
    public static SlideFragment openMyVenue(CommonFragmentActivityCebit home, String text) {
        SlideFragment myVenue = home.getLatestFragmentFromMyVenue();
        if (!myVenue.getCommonSlidingDrawer().isOpened()) {
            View handle = myVenue.getCommonSlidingDrawer().getChildAt(0);
            float x = handle.getLeft() + handle.getWidth() / 2f;
            float y = handle.getTop() + handle.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            myVenue.getCommonSlidingDrawer().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idleSyncUntil(() -> myVenue.getCommonSlidingDrawer().isOpened() && texts(home).contains(text), 5000);
        return myVenue;
    }

    /**
     * idleUntil of the account tests: it runs only the services the app started with extras, as
     * BookmarkService; Robolectric lists each bindService as a start too, which would run a sync
     * without credentials. A time of 1 s or less just drains.
     */
    public static void idleSyncUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (timeoutMs > 1000) {
                    throw new AssertionError("condition not met in " + timeoutMs + " ms");
                }
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getExtras() != null) {
                    Robolectric.buildService(BookmarkService.class, started).create().startCommand(0, 1);
                }
            }
            sleep(5);
        }
    }

    /** GET, or POST of a form when given. */
    public static String http(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The camera's surface appears and a preview frame shows the code. */
    public static void scan(QRActivity activity, String code) throws Exception {
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());

        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadowCamera = Shadow.extract(camera);
        shadowCamera.invokePreviewCallback(nv21(code, size.width, size.height));
    }

    /** An NV21 frame: black QR modules on white in the luminance plane, neutral chroma. */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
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

    /** Sleeps on this thread for the given time. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stand-in server around each test of a class, as a JUnit rule. */
    public static final class Server extends ExternalResource {

        private StandInServer server;

        @Override
        protected void before() throws IOException {
            start(StandInServer.defaultData());
        }

        @Override
        protected void after() {
            stop();
        }

        /** Starts the server over the data folder in place of a running one. */
        public void start(File data) throws IOException {
            stop();
            server = StandInServer.start(data);
        }

        /** Stops the server if it runs. */
        public void stop() {
            if (server != null) {
                server.stop();
                server = null;
            }
        }

        /** The data folder the server works on. */
        public File data() {
            return server.data();
        }
    }
}
