package com.bilibili;

/**
 * Whether every event is uploaded at once; off, so only forced events are.
 */
public class InfoEyesManager {
    private static final InfoEyesManager sInstance = new InfoEyesManager();

    public static InfoEyesManager getInstance() {
        return sInstance;
    }

    public boolean isRealtimeEnabled() {
        return false;
    }
}
