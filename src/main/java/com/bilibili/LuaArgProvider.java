package com.bilibili;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.utils.LuaHelper;

/**
 * The device's description as JSON, the extra argument of the APIs that LuaApiChecker names.
 */
public class LuaArgProvider {
    private static final LuaArgProvider sInstance = new LuaArgProvider();

    public static LuaArgProvider getInstance() {
        return sInstance;
    }

    public String getExtraArg() throws JSONException {
        JSONObject device = new JSONObject();
        LuaHelper.DeviceInfo.getCurrent(LuaEnvironment.getContext()).writeToJSONObject(device);
        return device.toString();
    }
}
