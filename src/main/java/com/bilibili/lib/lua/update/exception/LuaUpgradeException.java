package com.bilibili.lib.lua.update.exception;

/**
 * An upgrade of the Lua scripts that failed, with its code.
 */
public class LuaUpgradeException extends Exception {
    public final int code;

    public LuaUpgradeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
