package com.bilibili;

/**
 * The host's side of a Lua script update, named to LuaConfig by class.
 */
public class Update {
    public interface Delegate {
    }
}
