package com.bilibili.tv;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's SystemClock as a TV's: a sleep on a background thread waits in real time, as it
 * does on a device, instead of moving the app's clock, so that a thread that polls every few
 * seconds asks that often and the app's own timeouts keep their length. On the main thread a
 * sleep moves the clock, as Robolectric's does. robolectric.properties hands it in.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The wait ends early and the thread keeps its interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
