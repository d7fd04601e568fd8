package com.bilibili;

/**
 * The host's description of the device, named to LuaConfig by class.
 */
public class DeviceInfo {
    public interface Delegate {
    }
}
