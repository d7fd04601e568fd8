package bl;

import android.content.Context;

import com.bilibili.lib.lua.LuaProvider;
import com.bilibili.lua.LuaException;
import com.bilibili.lua.LuaRuntime;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;

/**
 * Resolves through the user Lua script's functions, run by the Lua provider; each answer is the
 * script's JSON text, or null when it returns nothing.
 */
public class LuaResolver {

    /**
     * The media resource of the params; a token goes to the script as the params' access_key.
     * The last argument is the caller's request as it came, which the script does not need.
     */
    public static String resolveMediaResource(Context context, ResolveParams params, AuthToken token,
                                              ResolveParams request) throws LuaException, JSONException {
        JSONObject json = new JSONObject();
        params.writeToJSONObject(json);
        if (token != null) {
            json.put("access_key", token.accessToken);
        }
        return text(LuaProvider.callUserLuaApi(context, "resolve_media_resource", json.toString()));
    }

    /** The segment's play URL; luaParams is the request that SegmentLuaPlayParams makes. */
    public static String resolveSegment(Context context, SegmentLuaPlayParams params, Object luaParams,
                                        boolean forDownload) throws LuaException {
        return text(LuaProvider.callUserLuaApi(context, "resolve_segment", luaParams));
    }

    private static String text(LuaRuntime.LuaValue value) {
        return value == null || value.isNil() ? null : value.toString();
    }
}
