package com.bilibili;

import android.content.Context;

import com.bilibili.lua.LuaException;
import com.bilibili.lua.LuaRuntime;

import tv.danmaku.bili.utils.LuaHelper;

/**
 * Runs a user Lua API (a function of the user script) through LuaHelper.
 */
public class LuaExecutor {
    public static LuaRuntime.LuaValue execute(Context context, String api, Object[] args) throws LuaException {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        try {
            return new LuaRuntime.LuaValue(LuaHelper.runUserLuaApi(context, api, texts).toString());
        } catch (LuaHelper.LuaException e) {
            throw new LuaException(e.getCause());
        }
    }
}
