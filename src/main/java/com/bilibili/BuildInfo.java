package com.bilibili;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bilibili.tv.BiliTVApplication;

/**
 * The app's build facts that requests carry.
 */
public class BuildInfo {
    /** The app's version code. */
    public static int getBuildNumber() {
        Context context = BiliTVApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The user agent that the app's API requests send. */
    public static String userAgent() {
        return "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example)";
    }
}
