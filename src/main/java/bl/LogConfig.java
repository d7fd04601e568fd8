package bl;

import android.util.Log;

/**
 * The lowest priority (android.util.Log's) that the app's log keeps.
 */
public class LogConfig {
    public static int level = Log.INFO;
}
