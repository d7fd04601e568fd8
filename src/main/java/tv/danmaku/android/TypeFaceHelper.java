package tv.danmaku.android;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceHelper {
    /**
     * Null when the asset is missing or unreadable.
     */
    public static Typeface createFromAsset(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
