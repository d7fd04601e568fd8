package tv.danmaku.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * A helper class determine system features or system properties of the display device.(to get
 * more info, search the keyword: {@link android.content.pm.PackageManager}.)
 */
public class SystemFeatureHelper {

    /**
     * Check whether the device has the given system feature.
     */
    public static boolean hasSystemFeature(final Context context, final String feature) {
        // The context must be non-null.
        return context.getPackageManager().hasSystemFeature(feature);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean hasFakeTouch(final Context context) {
        // Before API 11 this returns false without asking, because the FEATURE_FAKETOUCH constant
        // does not exist there.
        return BuildHelper.isApi11_HoneyCombOrLater() ?
                hasSystemFeature(context, PackageManager.FEATURE_FAKETOUCH) : false;
    }
}
