/*
 * Looks up an activity's display label through the PackageManager.
 */
package tv.danmaku.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class PackageManagerHelper {
    /**
     * Null when the activity is not installed.
     */
    public static String getActivityLabel(Context context, ComponentName component) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra metadata. A component that the PackageManager doesn't know
            // throws NameNotFoundException.
            ActivityInfo info = pm.getActivityInfo(component, 0);
            // loadLabel returns a CharSequence, which is turned into a String here.
            return String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
