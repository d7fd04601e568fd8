/*
 * Runs a named function of one of two Lua scripts and returns its first result. runUserLuaApi and
 * runMiscLuaApi pick the source: a script in the upgrade directory is used only when the version
 * code in that directory's luaverinfo file is higher than the one in the raw luaverinfo resource.
 * Otherwise the script bundled as a raw resource is used. run then loads the chosen script into
 * fresh standard globals, executes it, and calls the function with string arguments. Script errors
 * and read errors reach the caller as LuaException.
 */
package tv.danmaku.bili.utils;

import android.content.Context;

import com.bilibili.tv.R;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.util.DebugLog;

/**
 * Runs functions of the app's Lua scripts: the base script ("mini", misc device helpers) and the
 * user script ("bili", media resolving). Each comes from the raw resources, or from the upgrade
 * directory when the upgrade installed a newer version there. The scripts reach Java through
 * luajava (for HTTP, com.bilibili.lua.BLHttpWrapper).
 */
public class LuaHelper {
    /**
     * Name of the version file in the upgrade directory; it holds the KEY_BASE and KEY_USER codes
     * as properties.
     */
    public static final String VERSION_INFO_FILE = "luaverinfo";
    public static final String BASE_SCRIPT_FILE = "mini.lua";
    public static final String USER_SCRIPT_FILE = "bili.lua";
    private static final String KEY_BASE = "VERCODE_MINI";
    private static final String KEY_USER = "VERCODE_BILI";

    /**
     * Wraps either a LuaError from the script or an IOException from reading it, so callers handle
     * one checked type.
     */
    public static class LuaException extends Exception {
        private static final long serialVersionUID = 1L;

        public LuaException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The first value a Lua function returned.
     */
    public static class LuaValue {
        /**
         * The luaj value being wrapped; the methods below only read it.
         */
        private final org.luaj.vm2.LuaValue mValue;

        LuaValue(org.luaj.vm2.LuaValue value) {
            mValue = value;
        }

        public boolean isNil() {
            return mValue.isnil();
        }

        public boolean isStringValue() {
            return mValue.type() == org.luaj.vm2.LuaValue.TSTRING;
        }

        public boolean isNumberValue() {
            return mValue.type() == org.luaj.vm2.LuaValue.TNUMBER;
        }

        public boolean booleanValue() {
            return mValue.toboolean();
        }

        public int intValue() {
            return mValue.toint();
        }

        @Override
        public String toString() {
            return mValue.tojstring();
        }
    }

    /**
     * What the scripts are told of the device.
     */
    public static class DeviceInfo {
        private final Context mContext;

        /**
         * Keeps the application context, so the info does not hold on to an activity passed in.
         */
        private DeviceInfo(Context context) {
            mContext = context.getApplicationContext();
        }

        public static DeviceInfo getCurrent(Context context) {
            return new DeviceInfo(context);
        }

        /**
         * Adds four keys to the given object and overwrites any of those keys already present.
         */
        public void writeToJSONObject(JSONObject jObject) throws JSONException {
            jObject.put("sdk_int", android.os.Build.VERSION.SDK_INT);
            jObject.put("model", android.os.Build.MODEL);
            jObject.put("manufacturer", android.os.Build.MANUFACTURER);
            jObject.put("package", mContext.getPackageName());
        }
    }

    public static File getUpgradeDir(Context context) {
        return new File(context.getFilesDir(), "lua");
    }

    public static LuaValue runUserLuaApi(Context context, String func, String... args) throws LuaException {
        // Example: a local code of 12 against a bundled code of 10 reads bili.lua from the upgrade
        // directory. A tie, or a missing local luaverinfo (which reads as 0), uses R.raw.bili.
        boolean local = getLocalUserVersionCode(context) > getAssetVersionCode(context, KEY_USER);
        return run(context, local ? USER_SCRIPT_FILE : null, R.raw.bili, func, args);
    }

    public static LuaValue runMiscLuaApi(Context context, String func, String... args) throws LuaException {
        boolean local = getLocalBaseVersionCode(context) > getAssetVersionCode(context, KEY_BASE);
        return run(context, local ? BASE_SCRIPT_FILE : null, R.raw.mini, func, args);
    }

    /**
     * Each call re-reads the script and builds new globals, so no Lua state carries over between
     * calls.
     */
    private static LuaValue run(Context context, String localFile, int rawId, String func, String... args)
            throws LuaException {
        InputStream in = null;
        try {
            in = localFile != null ? new FileInputStream(new File(getUpgradeDir(context), localFile))
                    : context.getResources().openRawResource(rawId);
            Globals globals = JsePlatform.standardGlobals();
            // Executing the chunk first runs its top-level code, which defines the function in
            // globals before it is looked up; func is also used as the chunk's name.
            globals.load(new BufferedReader(new InputStreamReader(in, "UTF-8")), func).call();
            org.luaj.vm2.LuaValue[] values = new org.luaj.vm2.LuaValue[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = org.luaj.vm2.LuaValue.valueOf(args[i]);
            // An undefined name gives nil, and calling nil raises a LuaError, which is rethrown as
            // LuaException. The string arguments are passed in order as Lua strings.
            Varargs result = globals.get(func).invoke(values);
            // Any further return values are dropped; a function that returns nothing yields nil
            // here.
            return new LuaValue(result.arg1());
        } catch (LuaError e) {
            throw new LuaException(e);
        } catch (IOException e) {
            throw new LuaException(e);
        } finally {
            // Closes the stream on success and on failure; in is still null when opening failed,
            // and closeQuietly skips null.
            closeQuietly(in);
        }
    }

    /**
     * The integer under the key of a version file ("KEY=123" lines), or 0.
     */
    public static int getLuaVersionCodesFromStream(Context context, InputStream in, String key) {
        // Reads "KEY=123" lines. A missing key reads as "0", and a non-numeric value is logged and
        // gives 0. The stream is closed here in every case, so the caller hands over ownership.
        try {
            Properties properties = new Properties();
            properties.load(in);
            return Integer.parseInt(properties.getProperty(key, "0").trim());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
        } catch (NumberFormatException e) {
            DebugLog.printStackTrace(e);
        } finally {
            closeQuietly(in);
        }
        return 0;
    }

    private static int getAssetVersionCode(Context context, String key) {
        // Opens the bundled version resource anew on every lookup.
        return getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), key);
    }

    private static int getLocalVersionCode(Context context, String key) {
        File file = new File(getUpgradeDir(context), VERSION_INFO_FILE);
        // Without an upgrade file the code is 0, so the bundled scripts win unless their own code
        // is below 0.
        if (!file.exists())
            return 0;
        try {
            // Opening can still fail, for example if the file is removed after the check; the code
            // is then 0.
            return getLuaVersionCodesFromStream(context, new FileInputStream(file), key);
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getLocalBaseVersionCode(Context context) {
        return getLocalVersionCode(context, KEY_BASE);
    }

    public static int getLocalUserVersionCode(Context context) {
        return getLocalVersionCode(context, KEY_USER);
    }

    /**
     * A failure to close is only logged and never propagates.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }
}
