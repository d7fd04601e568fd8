package com.bilibili.tv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app inside Robolectric as a TV would: starts activities, follows the ones the app
 * starts or finishes, sends remote keys and lets the app settle. Used by the start command and
 * the tests.
 */
public class AppDriver {
    private static final long SETTLE_LIMIT_MS = 30000;
    /** The app's clock moves by this much per step while the driver waits. */
    private static final long STEP_MS = 50;
    /** Steps with nothing to do before the app counts as settled: longer than its 200 ms delays. */
    private static final int QUIET_STEPS = 5;
    /** Steps with nothing drawn before the screen counts as still, and how long that may take. */
    private static final int STILL_STEPS = 10;
    private static final long STILL_LIMIT_MS = 3000;

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
    private final Map<Activity, Integer> mRequestCodes = new HashMap<Activity, Integer>();
    private int mStartId;
    private Bitmap mFrame;

    /**
     * Creates the app's services, as binding with BIND_AUTO_CREATE would, so that their binders
     * reach the activities that bind them.
     */
    public AppDriver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not tell the connection it was disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null)
            return;
        for (ServiceInfo serviceInfo : info.services) {
            ComponentName component = new ComponentName(app, serviceInfo.name);
            Intent intent = new Intent().setComponent(component);
            ServiceController<? extends Service> controller = Robolectric.buildService(
                    Class.forName(serviceInfo.name).asSubclass(Service.class), intent).create();
            mServices.put(serviceInfo.name, controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
        }
    }

    /** Delivers a start command to the app's service that the intent names. */
    public void startService(Intent intent) {
        ServiceController<? extends Service> controller = mServices.get(intent.getComponent().getClassName());
        controller.withIntent(intent).startCommand(0, ++mStartId);
    }

    public Service service(Class<? extends Service> clazz) {
        return mServices.get(clazz.getName()).get();
    }

    /**
     * Stands in for the device, a TV box: it has the television feature and no touchscreen (the
     * application, which checks them as it starts, starts again to see them), any media URL plays
     * for ten minutes, the network is
     * Wi-Fi (not metered) whose address is loopback, so what listens on the box is reached on this
     * machine, and the screen is driven by keys, so it is not in touch mode and views take focus.
     */
    public static void standInDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEVISION, true);
        app.onCreate();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600000, 100);
            }
        });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Sends each key and lets the app settle after it. */
    public void sendKeys(String... keys) throws Exception {
        for (String key : keys) {
            sendKey(key);
            settle();
        }
    }

    /** The texts of the shown text views of the activity in front, in view-tree order. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        texts(current().getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The activity in front, or null when all have finished. */
    public Activity current() {
        return mStack.isEmpty() ? null : top().get();
    }

    public View focus() {
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView().findFocus();
    }

    public void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!mStack.isEmpty())
            top().pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent);
        mStack.add(controller);
        controller.setup();
        // Robolectric's getCurrentFocus() answers what it is told: tell it where the focus goes.
        final Activity activity = controller.get();
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        shadowOf(activity).setCurrentFocus(newFocus);
                    }
                });
    }

    /** Stops and destroys every activity, as leaving the app does, so that none keeps working. */
    public void finishAll() {
        if (!mStack.isEmpty())
            top().pause().stop();
        while (!mStack.isEmpty())
            mStack.remove(mStack.size() - 1).destroy();
    }

    ActivityController<? extends Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    /**
     * Runs the main looper and waits for the AsyncTasks until nothing is left to do; then follows
     * the activities that were started or finished.
     */
    public void settle() throws Exception {
        long deadline = System.currentTimeMillis() + SETTLE_LIMIT_MS;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (quiet < QUIET_STEPS && System.currentTimeMillis() < deadline) {
            step(STEP_MS);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                busy = true;
                startService(service);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                busy = true;
                followStarted(started);
            }
            if (!mStack.isEmpty() && top().get().isFinishing()) {
                busy = true;
                Activity finished = top().get();
                Integer requestCode = mRequestCodes.remove(finished);
                top().pause().stop().destroy();
                mStack.remove(mStack.size() - 1);
                if (!mStack.isEmpty()) {
                    // A result goes back to the activity that asked for it, before it resumes.
                    if (requestCode != null)
                        ReflectionHelpers.callInstanceMethod(Activity.class, top().get(), "onActivityResult",
                                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
                    top().restart().resume();
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 50);
        }
    }

    /**
     * Moves the app's clock on by one step, running what falls due, then draws the windows in
     * front whose views asked for it, as the TV's screen does each frame (the host draws none by
     * itself), so that what moves on as it is drawn, such as a cover's fade-in, does. Returns
     * whether a frame was drawn.
     */
    private boolean step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        if (mStack.isEmpty())
            return false;
        boolean drawn = drawFrame(top().get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            drawn |= drawFrame(dialog.getWindow().getDecorView());
        return drawn;
    }

    private boolean drawFrame(View decor) {
        if (!decor.isDirty() || decor.getWidth() <= 0 || decor.getHeight() <= 0)
            return false;
        if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight())
            mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(mFrame));
        return true;
    }

    /**
     * Lets the app run on, drawing its frames, until the screen has held still for a while (the
     * images that were still loading have come in and faded in), or for at most STILL_LIMIT_MS.
     */
    public void holdStill() throws Exception {
        long deadline = System.currentTimeMillis() + STILL_LIMIT_MS;
        for (int still = 0; still < STILL_STEPS && System.currentTimeMillis() < deadline; ) {
            still = step(STEP_MS) ? 0 : still + 1;
            Thread.sleep(STEP_MS);
        }
    }

    private void followStarted(Intent intent) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("started outside the app: " + intent);
                return;
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        System.out.println("started: " + intent.getComponent().getClassName());
        ShadowActivity.IntentForResult forResult = mStack.isEmpty() ? null : shadowOf(top().get()).getNextStartedActivityForResult();
        start(intent);
        if (forResult != null && forResult.requestCode >= 0)
            mRequestCodes.put(top().get(), forResult.requestCode);
    }

    public void sendKey(String key) {
        if (mStack.isEmpty())
            return;
        Window window = focusedWindow();
        if (key.startsWith("wait:")) {
            for (long left = Long.parseLong(key.substring("wait:".length())); left > 0; left -= STEP_MS)
                step(Math.min(STEP_MS, left));
            return;
        }
        if (key.startsWith("text:")) {
            View focus = window.getDecorView().findFocus();
            if (focus instanceof EditText)
                ((EditText) focus).append(key.substring("text:".length()));
            else
                System.out.println("no text field has focus");
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            throw new IllegalArgumentException("unknown key " + key);
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = focusDirection(code);
        View focus = window.getDecorView().findFocus();
        // What the window does with an arrow key that no view took: move the focus, or, when no
        // view has it, give it to the first that takes it.
        if (!handled && direction != 0 && focus != null) {
            View next = focus.focusSearch(direction);
            if (next != null)
                next.requestFocus(direction);
        } else if (!handled && direction != 0) {
            window.getDecorView().restoreDefaultFocus();
        }
    }

    /** The window that gets the keys: a dialog that is showing, else the activity in front. */
    public Window focusedWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : top().get().getWindow();
    }

    /** The texts of the toasts shown since the app started, oldest first. */
    public static List<String> toasts() {
        List<String> out = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            out.add(ReflectionHelpers.<String>getField(Shadow.extract(toast), "text"));
        return out;
    }

    private static int focusDirection(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                return 0;
        }
    }
}
