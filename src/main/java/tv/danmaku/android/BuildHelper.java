/*
 * Answers platform questions from android.os.Build: whether the running API level reaches a given
 * release, and whether the device lists a given ABI.
 */
package tv.danmaku.android;

import android.os.Build;

public class BuildHelper {
    public static boolean isApi11_HoneyCombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isApi16_JellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isApi18_JellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean supportX86() {
        return supportAbi("x86");
    }

    public static boolean supportARMv7a() {
        return supportAbi("armeabi-v7a");
    }

    /**
     * Each entry of Build.SUPPORTED_ABIS is matched exactly and case-sensitively; the result is
     * false when none matches.
     */
    private static boolean supportAbi(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (abi.equals(supported))
                return true;
        }
        return false;
    }
}
