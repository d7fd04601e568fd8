/*
 * Asks the system connectivity service whether the active network is metered, as the platform
 * judges it.
 */
package tv.danmaku.android;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityManagerHelper {
    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered();
    }
}
