package bl;

import android.content.Context;

import com.bilibili.NetworkMonitor;

/**
 * Whether the device is online, through the app's network monitor.
 */
public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        NetworkMonitor.getInstance().init(context);
        return NetworkMonitor.getInstance().getNetworkType() != 3;
    }
}
