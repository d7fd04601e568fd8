package com.bilibili;

import android.content.Context;
import android.util.Log;

import com.bilibili.lib.lua.LuaConfig;

/**
 * What the Lua provider runs with: the application context, the configuration that a client
 * sets, and the log.
 */
public class LuaEnvironment {
    private static Context sContext;
    private static LuaConfig sConfig;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void init(LuaConfig config) {
        sConfig = config;
    }

    public static LuaConfig getConfig() {
        return sConfig;
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
