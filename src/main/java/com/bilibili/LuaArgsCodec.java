/*
 * Turns a Lua API call's arguments into the UTF-8 bytes of a JSON array, and back. decode reverses
 * encode, and a null argument is kept as a JSON null and becomes null again.
 */
package com.bilibili;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.Charset;

/**
 * The arguments of a Lua API call as bytes: a JSON array of their values.
 */
public class LuaArgsCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] encode(Object[] args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            // A null goes in as JSONObject.NULL so that its slot is written as JSON null; for
            // example, {1, null} encodes as [1,null].
            array.put(arg == null ? org.json.JSONObject.NULL : arg);
        }
        return array.toString().getBytes(UTF_8);
    }

    public static Object[] decode(byte[] bytes) throws JSONException {
        JSONArray array = new JSONArray(new String(bytes, UTF_8));
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = array.isNull(i) ? null : array.get(i);
        }
        return args;
    }
}
