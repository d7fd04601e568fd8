/*
 * Exposes Lua runtime management to every process of the app through ContentProvider.call:
 * applying a LuaConfig, starting remote and local upgrades, reading installed, remote, local and
 * asset version numbers and file paths, and running a Lua API file. Each public static helper
 * packs its input into a Bundle, calls the provider by its authority URI with an action name, and
 * unpacks one value from a fixed result key. If the resolver call throws, the helper builds a
 * LuaProvider in the calling process and runs the same private method directly. Private builders
 * read from LuaUpgrader and wrap one value per Bundle. UpgradeCallback logs and reports each
 * remote upgrade outcome.
 */
package com.bilibili.lib.lua;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.LuaApiChecker;
import com.bilibili.LuaArgProvider;
import com.bilibili.LuaArgsCodec;
import com.bilibili.LuaEnvironment;
import com.bilibili.LuaExecutor;
import com.bilibili.LuaUpgradeReporter;
import com.bilibili.LuaUpgrader;
import com.bilibili.lib.lua.update.exception.LuaUpgradeException;
import com.bilibili.lua.LuaException;
import com.bilibili.lua.LuaRuntime;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;

public class LuaProvider extends ContentProvider {
    private static final String PROVIDER_AUTHORITY_SUFFIX = ".provider.lua";

    private static final String LOG_TAG = "LuaProvider";

    /**
     * 根据远端配置，更新远端 lua 文件
     */
    private static final String ACTION_UPGRADE_REMOTE_SYNC = "upgradeRemoteSync";
    /**
     * Starts LuaUpgrader.upgradeRemoteAsync with the force flag read from the extras; the outcome
     * arrives later through an UpgradeCallback.
     */
    private static final String ACTION_UPGRADE_REMOTE_ASYNC = "upgradeRemoteAsync";
    /**
     * Starts the remote upgrade with no force flag, so this action reads nothing from the extras.
     */
    private static final String ACTION_UPGRADE_REMOTE_ASYNC_NO_FORCE = "upgradeRemoteAsyncNoForce";
    /**
     * 获取远端 lua 应该更新到的版本号
     */
    private static final String ACTION_GET_REMOTE_UPGRADE_VERSION = "getRemoteUpgradeVersion";
    /**
     * 判断远端已下载的 lua 文件是否可用
     */
    private static final String ACTION_HAS_REMOTE_VALID_INSTALLED_VERSION = "hasRemoteValidInstalledVersion";
    /**
     * 获取远端已下载的 lua 文件版本号
     */
    private static final String ACTION_GET_REMOTE_INSTALLED_VERSION = "getRemoteInstalledVersion";
    /**
     * 获取远端已下载的 lua 基础库文件路径
     */
    private static final String ACTION_GET_REMOTE_UPGRADE_BASE_FILE_PATH = "getRemoteUpgradeBaseLuaFilePath";
    /**
     * 获取远端已下载的 B 业务文件路径
     */
    private static final String ACTION_GET_REMOTE_UPGRADE_BILI_FILE_PATH = "getRemoteUpgradeBiliLuaFilePath";
    /**
     * 初始化 lua 配置
     */
    private static final String ACTION_INIT_LUA = "initLua";

    /**
     * 获取本地 lua 的 B 业务版本号
     */
    private static final String ACTION_GET_LOCAL_BILI_VERSION = "getLocalBiliVersion";
    /**
     * 获取本地 lua 的基础库版本号
     */
    private static final String ACTION_GET_LOCAL_BASE_VERSION = "getLocalBaseVersion";

    /**
     * 获取本地 lua 的基础库文件路径
     */
    private static final String ACTION_GET_LOCAL_BASE_FILE_PATH = "getLocalBaseLuaFilePath";
    /**
     * 获取本地 lua 的 B 业务文件路径
     */
    private static final String ACTION_GET_LOCAL_BILI_FILE_PATH = "getLocalBiliLuaFilePath";
    /**
     * 获取 assets 中内置的 lua 的 B 业务库版本号
     */
    private static final String ACTION_GET_ASSET_INNER_BILI_VERSION = "getAssetInnerBiliVersion";
    /**
     * 获取 assets 中内置的 lua 的基础库版本号
     */
    private static final String ACTION_GET_ASSET_INNER_BASE_VERSION = "getAssetInnerBaseVersion";

