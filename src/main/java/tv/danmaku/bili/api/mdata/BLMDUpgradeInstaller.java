/*
 * Brings the installed media data up to the latest upgrade. upgradeQuietly compares the installed
 * version with the offered one, downloads every file into memory, checks each file's path and MD5,
 * and writes the files only after all of them pass. It then records the new version through
 * BLMDUpgradeClient.saveCurrent. Calls run synchronized on the one shared instance, so two
 * upgrades cannot run at once.
 */
package tv.danmaku.bili.api.mdata;

import android.content.Context;
import android.os.AsyncTask;

import com.bilibili.tv.player.resolver.BLMDException;
import com.bilibili.tv.player.resolver.BLMDUpgrade;
import com.bilibili.tv.player.resolver.BLMDUpgradeFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.http.HttpManager;
import tv.danmaku.bili.utils.LuaHelper;

/**
 * Installs a newer media-data upgrade: downloads its files, checks their MD5 and writes them where
 * LuaHelper loads upgraded scripts from. Nothing is installed unless every file checks.
 */
public class BLMDUpgradeInstaller {
    private static final String TAG = "BLMDUpgradeInstaller";
    private static BLMDUpgradeInstaller sDefaultInstaller;

    private final Context mContext;

    private BLMDUpgradeInstaller(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context of the first caller builds the instance; later contexts are ignored.
     */
    public static synchronized BLMDUpgradeInstaller defaultInstaller(Context context) {
        if (sDefaultInstaller == null)
            sDefaultInstaller = new BLMDUpgradeInstaller(context);
        return sDefaultInstaller;
    }

    /**
     * Installs the latest upgrade when it is newer than the current one. Returns the version that
     * is installed afterwards; errors are logged.
     */
    public synchronized int upgradeQuietly(boolean force) {
        BLMDUpgradeClient client = BLMDUpgradeClient.defaultClient(mContext);
        BLMDUpgrade current = client.getCurrent();
        try {
            BLMDUpgrade latest = client.load(force);
            // An offer that is not newer downloads nothing. For example, installed 5 and offered 5
            // returns 5.
            if (latest.mVersion <= current.mVersion)
                return current.mVersion;
            install(latest);
            // The record is saved only after install returns, so a failed install leaves the old
            // version recorded and the next call tries again.
            client.saveCurrent(latest);
            DebugLog.ifmt(TAG, "installed media data %d", latest.mVersion);
            return latest.mVersion;
        } catch (BLMDException e) {
            DebugLog.printStackTrace(e);
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
        }
        // Reached only after a failure; the version reported is the one that was installed before.
        return current.mVersion;
    }

    public void upgradeQuietlyAsync(final boolean force) {
        // Runs on a shared pool; the synchronized upgradeQuietly keeps concurrent calls one after
        // another.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upgradeQuietly(force);
            }
        });
    }

    private void install(BLMDUpgrade upgrade) throws BLMDException, IOException {
        // Holds every downloaded body until all of them have been checked, so one bad file stops
        // the install before any file is written.
        Map<String, byte[]> contents = new HashMap<String, byte[]>();
        File dir = LuaHelper.getUpgradeDir(mContext);
        for (BLMDUpgradeFile file : upgrade.mFileMap.values()) {
            // The path must resolve inside the upgrade directory. With a directory of /d/up, the
            // path "../a.lua" resolves to /d/a.lua and is rejected. The separator is appended so
            // that a sibling such as /d/up2 does not pass the prefix test.
            if (!new File(dir, file.mPath).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                throw new BLMDException("bad path: " + file.mPath);
            byte[] content;
            InputStream in = null;
            try {
                in = HttpManager.executeForContent(mContext, new HttpGet(file.mUrl));
                content = IOUtils.toByteArray(in);
            } catch (HttpException e) {
                throw new BLMDException(e);
            } finally {
                IOUtils.closeQuietly(in);
            }
            if (!file.checkMd5(md5(content)))
                throw new BLMDException("md5 mismatch: " + file.mPath);
            contents.put(file.mPath, content);
        }
        // The directory is created only after every file has passed, so saveCurrent can write its
        // record there.
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
            FileOutputStream out = new FileOutputStream(new File(dir, entry.getKey()));
            try {
                out.write(entry.getValue());
            } finally {
                out.close();
            }
        }
    }

    /**
     * Lowercase hex of the MD5 digest; b & 0xff makes a negative byte such as -1 print as "ff",
     * not as a sign-extended value.
     */
    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content))
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm that every Java platform must provide, so this is not expected
            // to happen.
            throw new RuntimeException(e);
        }
    }
}
