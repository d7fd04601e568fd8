/*
 * Calls named functions in the user Lua scripts through LuaHelper.runUserLuaApi, passing JSON
 * strings. Depending on the function, the arguments are the request (params, or a play index with
 * an optional segment), the device info, and the decoder rank with the codec mode from player
 * preferences. String results from resolve_media_resource and resolve_segment are parsed as JSON
 * into a MediaResource or a Segment. JSONException is printed and yields a null or false result,
 * while LuaException reaches the caller. Separate helpers read script version codes from the
 * bundled luaverinfo resource and from local storage.
 */
package tv.danmaku.bili.api.mediaresource.resolver.lua;

import android.content.Context;

import com.bilibili.tv.R;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.preferences.BiliPrefHelper;
import tv.danmaku.bili.utils.LuaHelper;
import tv.danmaku.bili.utils.LuaHelper.DeviceInfo;
import tv.danmaku.bili.utils.LuaHelper.LuaException;
import tv.danmaku.bili.utils.LuaHelper.LuaValue;
import tv.danmaku.bili.utils.device.DeviceRankHelper;
import tv.danmaku.bili.utils.device.DeviceRankHelper.DecoderRank;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.Segment;
import org.apache.http.util.TextUtils;

public class LuaResolveApi {
    
    /**
     * These names must match the functions defined in the Lua scripts. A renamed script function
     * breaks the matching call here.
     */
    private static final String FUNC_RESOLVE_MEDIA_RESOURCE = "resolve_media_resource";
    
    private static final String FUNC_RESOLVE_SEGMENT = "resolve_segment";
    
    private static final String FUNC_HANDLE_RESOLVER = "handle_resolver";

    private static final String FUNC_GET_VERSION_NAME = "get_version_name";
    private static final String FUNC_GET_VERSION_CODE = "get_version_code";
    private static final String FUNC_GET_COREVER_NAME = "get_corever_name";

    // ////////////////////////////////////////////////////////
    //
    // 
    // mediaresource
    //
    // ////////////////////////////////////////////////////////
    public static MediaResource resolveMediaResource(Context context, ResolveParams params) throws LuaException, InstantiationException, IllegalAccessException {
        MediaResource resource = null;
        
        try {
            JSONObject paramsObject = new JSONObject();
            params.writeToJSONObject(paramsObject);
            
            JSONObject deviceJsonObject = new JSONObject();
            DeviceInfo.getCurrent(context).writeToJSONObject(deviceJsonObject);
            
            // The rank's codec mode is replaced by the name of the user's preferred codec mode, so
            // the script sees the preference rather than only the detected rank. resolveSegment
            // and runFuncWithDeviceInfo repeat these steps.
            DecoderRank deviceRank = DeviceRankHelper.getMyDecoderRank(context);
            int pref_Player_CodecMode = BiliPrefHelper.getDefaultHelper(context).getPref_Player_CodecMode();
            deviceRank.codecMode = DecoderRank.getCodecModeName(pref_Player_CodecMode);
            
            // The script receives three string arguments in this order: request params, device
            // info, decoder rank.
            LuaValue result = LuaHelper.runUserLuaApi(context, FUNC_RESOLVE_MEDIA_RESOURCE//
                    , paramsObject.toString() //
                    , deviceJsonObject.toString()//
                    , deviceRank.toJSONString()//
                    );
            // A non-string result, such as a script returning nothing useful, leaves resource null
            // without an error.
            if (result.isStringValue()) {

                String jsonStr = result.toString();
                resource = parseJsonToMediaResource(jsonStr);

                // A resource is kept only if it has a play index and that index is playable.
                // Otherwise null is returned, so callers treat unplayable output like no output.
                if (resource != null && resource.mPlayIndex != null && resource.mPlayIndex.isPlayable()) {
                    // pass
                } else {
                    resource = null;
                }
            }
        } catch (JSONException e) {
            // A malformed JSON result or request is printed and turned into a null return, not
            // thrown.
            e.printStackTrace();
        }

        return resource;
    }
    
    private static MediaResource parseJsonToMediaResource(String json)
            throws JSONException, InstantiationException, IllegalAccessException {
        MediaResource mediaResource = null;
        // A null or empty script result gives null instead of a JSONException. This TextUtils is
        // the Apache one, not Android's.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jObject = new JSONObject(json);
        mediaResource = new MediaResource();
        mediaResource.readFromJSONObject(jObject);

        return mediaResource;
    }
    
    // ////////////////////////////////////////////////////////
    //
    // resolve engine
    //
    // ////////////////////////////////////////////////////////
    public static boolean isLuaTypeTag(String typeTag) {
        // The prefix check is case-sensitive. "lua.x" gives true, "LUA.x" gives false, and null or
        // "" gives false.
        return TextUtils.isEmpty(typeTag) ? false : typeTag.startsWith("lua.");
    }



