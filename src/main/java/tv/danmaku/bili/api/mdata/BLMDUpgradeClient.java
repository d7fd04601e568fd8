/*
 * Tracks which media-data upgrade is installed and which one the app host offers. getCurrent reads
 * the installed record from a serialized file in LuaHelper's upgrade directory, saveCurrent
 * overwrites that file, and load fetches the JSON upgrade index and keeps the result in mLatest.
 * BLMDUpgradeInstaller calls getCurrent, then load, and calls saveCurrent only after its files are
 * written. All three run synchronized on the one shared instance, so a read of the record cannot
 * overlap a write.
 */
package tv.danmaku.bili.api.mdata;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.tv.player.resolver.BLMDException;
import com.bilibili.tv.player.resolver.BLMDUpgrade;
import com.bilibili.tv.player.resolver.BLMDUpgradeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.client.methods.HttpGet;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api2.call.BLASite;
import tv.danmaku.bili.http.HttpManager;
import tv.danmaku.bili.utils.LuaHelper;

/**
 * The media-data (Lua script) upgrade: the installed version and the latest one that the app host
 * offers.
 */
public class BLMDUpgradeClient {
    /**
     * The index is expected as {"version": n, "files": {path: {...}, ...}}, as load parses it.
     */
    private static final String INDEX_URL = BLASite.HTTPS_APP_BILIBILI_COM + "/mdata/android/upgrade.json";
    private static final String CURRENT_FILE = "upgrade.ser";
    private static BLMDUpgradeClient sDefaultClient;

    private final Context mContext;
    private BLMDUpgrade mLatest;

    private BLMDUpgradeClient(Context context) {
        // The application context is kept so that the shared instance holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context of the first caller builds the instance; later contexts are ignored.
     */
    public static synchronized BLMDUpgradeClient defaultClient(Context context) {
        if (sDefaultClient == null)
            sDefaultClient = new BLMDUpgradeClient(context);
        return sDefaultClient;
    }

    /**
     * The installed upgrade; version 0 when none is installed.
     */
    public synchronized BLMDUpgrade getCurrent() {
        File file = new File(LuaHelper.getUpgradeDir(mContext), CURRENT_FILE);
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                // Any read failure, such as a truncated file or an incompatible serialized class,
                // is logged, and the code falls through to a fresh BLMDUpgrade.
                return (BLMDUpgrade) in.readObject();
            } catch (Exception e) {
                DebugLog.printStackTrace(e);
            } finally {
                closeQuietly(in);
            }
        }
        return new BLMDUpgrade();
    }

    synchronized void saveCurrent(BLMDUpgrade upgrade) throws IOException {
        // Replaces the record in full; opening the stream fails if the upgrade directory does not
        // exist yet.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(LuaHelper.getUpgradeDir(mContext), CURRENT_FILE)));
        try {
            out.writeObject(upgrade);
        } finally {
            out.close();
        }
    }

    /**
     * The latest upgrade offered; fetched again when forced or not fetched yet.
     */
    public synchronized BLMDUpgrade load(boolean force) throws BLMDException {
        if (mLatest != null && !force)
            return mLatest;
        try {
            // Any failure here (network error, a status other than 200, bad JSON, a missing file
            // object) becomes a BLMDException, and mLatest keeps its earlier value.
            JSONObject jIndex = JSON.parseObject(HttpManager.executeForString(mContext, new HttpGet(INDEX_URL)));
            BLMDUpgrade upgrade = new BLMDUpgrade();
            // getIntValue gives 0 when "version" is missing.
            upgrade.mVersion = jIndex.getIntValue("version");
            JSONObject jFiles = jIndex.getJSONObject("files");
            if (jFiles != null) {
                for (String path : jFiles.keySet()) {
                    BLMDUpgradeFile file = JSON.toJavaObject(jFiles.getJSONObject(path), BLMDUpgradeFile.class);
                    // The map key is the file's path and overrides any mPath value in its JSON
                    // object.
                    file.mPath = path;
                    upgrade.mFileMap.put(path, file);
                }
            }
            // Cached only after the whole index parsed, so a later call without force reuses it.
            mLatest = upgrade;
            return upgrade;
        } catch (Exception e) {
            throw new BLMDException(e);
        }
    }

    private static void closeQuietly(ObjectInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }
}
