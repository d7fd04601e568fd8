package com.bilibili;

/**
 * Reports how an upgrade of the Lua scripts went, to the log.
 */
public class LuaUpgradeReporter {
    private static final String TAG = "LuaUpdate";

    public static void reportFailure(int code) {
        LuaEnvironment.logError(TAG, "upgrade failed: " + code);
    }

    public static void reportUpgraded(long startTime) {
        LuaEnvironment.logInfo(TAG, "upgraded in " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
