/*
 * Thin wrappers that read values through a context's Resources and fall back when getResources()
 * returns null. The fallbacks are null for object results, 0 for colours, the caller's default for
 * integers, and the unchanged input for dp/px conversion. The context itself must be non-null,
 * since every method calls getResources() on it directly.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

@Deprecated
public class ResourcesHelper {

    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = null;
        Resources res = context.getResources();

        if (res != null) {
            drawable = res.getDrawable(id);
        }

        return drawable;
    }

    public static int getColor(Context context, int id) {
        // A missing Resources yields 0, which looks the same as a resource colour whose value is
        // 0.
        int color = 0;
        Resources res = context.getResources();

        if (res != null) {
            color = res.getColor(id);
        }

        return color;
    }

    public static String[] getStringArray(Context context, int id) {
        String[] array = null;
        Resources res = context.getResources();

        if (res != null) {
            array = res.getStringArray(id);
        }

        return array;
    }

    public static int getInteger(Context context, int id, int defValue) {
        int integer = defValue;
        Resources res = context.getResources();

        if (res != null) {
            integer = res.getInteger(id);
        }

        return integer;
    }

    public static int[] getIntArray(Context context, int id) {
        int[] array = null;
        Resources res = context.getResources();

        if (res != null) {
            array = res.getIntArray(id);
        }

        return array;
    }

    public static String getStringArrayElement(Context context, int id, int index) {
        String element = null;

        // Negative indexes are rejected before the array is loaded, and indexes at or past the
        // length give null; for example, index 3 on a three-element array returns null.
        if (index >= 0) {
            String[] array = getStringArray(context, id);

            if (array != null && index < array.length) {
                element = array[index];
            }
        }

        return element;
    }

    public static float px2dp(Context context, float value) {
        Resources res = context.getResources();

        if (res != null) {
            // Divides by the display density; for example, 90 px at density 3.0 gives 30 dp.
            return value / res.getDisplayMetrics().density;
        } else {
            return value;
        }
    }

    public static float dp2px(Context context, float value) {
        Resources res = context.getResources();

        if (res != null) {
            // Multiplies by the density, so 30 dp at density 3.0 gives 90 px, the inverse of
            // px2dp.
            return value * res.getDisplayMetrics().density;
        } else {
            return value;
        }
    }

    public static String getString(Context context, int id) {
        String str = null;
        Resources res = context.getResources();

        if (res != null) {
            str = res.getString(id);
        }

        return str;
    }
}