    /**
     * 升级本地 lua 版本
     */
    private static final String ACTION_UPGRADE_LOCAL_SYNC = "upgradeLocalLuaSync";
    /**
     * 同 ACTION_UPGRADE_LOCAL_SYNC，异步实现
     */
    private static final String ACTION_UPGRADE_LOCAL_ASYNC = "upgradeLocalLuaAsync";

    /**
     * 调用用户 lua 接口
     */
    private static final String ACTION_RUN_USER_LUA_API = "runUserLuaApi";

    /**
     * Boolean force flag read by both remote upgrade actions; Bundle.getBoolean yields false when
     * the key is absent.
     */
    private static final String BUNDLE_KEY_FORCE = "bundle_force";
    /**
     * Parcelable LuaConfig that applyConfig unpacks for LuaEnvironment.init.
     */
    private static final String BUNDLE_KEY_CONFIG = "bundle_config";
    /**
     * Byte array produced by LuaArgsCodec.encode, because a Bundle cannot carry arbitrary Object
     * arguments across processes.
     */
    private static final String BUNDLE_KEY_RUN_ARGS = "bundle_run_args";
    private static final String BUNDLE_KEY_URI = "bundle_uri";

    /**
     * Result keys: each builder puts exactly one value under one of these, and the matching static
     * helper reads it back with the same type.
     */
    private static final String BUNDLE_KEY_RESULT_STRING = "bundle_result_string";
    private static final String BUNDLE_KEY_RESULT_INT = "bundle_result_int";
    private static final String BUNDLE_KEY_RESULT_BOOLEAN = "bundle_result_boolean";
    private static final String BUNDLE_KEY_RESULT_PARCEL = "bundle_result_parcel";
    /**
     * A LuaException stored as Serializable so callUserLuaApi can rethrow it in the calling
     * process.
     */
    private static final String BUNDLE_KEY_RESULT_EXCEPTION = "bundle_result_exception";

    @Override
    public boolean onCreate() {
        // Runs when the provider is created in its own process, giving LuaEnvironment a context
        // there before any call arrives; returning true marks the provider as loaded.
        LuaEnvironment.setContext(getContext());
        return true;
    }

    /**
     * All work goes through call; the table operations below ignore their input and return null or
     * zero.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        // The action name picks the handler: query actions return a result Bundle, command actions
        // break and fall through to return null, and unknown names also return null.
        switch (method) {
            case ACTION_INIT_LUA:
                applyConfig(extras);
                break;
            case ACTION_UPGRADE_REMOTE_ASYNC_NO_FORCE:
                upgradeRemoteWithoutForce();
                break;
            case ACTION_UPGRADE_REMOTE_ASYNC:
                upgradeRemoteAsyncInternal(extras);
                break;
            case ACTION_UPGRADE_REMOTE_SYNC:
                upgradeRemoteSyncInternal(extras);
                break;
            case ACTION_GET_REMOTE_UPGRADE_BASE_FILE_PATH:
                return buildRemoteBaseFilePathResult();
            case ACTION_GET_REMOTE_UPGRADE_BILI_FILE_PATH:
                return buildRemoteBiliFilePathResult();
            case ACTION_GET_REMOTE_INSTALLED_VERSION:
                return buildRemoteInstalledVersionResult();
            case ACTION_HAS_REMOTE_VALID_INSTALLED_VERSION:
                return buildRemoteValidResult();
            case ACTION_GET_REMOTE_UPGRADE_VERSION:
                return buildRemoteUpgradeVersionResult();

            case ACTION_GET_LOCAL_BASE_VERSION:
                return buildLocalBaseVersionResult();
            case ACTION_GET_LOCAL_BILI_VERSION:
                return buildLocalBiliVersionResult();
            case ACTION_GET_LOCAL_BILI_FILE_PATH:
                return buildLocalBiliFilePathResult();
            case ACTION_GET_LOCAL_BASE_FILE_PATH:
                return buildLocalBaseFilePathResult();
            case ACTION_GET_ASSET_INNER_BILI_VERSION:
                // Asset versions are read with this provider's own context, which the system
                // attached when it created the instance.
                return buildAssetBiliVersionResult(getContext());
            case ACTION_GET_ASSET_INNER_BASE_VERSION:
                return buildAssetBaseVersionResult(getContext());

            case ACTION_UPGRADE_LOCAL_ASYNC:
                upgradeLocalAsyncInternal(getContext());
                break;
            case ACTION_UPGRADE_LOCAL_SYNC:
                upgradeLocalSyncInternal(getContext());
                break;

            case ACTION_RUN_USER_LUA_API:
                // For this action the plain String arg carries the Lua file name, while the extras
                // carry the encoded arguments.
                return runUserLuaApiInternal(arg, extras);

            default:
                break;
        }
        return null;
    }

    /**
     * Builds the URI from the caller's package name, so each app addresses its own provider; the
     * path part is empty.
     */
    public static Uri getProviderUri(@NonNull Context context) {
        return Uri.parse("content://" + context.getPackageName() + PROVIDER_AUTHORITY_SUFFIX);
    }

