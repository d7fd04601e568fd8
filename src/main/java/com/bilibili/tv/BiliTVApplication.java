/*
 * Sets up the application at startup: it stores itself as a static instance, decides once whether
 * the device counts as a TV, and starts both image loaders. The result goes into the public static
 * isTV flag. A preference written by setPrefTV forces it true; otherwise system features decide,
 * then the SoC vendor or the model name. setPrefTV only writes the preference, so it takes effect
 * at the next onCreate, the only caller of checkTVFeatrue.
 */
package com.bilibili.tv;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bilibili.tv.app.DefaultImageLoaderConfiguration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.utils.device.SocId;
import tv.danmaku.bili.utils.device.TVModels;

public class BiliTVApplication extends Application {
    /**
     * Written by checkTVFeatrue during onCreate and false until then.
     */
    public static boolean isTV = false;

    private static final String TAG = "BiliTV";
    private static final String KEY_TV = "istv";
    private static BiliTVApplication sInstance;

    /** The running application, for code that has no context of its own. */
    public static BiliTVApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so getInstance returns this from here on.
        sInstance = this;

        checkTVFeatrue();

        ImageLoader.getInstance().init(DefaultImageLoaderConfiguration.getDefaultConfiguration(this));
        // The newer screens show images through Fresco.
        Fresco.initialize(this);
    }

    private void checkTVFeatrue() {
        boolean istv_pref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_TV, false);
        if (istv_pref) {
            isTV = true;
        } else {
            // The checks run in order and the first matching feature wins: a TV feature beats
            // telephony, which beats a touchscreen.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                DebugLog.i(TAG, "Running on a TV that has television type feature !");
                isTV = true;
            } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                DebugLog.i(TAG, "Running on phone");
                isTV = false;
            } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                // A touchscreen device without telephony leaves isTV false here, so it falls
                // through to the SoC and model check.
                DebugLog.i(TAG, "Running on devices that don't support telphony but have a touchscreen.");
            } else {
                DebugLog.i(TAG, "May be Running on a TV!");
                isTV = true;
            }
            // Any device not yet judged a TV reaches the fallback, so a phone whose SoC vendor is
            // Amlogic still ends with isTV true.
            if (isTV) return;
            isTV = SocId.getMySocVendor() == SocId.VENDOR.Amlogic || TVModels.isTVModel(
                    Build.MODEL);
        }
    }

    public static void setPrefTV(Context context) {
        // commit writes true under the istv key synchronously, and no path here ever clears it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TV, true)
                .commit();
    }
}
