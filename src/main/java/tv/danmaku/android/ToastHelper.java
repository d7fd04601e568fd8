package tv.danmaku.android;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts through the application context, so that a toast does not hold the activity.
 */
public class ToastHelper {
    public static void showToastShort(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context context, int resId) {
        showToastShort(context, context.getString(resId));
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
}