    public static void setConfig(Context context, LuaConfig config) {
        Bundle extras = new Bundle();
        extras.putParcelable(BUNDLE_KEY_CONFIG, config);
        try {
            // The call runs applyConfig inside the provider's process; if it throws, the fallback
            // initialises LuaEnvironment in the calling process instead.
            context.getContentResolver().call(getProviderUri(context), ACTION_INIT_LUA, null, extras);
        } catch (Exception e) {
            new LuaProvider().applyConfig(extras);
        }
    }

    public static File getRemoteUpgradeBaseFile(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_REMOTE_UPGRADE_BASE_FILE_PATH,
                    null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildRemoteBaseFilePathResult();
        }

        // Stays null when no result Bundle came back or the path is empty, so callers must check
        // for null before using the File.
        File file = null;
        if (result != null) {
            String path = result.getString(BUNDLE_KEY_RESULT_STRING);
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    public static File getRemoteUpgradeBiliFile(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_REMOTE_UPGRADE_BILI_FILE_PATH,
                    null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildRemoteBiliFilePathResult();
        }

        File file = null;
        if (result != null) {
            String path = result.getString(BUNDLE_KEY_RESULT_STRING);
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    /**
     * Same pattern as the file getters, but the value is an int that falls back to 0 when the
     * Bundle is null or lacks the key.
     */
    public static int getRemoteInstalledVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_REMOTE_INSTALLED_VERSION,
                    null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildRemoteInstalledVersionResult();
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static int getRemoteUpgradeVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_REMOTE_UPGRADE_VERSION,
                    null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildRemoteUpgradeVersionResult();
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static boolean hasRemoteValidVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_HAS_REMOTE_VALID_INSTALLED_VERSION,
                    null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildRemoteValidResult();
        }

        // Returns false both when the Bundle is null and when the key is missing, since getBoolean
        // defaults to false.
        return result != null && result.getBoolean(BUNDLE_KEY_RESULT_BOOLEAN);
    }

    /**
     * Sends no extras; the provider side starts the upgrade without any force flag.
     */
    public static void upgradeRemoteNoForce(Context context) {
        Uri uri = getProviderUri(context);
        try {
            context.getContentResolver().call(uri, ACTION_UPGRADE_REMOTE_ASYNC_NO_FORCE, null, null);
        } catch (Exception e) {
            new LuaProvider().upgradeRemoteWithoutForce();
        }
    }

    public static void upgradeRemote(Context context, boolean force) {
        Uri uri = getProviderUri(context);
        Bundle extras = new Bundle();
        // The flag travels in the extras so the provider side, or the fallback, reads it under the
        // same key.
        extras.putBoolean(BUNDLE_KEY_FORCE, force);
        try {
            context.getContentResolver().call(uri, ACTION_UPGRADE_REMOTE_ASYNC, null, extras);
        } catch (Exception e) {
            new LuaProvider().upgradeRemoteAsyncInternal(extras);
        }
    }

