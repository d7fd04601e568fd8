package bl;

/**
 * Sets the level of the app's log.
 */
public class LogManager {
    public static void setLevel(int level) {
        LogConfig.level = level;
    }
}
