/*
 * Reconciles one download, or each download in a list, with its saved snapshot and gives every
 * result to the callback on the task's thread, in list order. A type 2 entry whose apkName is
 * installed is reported with status 201 and no snapshot is read. All other entries go through
 * processWithLogState.
 */
package org.zenmenex.giant.core.task.init;

import java.util.ArrayList;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.cache.DownloadSnapShot;
import org.zenmenex.giant.support.util.GiantUtils;

public class InitializeTask extends AbsInitializeTask {
    private ArrayList<DownloadInfo> mInitList;
    private Callback mInitCallback;
    private DownloadInfo mInit;

    public interface Callback {
        void init(DownloadInfo downloadInfo);
    }

    public InitializeTask(Callback init, DownloadInfo downloadInfo) {
        mInit = downloadInfo;
        mInitCallback = init;
    }

    public InitializeTask(Callback init, ArrayList<DownloadInfo> downloadInfoList) {
        mInitList = downloadInfoList;
        mInitCallback = init;
    }

    @Override
    public Void runTask() throws Exception {
        if (mInit != null) {
            initDownload(mInit);
        }
        if (mInitList != null) {
            for (DownloadInfo init : mInitList) {
                initDownload(init);
            }
        }
        return null;
    }


    @Override
    public String getFlag() {
        // A list gives its first name plus its size, for example "a / 3", and an empty list throws
        // here because of get(0).
        return mInit != null ? mInit.name : mInitList != null ? mInitList.get(0).name + " / " + mInitList.size() : "fuck init task";
    }

    private void initDownload(DownloadInfo init) {
        // Only type 2 entries are checked against installed packages, using their apkName.
        switch (init.type) {
            case 2:
                if (GiantUtils.isApkInstalled(Giant.getInstance().getContext(), init.apkName)) {
                    init.status = 201;
                    mInitCallback.init(init);
                    break;
                }
                // not installed: falls through to the snapshot check
            default:
                DownloadInfo log = DownloadSnapShot.read(init);
                mInitCallback.init(processWithLogState(log, init));
                break;
        }
    }
}
