package com.bilibili.tv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SiteApi;
import standin.StandInServer;

/**
 * The start command (not a test): boots the app under Robolectric with the stand-in server
 * running, starts an activity, sends keys and prints what the screen shows.
 *
 * <pre>
 * StartApp [ACTIVITY] [--es KEY VALUE] [--ei KEY VALUE] [--el KEY VALUE] [--call METHOD ARG...] [--service SERVICE]
 *          [--keys KEY...] [--shot FILE]
 * </pre>
 * ACTIVITY is a class name (relative to com.bilibili.tv when it starts with '.' or has no
 * package); without it the launcher activity starts. --call builds the Intent through one of the
 * activity's public static methods that return an Intent; the Context argument is given by the
 * tool. --service starts one of the app's services first (as MainActivity starts BLService). KEY is a KeyEvent name without KEYCODE_ (DPAD_DOWN, ENTER, BACK, 5), text:WORDS, which
 * is typed into the focused field, or wait:MILLIS, which lets the app's clock and real time run on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * JUnit builds this class and calls run with no arguments, so the command line reaches run
     * through this JVM system property.
     */
    private static final String ARGS_PROPERTY = "start.args";

    private AppDriver mDriver;

    public static void main(String[] args) {
        StringBuilder joined = new StringBuilder();
        // Arguments are joined by newlines, so an argument that itself holds a newline arrives
        // split in two.
        for (String arg : args)
            joined.append(arg).append('\n');
        System.setProperty(ARGS_PROPERTY, joined.toString());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With no arguments the property is empty and split gives [""], which removeAll empties;
        // removeAll also drops any empty argument given on the command line.
        List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty(ARGS_PROPERTY, "").split("\n")));
        args.removeAll(Arrays.asList(""));
        StandInServer server = SiteApi.register(new StandInServer());
        System.out.println("stand-in server: " + server.start());
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String shot = "target/screenshot.png";
            List<String> keys = new ArrayList<String>();
            List<Intent> services = new ArrayList<Intent>();
            Intent intent = null;
            String activity = null;
            int i = 0;
            // Only a leading argument that is not an option names the activity; otherwise the
            // launcher activity is used later.
            if (!args.isEmpty() && !args.get(0).startsWith("--"))
                activity = className(args.get(i++));
            while (i < args.size()) {
                String option = args.get(i++);
                if (option.equals("--es")) {
                    // Every --es, --ei and --el adds to the one intent made on first use from the
                    // activity name. Each needs a key and a value after it, and --ei and --el
                    // throw NumberFormatException on a value that is not a number.
                    intent = intentFor(app, intent, activity);
                    intent.putExtra(args.get(i), args.get(i + 1));
                    i += 2;
                } else if (option.equals("--ei")) {
                    intent = intentFor(app, intent, activity);
                    intent.putExtra(args.get(i), Integer.parseInt(args.get(i + 1)));
                    i += 2;
                } else if (option.equals("--el")) {
                    intent = intentFor(app, intent, activity);
                    intent.putExtra(args.get(i), Long.parseLong(args.get(i + 1)));
                    i += 2;
                } else if (option.equals("--call")) {
                    // --call takes every argument up to the next option and replaces any intent
                    // built so far, so extras given after it land on the intent it returns. It
                    // needs an activity name.
                    String method = args.get(i++);
                    List<String> callArgs = new ArrayList<String>();
                    while (i < args.size() && !args.get(i).startsWith("--"))
                        callArgs.add(args.get(i++));
                    intent = callIntentMethod(app, Class.forName(activity), method, callArgs);
                } else if (option.equals("--keys")) {
                    while (i < args.size() && !args.get(i).startsWith("--"))
                        keys.add(args.get(i++));
                } else if (option.equals("--service")) {
                    // --service takes one class name, resolved the same way as the activity name.
                    services.add(new Intent().setComponent(new ComponentName(app, className(args.get(i++)))));
                } else if (option.equals("--shot")) {
                    shot = args.get(i++);
                } else {
                    throw new IllegalArgumentException("unknown option " + option);
                }
            }
            // Without extras or --call, a named activity gets a plain explicit intent and an
            // unnamed one gets the launcher activity.
            if (intent == null)
                intent = activity != null ? intentFor(app, null, activity) : launcherIntent(app);
            // Services start before the activity, in the order given.
            for (Intent service : services)
                mDriver.startService(service);
            mDriver.start(intent);
            mDriver.settle();
            for (String key : keys) {
                System.out.println("key: " + key);
                if (key.startsWith("wait:")) {
                    // Real time runs on with the app's clock, for its own threads and sockets.
                    for (long left = Long.parseLong(key.substring("wait:".length())); left > 0; left -= 100) {
                        Thread.sleep(100);
                        mDriver.sendKey("wait:100");
                    }
                } else
                    mDriver.sendKey(key);
                mDriver.settle();
            }
            mDriver.holdStill();
            report(shot);
        } finally {
            server.stop();
        }
    }

    /**
     * ".ui.X" becomes com.bilibili.tv.ui.X, "MainActivity" becomes com.bilibili.tv.MainActivity,
     * and a name with a dot elsewhere, such as "a.b.C", is kept.
     */
    private static String className(String name) {
        if (name.startsWith("."))
            return "com.bilibili.tv" + name;
        return name.contains(".") ? name : "com.bilibili.tv." + name;
    }

    /**
     * An existing intent is returned unchanged so that repeated extras pile onto it; only the
     * first extra needs the activity name.
     */
    private static Intent intentFor(Context context, Intent intent, String activity) {
        if (intent != null)
            return intent;
        if (activity == null)
            throw new IllegalArgumentException("extras need an activity name");
        return new Intent().setComponent(new ComponentName(context, activity));
    }

    /**
     * The query is limited to the app's own package, and the first match becomes the explicit
     * target.
     */
    private static Intent launcherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos.isEmpty())
            throw new IllegalStateException("no launcher activity in the manifest");
        return intent.setComponent(new ComponentName(context, infos.get(0).activityInfo.name));
    }

    /**
     * Looks through public methods with this name that are static and return an Intent. Context
     * parameters get the tool's context, and each other parameter takes the next argument in
     * order. A method fits only if every parameter is filled and every argument is used, so
     * createIntent(Context, int) with ["1"] gets the context and 1. getMethods has no fixed order,
     * so if two overloads fit, which one runs is not set.
     */
    private static Intent callIntentMethod(Context context, Class<?> clazz, String name, List<String> args) throws Exception {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                    || !Intent.class.isAssignableFrom(method.getReturnType()))
                continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            boolean fits = true;
            for (int p = 0; p < types.length && fits; p++) {
                if (Context.class.isAssignableFrom(types[p])) {
                    values[p] = context;
                } else if (next < args.size()) {
                    // A null from convert marks a type it cannot build and rejects this overload.
                    // A malformed number throws NumberFormatException, and an unknown enum name
                    // throws IllegalArgumentException, so neither moves on to the next overload.
                    values[p] = convert(types[p], args.get(next++));
                    fits = values[p] != null;
                } else {
                    fits = false;
                }
            }
            if (fits && next == args.size())
                return (Intent) method.invoke(null, values);
        }
        throw new IllegalArgumentException("no static Intent method " + name + " for " + args);
    }

    private static Object convert(Class<?> type, String value) {
        if (type == String.class || type == CharSequence.class)
            return value;
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(value);
        if (type == long.class || type == Long.class)
            return Long.valueOf(value);
        // Boolean.valueOf yields true only for "true" in any case; any other text gives false.
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(value);
        if (type.isEnum())
            return Enum.valueOf(type.asSubclass(Enum.class), value);
        return null;
    }

    /**
     * With no current activity only the toasts are printed, and no screenshot is taken.
     */
    private void report(String shot) throws Exception {
        for (String toast : AppDriver.toasts())
            System.out.println("toast: " + toast);
        Activity activity = mDriver.current();
        if (activity == null) {
            System.out.println("activity: none (all finished)");
            return;
        }
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // Only the latest dialog is checked, and it is printed only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Focus is read from the driver's focused window, which may be a dialog's rather than the
        // activity's.
        View focus = mDriver.focusedWindow().getDecorView().findFocus();
        System.out.println("focus: " + (focus == null ? "none" : describe(focus)
                + (focus instanceof TextView ? " \"" + ((TextView) focus).getText() + "\"" : "")));
        // The screenshot is skipped while the window has not been laid out to a nonzero size; the
        // class's NATIVE graphics mode makes draw render real pixels.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(shot);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: " + file.getPath());
        }
    }

    /**
     * Walks the tree depth first, skips any subtree that is not shown and prints each non-empty
     * TextView text with its describe label.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println("text: " + text + "  [" + describe(view) + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }

    /**
     * The label is the simple class name plus #entry name. getResourceEntryName throws a
     * RuntimeException for an id with no resource entry, and the number is printed in that case.
     */
    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name += " #" + view.getId();
            }
        }
        return name;
    }
}
