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
            LuaHelper.LuaValue value = LuaHelper.runUserLuaApi(context, api, texts);
            // A nil answer stays nil rather than becoming the text "nil".
            return new LuaRuntime.LuaValue(value.isNil() ? null : value.toString());
        } catch (LuaHelper.LuaException e) {
            throw new LuaException(e.getCause());
        }
    }
}
