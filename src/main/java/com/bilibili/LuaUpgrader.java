/*
 * Locates and versions the Lua script files in three places and brings two of them up to date.
 * Remote scripts come from the media-data upgrade installer, with their version from LuaHelper.
 * Local scripts are copied from raw resources into the configured folder, or into lua-local under
 * the files folder when no LuaConfig is set. Shipped versions are read from the luaverinfo
 * resource. Most paths need LuaEnvironment.setContext to have run first. The async variants run
 * the sync work on AsyncTask's thread pool and call back on that pool thread.
 */
package com.bilibili;

import android.content.Context;
import android.os.AsyncTask;

import com.bilibili.lib.lua.LuaConfig;
import com.bilibili.lib.lua.update.exception.LuaUpgradeException;
import com.bilibili.tv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import tv.danmaku.bili.api.mdata.BLMDUpgradeClient;
import tv.danmaku.bili.api.mdata.BLMDUpgradeInstaller;
import tv.danmaku.bili.utils.LuaHelper;

/**
 * The Lua scripts on disk. "Remote" are the ones the media-data upgrade installs from the server
 * (where LuaHelper runs newer scripts from); "local" are copies of the scripts the app ships, in
 * the configured local folder; "asset inner" are the shipped ones themselves.
 */
public class LuaUpgrader {
    /**
     * These are the keys in the version info file, one for the base script (copied from mini) and
     * one for the user script (copied from bili).
     */
    private static final String KEY_BASE = "VERCODE_MINI";
    private static final String KEY_BILI = "VERCODE_BILI";

    public interface Callback {
        void onUpgradeFinished(boolean success, int oldVersion, int newVersion);

        void onUpgradeFailed(LuaUpgradeException exception);
    }

    /**
     * This is null until LuaEnvironment.setContext runs, and most methods below depend on it.
     */
    private static Context context() {
        return LuaEnvironment.getContext();
    }

    public static File getRemoteBaseLuaFile() {
        return new File(LuaHelper.getUpgradeDir(context()), LuaHelper.BASE_SCRIPT_FILE);
    }

    public static File getRemoteBiliLuaFile() {
        return new File(LuaHelper.getUpgradeDir(context()), LuaHelper.USER_SCRIPT_FILE);
    }

    /**
     * Reads the installed user script version from LuaHelper; hasRemoteValidInstalledVersion
     * treats 0 or less as no installed version.
     */
    public static int getRemoteInstalledVersion() {
        return LuaHelper.getLocalUserVersionCode(context());
    }

    /** The version of the media-data upgrade last installed. */
    public static int getRemoteUpgradeVersion() {
        return BLMDUpgradeClient.defaultClient(context()).getCurrent().mVersion;
    }

    /**
     * Counts as valid only when the user script file exists and a positive version is recorded;
     * the base script is not checked.
     */
    public static boolean hasRemoteValidInstalledVersion() {
        return getRemoteBiliLuaFile().isFile() && getRemoteInstalledVersion() > 0;
    }

    public static void upgradeRemoteAsyncNoForce(Callback callback) {
        upgradeRemoteAsync(false, callback);
    }