    /**
     * Asks the script whether it takes the given source. The source string and device info are
     * passed, and the Lua result is read as a boolean. A JSONException gives false.
     */
    public static boolean handleResolver(Context context, String from) throws LuaException {
        boolean result = false;
        try {
            JSONObject deviceJsonObject = new JSONObject();
            DeviceInfo.getCurrent(context).writeToJSONObject(deviceJsonObject);

            LuaValue resultValue = LuaHelper.runUserLuaApi(context, FUNC_HANDLE_RESOLVER//
                    , from //
                    , deviceJsonObject.toString());
            result = resultValue.booleanValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // ////////////////////////////////////////////////////////
    //
    // step resolver functions
    //
    // ////////////////////////////////////////////////////////
    public static Segment resolveSegment(Context context, PlayIndex playIndex, Segment segment) throws LuaException {
        Segment resultSegment = null;

        try {
            JSONObject requestObj = new JSONObject();

            JSONObject playIndexJsonObject = new JSONObject();
            playIndex.writeToJSONObject(playIndexJsonObject);
            requestObj.put("play_index", playIndexJsonObject);

            // The segment is optional. When it is null, the request JSON holds only "play_index".
            if (segment != null) {
                JSONObject segmentJsonObject = new JSONObject();
                segment.writeToJSONObject(segmentJsonObject);
                requestObj.put("segment", segmentJsonObject);
            }

            JSONObject deviceJsonObject = new JSONObject();
            DeviceInfo.getCurrent(context).writeToJSONObject(deviceJsonObject);

            DecoderRank deviceRank = DeviceRankHelper.getMyDecoderRank(context);
            int pref_Player_CodecMode = BiliPrefHelper.getDefaultHelper(context).getPref_Player_CodecMode();
            deviceRank.codecMode = DecoderRank.getCodecModeName(pref_Player_CodecMode);

            LuaValue result = LuaHelper.runUserLuaApi(context, FUNC_RESOLVE_SEGMENT//
                    , requestObj.toString()//
                    , deviceJsonObject.toString()//
                    , deviceRank.toJSONString()//
                    );

            if (result.isStringValue()) {
                String jsonStr = result.toString();
                resultSegment = parseJsonToSegment(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultSegment;
    }
    
    /**
     * Unlike parseJsonToMediaResource, there is no empty check. An empty or non-JSON result throws
     * JSONException, and resolveSegment turns that into null.
     */
    private static Segment parseJsonToSegment(String backstr) throws JSONException {
        Segment segment = new Segment();
        JSONObject jObject = new JSONObject(backstr);
        segment.readFromJSONObject(jObject);

        return segment;
    }
    
    /**
     * Shared by the version getters. The function gets only device info and the decoder rank, with
     * no request object.
     */
    private static LuaValue runFuncWithDeviceInfo(Context context, String funcname) throws JSONException, LuaException {
        JSONObject deviceJsonObject = new JSONObject();
        DeviceInfo.getCurrent(context).writeToJSONObject(deviceJsonObject);

        DecoderRank deviceRank = DeviceRankHelper.getMyDecoderRank(context);
        int pref_Player_CodecMode = BiliPrefHelper.getDefaultHelper(context).getPref_Player_CodecMode();
        deviceRank.codecMode = DecoderRank.getCodecModeName(pref_Player_CodecMode);

        LuaValue result = LuaHelper.runUserLuaApi(context, funcname//
                , deviceJsonObject.toString()//
                , deviceRank.toJSONString()//
                );
        return result;
    }

    public static String getVersionName(Context context) throws Exception {
        LuaValue result = runFuncWithDeviceInfo(context, FUNC_GET_VERSION_NAME);
        // Non-string results give null.
        return result.isStringValue() ? result.toString() : null;
    }

    public static Integer getVersionCode(Context context) throws Exception {
        LuaValue result = runFuncWithDeviceInfo(context, FUNC_GET_VERSION_CODE);
        // Any non-numeric result reads as version code 0.
        return result.isNumberValue() ? result.intValue() : Integer.valueOf(0);
    }

    public static String getCoreVersionName(Context context) throws Exception {
        LuaValue result = runFuncWithDeviceInfo(context, FUNC_GET_COREVER_NAME);
        // Converted to text whatever the result type, unlike the two getters above.
        return result.toString();
    }

    public static int[] getAssetVersionCodes(Context context) {
        // Each key opens its own stream on the luaverinfo resource, so each read starts from the
        // beginning of the file. The result is {VERCODE_MINI, VERCODE_BILI}.
        int assetsBaseScriptVerCode   = LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), "VERCODE_MINI");
        int assetsUserScriptVerCode   = LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), "VERCODE_BILI");
        return new int[]{assetsBaseScriptVerCode, assetsUserScriptVerCode};
    }

    public static int[] getLocalVersionCodes(Context context) {
        int assetsBaseScriptVerCode   = LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), "VERCODE_MINI");
        int assetsUserScriptVerCode   = LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), "VERCODE_BILI");
        int localBaseScriptVerCode    = LuaHelper.getLocalBaseVersionCode(context);
        int localUserScriptVerCode    = LuaHelper.getLocalUserVersionCode(context);
        // The layout differs from getAssetVersionCodes: asset and local codes alternate, {asset
        // VERCODE_MINI, local base, asset VERCODE_BILI, local user}. Index 1 therefore means
        // different things in the two arrays.
        return new int[]{assetsBaseScriptVerCode, localBaseScriptVerCode, assetsUserScriptVerCode, localUserScriptVerCode};
    }
}