    /**
     * Unlike upgradeRemote, the provider performs the whole upgrade inside call, so the caller's
     * thread waits until LuaUpgrader.upgradeRemoteSync returns.
     */
    public static void upgradeRemoteSync(Context context, boolean force) {
        Bundle extras = new Bundle();
        extras.putBoolean(BUNDLE_KEY_FORCE, force);
        try {
            context.getContentResolver().call(getProviderUri(context), ACTION_UPGRADE_REMOTE_SYNC, null, extras);
        } catch (Exception e) {
            new LuaProvider().upgradeRemoteSyncInternal(extras);
        }
    }

    public static int getLocalBaseVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_LOCAL_BASE_VERSION, null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildLocalBaseVersionResult();
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static int getLocalBiliVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_LOCAL_BILI_VERSION, null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildLocalBiliVersionResult();
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static File getLocalBaseFile(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_LOCAL_BASE_FILE_PATH, null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildLocalBaseFilePathResult();
        }

        File file = null;
        if (result != null) {
            String path = result.getString(BUNDLE_KEY_RESULT_STRING);
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    public static File getLocalBiliFile(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_LOCAL_BILI_FILE_PATH, null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildLocalBiliFilePathResult();
        }

        File file = null;
        if (result != null) {
            String path = result.getString(BUNDLE_KEY_RESULT_STRING);
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    public static int getAssetInnerBiliVersion(Context context) {
        Bundle result;
        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_ASSET_INNER_BILI_VERSION, null, null);
        } catch (Exception e) {
            // The fallback instance has no attached context, so the caller's context is passed
            // straight to the builder.
            result = new LuaProvider().buildAssetBiliVersionResult(context);
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static int getAssetInnerBaseVersion(Context context) {
        Bundle result;

        try {
            result = context.getContentResolver().call(getProviderUri(context), ACTION_GET_ASSET_INNER_BASE_VERSION, null, null);
        } catch (Exception e) {
            result = new LuaProvider().buildAssetBaseVersionResult(context);
        }

        int version = 0;
        if (result != null) {
            version = result.getInt(BUNDLE_KEY_RESULT_INT, 0);
        }
        return version;
    }

    public static void upgradeLocalAsync(Context context) {
        try {
            context.getContentResolver().call(getProviderUri(context), ACTION_UPGRADE_LOCAL_ASYNC, null, null);
        } catch (Exception e) {
            // The caller's context is passed directly because the new instance has none of its
            // own.
            new LuaProvider().upgradeLocalAsyncInternal(context);
        }
    }

    public static void upgradeLocalSync(Context context) {
        try {
            context.getContentResolver().call(getProviderUri(context), ACTION_UPGRADE_LOCAL_SYNC, null, null);
        } catch (Exception e) {
            new LuaProvider().upgradeLocalSyncInternal(context);
        }
    }

    /**
     * The fileName goes in the call's String arg and the arguments are encoded to bytes; a
     * LuaException from the Lua side is rethrown here rather than returned.
     */
    public static LuaRuntime.LuaValue callUserLuaApi(Context context, String fileName, Object... args) throws LuaException {
        Bundle extras = new Bundle();
        extras.putByteArray(BUNDLE_KEY_RUN_ARGS, LuaArgsCodec.encode(args));

        LuaRuntime.LuaValue result = null;
        Bundle resultBundle;
        try {
            resultBundle = context.getContentResolver().call(getProviderUri(context), ACTION_RUN_USER_LUA_API, fileName, extras);
        } catch (Exception e) {
            // The fallback instance is attached to the application context so that getContext()
            // returns a usable context.
            LuaProvider provider = new LuaProvider();
            provider.attachInfo(context.getApplicationContext(), null);
            resultBundle = provider.runUserLuaApiInternal(fileName, extras);
        }

        // A null Bundle, for example from a call the provider did not handle, yields an empty
        // LuaValue instead of null.
        if (resultBundle == null) {
            result = new LuaRuntime.LuaValue();
        } else {
            // The class loader must be set before reading, otherwise unparcelling LuaValue or
            // LuaException sent from another process cannot find their classes.
            resultBundle.setClassLoader(LuaRuntime.LuaValue.class.getClassLoader());
            // The exception is checked first; when it is set the parcel key is empty, so returning
            // the value would give null.
            LuaException exception = (LuaException) resultBundle.getSerializable(BUNDLE_KEY_RESULT_EXCEPTION);
            if (exception != null) {
                throw exception;
            }
            result = resultBundle.getParcelable(BUNDLE_KEY_RESULT_PARCEL);
        }
        return result;
    }

    private void applyConfig(Bundle extras) {
        // The LuaConfig class loader is needed to unparcel the config; if the key is missing, init
        // receives null as is.
        extras.setClassLoader(LuaConfig.class.getClassLoader());
        LuaConfig config = extras.getParcelable(BUNDLE_KEY_CONFIG);
        LuaEnvironment.init(config);
    }

    private Bundle buildRemoteBaseFilePathResult() {
        Bundle result = new Bundle();
        // The absolute path is sent as a String because a File cannot go into a Bundle; the client
        // rebuilds the File from it.
        result.putString(BUNDLE_KEY_RESULT_STRING, LuaUpgrader.getRemoteBaseLuaFile().getAbsolutePath());
        return result;
    }

    private Bundle buildRemoteBiliFilePathResult() {
        Bundle result = new Bundle();
        result.putString(BUNDLE_KEY_RESULT_STRING, LuaUpgrader.getRemoteBiliLuaFile().getAbsolutePath());
        return result;
    }

    private Bundle buildRemoteInstalledVersionResult() {
        Bundle result = new Bundle();
        // The version number comes straight from LuaUpgrader; the client reads it back with a
        // default of 0.
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getRemoteInstalledVersion());
        return result;
    }

    private Bundle buildRemoteUpgradeVersionResult() {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getRemoteUpgradeVersion());
        return result;
    }

