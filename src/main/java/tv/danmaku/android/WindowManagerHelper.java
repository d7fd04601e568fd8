/*
 * Gets the default Display from the window service of the given context.
 */
package tv.danmaku.android;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class WindowManagerHelper {
    public static Display getDefaultDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
