package com.bilibili;

/**
 * The app's build facts that requests carry.
 */
public class BuildInfo {
    /** The user agent that the app's API requests send. */
    public static String userAgent() {
        return "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example)";
    }
}
