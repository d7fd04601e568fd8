/*
 * Receiver for the broadcast that NotificationUtils attaches to notification taps, under the
 * action and extra key below; onReceive does nothing with it.
 */
package org.zenmenex.giant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    public static final String ACTION_OPEN_NOTIFICATION = "NotificationReceiver.ACTION.OPEN_NOTIFICATION";
    public static final String EXTRAS_INTENT = "NotificationReceiver:intent";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
