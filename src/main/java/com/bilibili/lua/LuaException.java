package com.bilibili.lua;

/**
 * A Lua API call that failed; serializable, so it crosses processes in a Bundle.
 */
public class LuaException extends Exception {
    private static final long serialVersionUID = 1L;

    public LuaException(Throwable cause) {
        super(cause);
    }
}
