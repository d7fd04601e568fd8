package org.zenmenex.giant.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.support.util.GiantLog;

/**
 * The library's configuration: where a download's files lie, how many threads and tasks run, how
 * often a connection is retried; and the report of each download's events to the log.
 */
public class Giant {
    private static final String TAG = "Giant";
    private static final Giant sInstance = new Giant();

    private Context mContext;

    public static Giant getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /** dir/name + suffix, e.g. "/d/app" and ".apk" give "/d/app.apk". */
    public String getFinalFilePath(String name, String dir, String suffix) {
        return new File(dir, name + (suffix == null ? "" : suffix)).getPath();
    }

    /** The file of one segment: dir/name.sg + position. */
    public String getSegmentPath(String name, String dir, int position) {
        return new File(dir, name + ".sg" + position).getPath();
    }

    /** The snapshot of a download: dir/name.log. */
    public String getLogFilePath(String name, String dir) {
        return new File(dir, name + ".log").getPath();
    }

    public int getMultiThreadNum() {
        return 3;
    }

    public int getMaxTaskNum() {
        return 1;
    }

    public int getHttpConnectionRetryCount() {
        return 3;
    }

    public int getFollowedRedirectCount() {
        return 8;
    }

    /** Only a known ETag that differs from the saved one is a change. */
    public boolean isETagChange(String eTag, String savedETag) {
        return !TextUtils.isEmpty(eTag) && !TextUtils.isEmpty(savedETag) && !TextUtils.equals(eTag, savedETag);
    }

    private void report(String event, DownloadInfo info) {
        GiantLog.i(TAG, event + " " + info.name + " " + info.currentLength + "/" + info.totalLength + " " + info.errorCode);
    }

    public void reportStart(DownloadInfo info) {
        report("start", info);
    }

    public void reportContinue(DownloadInfo info) {
        report("continue", info);
    }

    public void reportPause(DownloadInfo info) {
        report("pause", info);
    }

    public void reportSuccess(DownloadInfo info) {
        report("success", info);
    }

    public void reportError(DownloadInfo info) {
        report("error", info);
    }

    public void reportInstalling(DownloadInfo info) {
        report("installing", info);
    }

    public void reportInstalled(DownloadInfo info) {
        report("installed", info);
    }
}
