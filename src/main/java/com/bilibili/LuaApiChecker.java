package com.bilibili;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The user Lua APIs whose second argument is the device's description.
 */
public class LuaApiChecker {
    private static final Set<String> DEVICE_ARG_APIS = new HashSet<>(Arrays.asList(
            "resolve_media_resource", "resolve_segment", "handle_resolver"));

    public static boolean needsExtraArg(String api) {
        return DEVICE_ARG_APIS.contains(api);
    }
}