    /**
     * Versions are read before and after the sync upgrade (for example, old 3 and new 5), and both
     * reach onUpgradeFinished even when success is false. Only LuaUpgradeException is caught here
     * and sent to onUpgradeFailed. The callback must not be null.
     */
    public static void upgradeRemoteAsync(final boolean force, final Callback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int oldVersion = getRemoteInstalledVersion();
                    boolean success = upgradeRemoteSync(force);
                    callback.onUpgradeFinished(success, oldVersion, getRemoteInstalledVersion());
                } catch (LuaUpgradeException e) {
                    callback.onUpgradeFailed(e);
                }
            }
        });
    }

    /** Installs the server's newer scripts; false when none is installed after it. */
    public static boolean upgradeRemoteSync(boolean force) throws LuaUpgradeException {
        // This check comes first because the installer and every LuaHelper call below need the
        // context; code 2 marks this case.
        if (context() == null) {
            throw new LuaUpgradeException(2, "no context");
        }
        // The result of upgradeQuietly is not read; success is judged afterwards from the files
        // and the recorded version.
        BLMDUpgradeInstaller.defaultInstaller(context()).upgradeQuietly(force);
        return hasRemoteValidInstalledVersion();
    }

    private static File getLocalDir() {
        LuaConfig config = LuaEnvironment.getConfig();
        // Uses the configured folder once init has run, and otherwise lua-local under the app's
        // files folder, which needs a context.
        return config != null ? config.getLocalDir() : new File(context().getFilesDir(), "lua-local");
    }

    public static File getLocalBaseLuaFile() {
        return new File(getLocalDir(), LuaHelper.BASE_SCRIPT_FILE);
    }

    public static File getLocalBiliLuaFile() {
        return new File(getLocalDir(), LuaHelper.USER_SCRIPT_FILE);
    }

    public static int getLocalBaseVersion() {
        return getLocalVersion(KEY_BASE);
    }

    public static int getLocalBiliVersion() {
        return getLocalVersion(KEY_BILI);
    }

    /**
     * Both local versions come from the one version info file in the local folder. A missing file
     * or an IOException gives 0, which hasValidLocalLua reads as older than any positive shipped
     * version.
     */
    private static int getLocalVersion(String key) {
        File file = new File(getLocalDir(), LuaHelper.VERSION_INFO_FILE);
        try {
            return file.isFile() ? LuaHelper.getLuaVersionCodesFromStream(context(), new FileInputStream(file), key) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Opens the shipped version info resource again on each call and reads the user script's
     * entry.
     */
    public static int getAssetInnerBiliVersion(Context context) {
        return LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), KEY_BILI);
    }

    public static int getAssetInnerBaseVersion(Context context) {
        return LuaHelper.getLuaVersionCodesFromStream(context, context.getResources().openRawResource(R.raw.luaverinfo), KEY_BASE);
    }

    /**
     * The local copy counts as valid when the user script exists and its version is at least the
     * shipped one: for example, local 12 against shipped 12 is valid, and 11 is not. Base versions
     * are not compared.
     */
    public static boolean hasValidLocalLua(Context context) {
        return getLocalBiliLuaFile().isFile() && getLocalBiliVersion() >= getAssetInnerBiliVersion(context);
    }

    /**
     * The copy runs on AsyncTask's pool and reports no result; failures reach only the log.
     */
    public static void upgradeLocalLuaAsync(final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upgradeLocalLuaSync(context);
            }
        });
    }

    /** Copies the scripts the app ships into the local folder. */
    public static synchronized void upgradeLocalLuaSync(Context context) {
        // The class lock held by this static synchronized method keeps two copies from writing the
        // files at the same time.
        File dir = getLocalDir();
        // A folder that is missing and can't be created stops the copy before any file is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LuaEnvironment.logError("LuaUpdate", "cannot create " + dir);
            return;
        }
        try {
            // Files are written in this order: base script, user script, then version info last.
            // An IOException skips the remaining copies and is only logged.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(
                    context.getResources().openRawResource(R.raw.mini), new File(dir, LuaHelper.BASE_SCRIPT_FILE));
            org.apache.commons.io.FileUtils.copyInputStreamToFile(
                    context.getResources().openRawResource(R.raw.bili), new File(dir, LuaHelper.USER_SCRIPT_FILE));
            org.apache.commons.io.FileUtils.copyInputStreamToFile(
                    context.getResources().openRawResource(R.raw.luaverinfo), new File(dir, LuaHelper.VERSION_INFO_FILE));
        } catch (IOException e) {
            LuaEnvironment.logError("LuaUpdate", e.toString());
        }
    }
}