    private Bundle buildRemoteValidResult() {
        Bundle result = new Bundle();
        result.putBoolean(BUNDLE_KEY_RESULT_BOOLEAN, LuaUpgrader.hasRemoteValidInstalledVersion());
        return result;
    }

    private void upgradeRemoteWithoutForce() {
        // A fresh UpgradeCallback is created per request, so its start time marks when this
        // upgrade began.
        LuaUpgrader.upgradeRemoteAsyncNoForce(new UpgradeCallback());
    }

    private void upgradeRemoteAsyncInternal(Bundle extras) {
        LuaUpgrader.upgradeRemoteAsync(extras.getBoolean(BUNDLE_KEY_FORCE), new UpgradeCallback());
    }

    /**
     * Reads the installed remote version before and after the blocking upgrade so the callback can
     * tell whether anything changed; with 3 before, 5 after and success, onUpgradeFinished reports
     * an upgrade timed from the callback's creation.
     */
    private void upgradeRemoteSyncInternal(Bundle extras) {
        UpgradeCallback upgradeCallback = new UpgradeCallback();
        try {
            int originVersion = LuaUpgrader.getRemoteInstalledVersion();
            boolean success = LuaUpgrader.upgradeRemoteSync(extras.getBoolean(BUNDLE_KEY_FORCE));
            int updateVersion = LuaUpgrader.getRemoteInstalledVersion();
            upgradeCallback.onUpgradeFinished(success, originVersion, updateVersion);
        } catch (LuaUpgradeException e) {
            // A LuaUpgradeException skips the version comparison and is reported through
            // onUpgradeFailed with its own code.
            upgradeCallback.onUpgradeFailed(e);
        }
    }

    private Bundle buildLocalBaseVersionResult() {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getLocalBaseVersion());
        return result;
    }

    private Bundle buildLocalBiliVersionResult() {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getLocalBiliVersion());
        return result;
    }

    private Bundle buildLocalBaseFilePathResult() {
        Bundle result = new Bundle();
        result.putString(BUNDLE_KEY_RESULT_STRING, LuaUpgrader.getLocalBaseLuaFile().getAbsolutePath());
        return result;
    }

    private Bundle buildLocalBiliFilePathResult() {
        Bundle result = new Bundle();
        result.putString(BUNDLE_KEY_RESULT_STRING, LuaUpgrader.getLocalBiliLuaFile().getAbsolutePath());
        return result;
    }

    /**
     * Takes the context as a parameter so the fallback path can supply the caller's context while
     * the provider path supplies its own.
     */
    private Bundle buildAssetBiliVersionResult(Context context) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getAssetInnerBiliVersion(context));
        return result;
    }

    private Bundle buildAssetBaseVersionResult(Context context) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_KEY_RESULT_INT, LuaUpgrader.getAssetInnerBaseVersion(context));
        return result;
    }

    private void upgradeLocalAsyncInternal(Context context) {
        LuaUpgrader.upgradeLocalLuaAsync(context);
    }

    private void upgradeLocalSyncInternal(Context context) {
        LuaUpgrader.upgradeLocalLuaSync(context);
    }

    private Bundle runUserLuaApiInternal(String fileName, Bundle extras) {
        // Makes sure a usable local Lua copy exists before running anything, performing the local
        // upgrade synchronously on this thread when it does not.
        if (!LuaUpgrader.hasValidLocalLua(getContext())) {
            upgradeLocalSyncInternal(getContext());
        }

        Bundle resultBundle = new Bundle();
        try {
            byte[] argsBytes = extras.getByteArray(BUNDLE_KEY_RUN_ARGS);

            // Decoding can throw JSONException, which is wrapped into a LuaException below so the
            // client sees a single exception type.
            Object[] args = LuaArgsCodec.decode(argsBytes);
            // For files that LuaApiChecker marks, the value from LuaArgProvider is placed at index
            // 1, after the first caller argument.
            if (LuaApiChecker.needsExtraArg(fileName)) {
                args = insertArg(1, LuaArgProvider.getInstance().getExtraArg(), args);
            }
            LuaRuntime.LuaValue value = LuaExecutor.execute(getContext(), fileName, args);
            resultBundle.putParcelable(BUNDLE_KEY_RESULT_PARCEL, value);
        } catch (LuaException e) {
            // Errors are returned inside the Bundle instead of thrown, because an exception thrown
            // in call would not reach the client as this LuaException.
            resultBundle.putSerializable(BUNDLE_KEY_RESULT_EXCEPTION, e);
        } catch (JSONException e) {
            resultBundle.putSerializable(BUNDLE_KEY_RESULT_EXCEPTION, new LuaException(e));
        }
        return resultBundle;
    }

    /**
     * Returns a new array one longer with obj at index and later items shifted right; for [a, b,
     * c] and index 1 the loop writes a to 0, b to 2, c to 3, then X fills 1, giving [a, X, b, c].
     * An index at or past the end appends, so [a] with index 1 gives [a, X] and an empty array
     * gives [X].
     */
    private Object[] insertArg(int index, Object obj, Object[] args) {
        Object[] objects = new Object[args.length + 1];
        if (index >= args.length) {
            System.arraycopy(args, 0, objects, 0, args.length);
            objects[args.length] = obj;
        } else {
            boolean isInsert = false;
            for (int i = 0; i < args.length; i++) {
                if (i == index) {
                    isInsert = true;
                }
                objects[i + (isInsert ? 1 : 0)] = args[i];
            }
            objects[index] = obj;
        }
        return objects;
    }

    /**
     * Non-static inner class that turns an upgrade outcome into a log line and a report to
     * LuaUpgradeReporter.
     */
    class UpgradeCallback implements LuaUpgrader.Callback {
        /**
         * Set when the callback is constructed, which happens just before the upgrade starts, so
         * reportUpgraded measures from there.
         */
        private long startTime = 0;

        UpgradeCallback() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onUpgradeFinished(boolean success, int oldVersion, int newVersion) {
            LuaEnvironment.logInfo("LuaUpdate",
                    String.format(Locale.US, "[Update]%s, [oldVersion]%d, [newVersion]%d", success, oldVersion, newVersion));
            // An unsuccessful finish without an exception is reported with code 1; a success that
            // leaves the version unchanged reports nothing.
            if (!success) {
                LuaUpgradeReporter.reportFailure(1);
            } else if (oldVersion != newVersion) {
                LuaUpgradeReporter.reportUpgraded(startTime);
            }
        }

        @Override
        public void onUpgradeFailed(LuaUpgradeException exception) {
            LuaEnvironment.logError("LuaUpdate", String.format(Locale.US, "[Update Exception]: %s", exception.getMessage()));
            // The exception's own code is forwarded, which keeps thrown failures distinct from the
            // plain code 1 failure above.
            LuaUpgradeReporter.reportFailure(exception.code);
        }
    }
}
