/*
 * Drives one download across threads. start runs on the caller's thread and blocks on a latch
 * sized to the pending segments. Each SegmentTask reports written bytes through progressing and
 * failures through stopByException. stop and cancel may arrive from any thread: they set volatile
 * flags and stop every task already listed. Once the wait ends, start reads the flags in a fixed
 * order (cancel, then exception, then stop, else merge and check). The flags are only ever set and
 * never cleared.
 */
package org.zenmenex.giant.core.downloader;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.zenmenex.giant.core.WorkPool;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.core.error.DownloadError;
import org.zenmenex.giant.core.error.DownloadException;
import org.zenmenex.giant.core.error.DownloaderException;
import org.zenmenex.giant.core.task.download.DownloadTask;
import org.zenmenex.giant.core.task.download.SegmentTask;
import org.zenmenex.giant.interfaces.IDownloadNotifier;
import org.zenmenex.giant.support.android.AndroidHelper;
import org.zenmenex.giant.support.android.ApkChecker;
import org.zenmenex.giant.support.util.DownloadTimeTracker;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;

/**
 * Runs one download: gives each segment its byte range from the bytes already in its file, runs
 * the unfinished segments as SegmentTasks and waits for them, then merges the segment files into
 * the final file and checks it. Exactly one of paused, error or finish is noticed at the end.
 */
public class DownloaderHelper implements DownloadTask.ICommonConnect {
    private static final String TAG = "DownloaderHelper";
    /**
     * Progress notices are at least 500 ms apart.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    private final AndroidHelper mAndroidHelper;
    private final DownloadTimeTracker mTimeTracker;
    private final DownloadInfo mDownloadInfo;
    /**
     * start adds tasks while stop and stopByException loop over them from other threads. Those
     * loops hold the list's lock, as a synchronized list requires for iteration.
     */
    private final List<SegmentTask> mSegmentTasks = Collections.synchronizedList(new ArrayList<SegmentTask>());
    private volatile IDownloadNotifier mNotifier;
    /**
     * Null until start creates it; volatile because stopByException reads it from segment threads.
     */
    private volatile CountDownLatch mCountDownLatch;
    private volatile boolean mStop;
    private volatile boolean mCancel;
    /**
     * Holds only the first failure; it is written under synchronized(this).
     */
    private volatile Exception mException;
    /**
     * 0 means no progress has been noticed yet, and the first notice then reports speed 0.
     */
    private long mLastNotifyTime;
    private long mLastNotifyLength;

    public DownloaderHelper(AndroidHelper androidHelper, DownloadTimeTracker timeTracker, DownloadInfo downloadInfo) {
        mAndroidHelper = androidHelper;
        mTimeTracker = timeTracker;
        mDownloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * The lock is returned already acquired and stays held until the caller releases it; wifiLock
     * below works the same way.
     */
    public PowerManager.WakeLock wakeLock() {
        PowerManager.WakeLock lock = mAndroidHelper.getAndroidPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        lock.acquire();
        return lock;
    }

    public WifiManager.WifiLock wifiLock() {
        WifiManager.WifiLock lock = mAndroidHelper.getAndroidWifiManager().createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        lock.acquire();
        return lock;
    }

    public void start(DownloadTask task, IDownloadNotifier notifier) throws InterruptedException, DownloaderException {
        DownloadInfo info = mDownloadInfo;
        mNotifier = notifier;
        // Every code this run sets is shifted by this offset, except DownloadError.OTHER.
        int offset = info.multiThread ? DownloadError.MULTI_OFFSET : DownloadError.SINGLE_OFFSET;
        mTimeTracker.recordStartTime();
        // Clearing the old error matters because finish treats any nonzero errorCode as a failure
        // of this run.
        info.errorCode = 0;
        info.errorMsg = null;
        notifier.noticeStart(info);

        List<Segment> pending = planSegments(info);
        // With no pending segments the count is 0 and await returns at once. For example, when
        // every segment file is already complete, the run goes straight to merging.
        mCountDownLatch = new CountDownLatch(pending.size());
        for (Segment segment : pending) {
            SegmentTask segmentTask = new SegmentTask(segment);
            segmentTask.setUrl(info.url);
            segmentTask.setHeader(info.header);
            segmentTask.setType(info.type);
            segmentTask.setUseHttpDNS(info.httpDns);
            segmentTask.setAndroidHelper(mAndroidHelper);
            segmentTask.setDownloaderHelper(this);
            segmentTask.setCountDownLatch(mCountDownLatch);
            mSegmentTasks.add(segmentTask);
            // stop sets mStop before it walks the list, and this line runs after the add. So
            // either stop's loop sees this task or this check does, and no task added late keeps
            // running.
            if (mStop) {
                segmentTask.stop();
            }
            WorkPool.submit(segmentTask);
        }
        try {
            // If await is interrupted, the finally block still records the time and the on-disk
            // lengths before InterruptedException propagates.
            mCountDownLatch.await();
        } finally {
            mTimeTracker.recordEndTime();
            info.totalTime = mTimeTracker.getRuntime();
            // Taken from file sizes rather than from the summed progress, so the value matches
            // what is on disk.
            info.currentLength = downloadedLength(info);
            info.percent = percent(info);
        }

        // Cancel wins over a recorded error. The files are deleted, and the paused notice is
        // followed by prepare.
        if (mCancel) {
            GiantUtils.deleteAllFilesBySync(info);
            info.currentLength = 0;
            info.percent = 0;
            notifier.noticePaused(info);
            notifier.noticePrepare(info);
        } else if (mException != null) {
            Exception e = mException;
            // A DownloadException keeps its own code plus the offset; any other exception becomes
            // OTHER with its toString as the message.
            if (e instanceof DownloadException) {
                info.errorCode = ((DownloadException) e).getErrorCode() + offset;
                info.errorMsg = ((DownloadException) e).getErrorMsg();
            } else {
                info.errorCode = DownloadError.OTHER;
                info.errorMsg = e.toString();
            }
            notifier.noticeError(info);
        } else if (mStop) {
            // A plain stop keeps the segment files, so the next planSegments resumes from their
            // lengths.
            notifier.noticePaused(info);
        } else {
            finish(info, notifier, offset);
        }
    }

    /**
     * Segment i of N covers bytes [i * avg, (i + 1) * avg - 1], the last one to the end; a
     * segment resumes after the bytes already in its file. Returns the unfinished segments.
     */
    private List<Segment> planSegments(DownloadInfo info) {
        long total = info.totalLength;
        // Segment ranges are split by list size. With 0 segments, the count > 1 test avoids a
        // division by zero and the loop does nothing.
        int count = info.segments.size();
        long average = count > 1 ? total / count : total;
        info.averageSgLength = average;
        List<Segment> pending = new ArrayList<>(count);
        for (Segment segment : info.segments) {
            // In multi-thread mode, positions count from 1. Example: total 1000 with 3 segments
            // gives average 333. Position 3 gets index 2, start 666, end 999, so the last segment
            // takes the 334 remaining bytes.
            int index = info.multiThread ? segment.position - 1 : 0;
            long start = index * average;
            long end = index == count - 1 ? total - 1 : start + average - 1;
            File file = new File(segment.path);
            // A totalLength of 0 gives each segment size 0 and endRange 0, and such a segment is
            // always run.
            segment.totalLength = total == 0 ? 0 : end - start + 1;
            // A file longer than its range is deleted, and after that file.length() reads 0, so
            // the segment restarts from zero.
            if (segment.totalLength != 0 && file.length() > segment.totalLength) {
                GiantUtils.deleteFileBySync(file);
            }
            segment.currentLength = file.length();
            // Resumes after the bytes already present. Example: a segment starting at 666 with 100
            // bytes on disk asks from 766.
            segment.startRange = start + segment.currentLength;
            segment.endRange = total == 0 ? 0 : end;
            if (total == 0 || segment.currentLength < segment.totalLength) {
                pending.add(segment);
            }
        }
        info.currentLength = downloadedLength(info);
        info.percent = percent(info);
        // Starting the speed baseline here keeps resumed bytes out of the first speed value.
        mLastNotifyLength = info.currentLength;
        return pending;
    }

    private void finish(DownloadInfo info, IDownloadNotifier notifier, int offset) {
        File finalFile = new File(info.path);
        notifier.noticeMerge(info);
        try {
            merge(info, finalFile);
        } catch (IOException e) {
            GiantLog.e(TAG, e);
            info.errorCode = DownloadError.SERVICE_FINISH_HIT_FILE_FAILED + offset;
            info.errorMsg = e.toString();
            notifier.noticeError(info);
            return;
        }
        notifier.noticeCheck(info);
        long length = finalFile.length();
        // Only the first failing check sets a code. An empty result fails first. With checkLength,
        // a missing total fails next. Any known total must then equal the final size.
        if (length == 0) {
            info.errorCode = DownloadError.SERVICE_CHECK_FINISH_LENGTH_IS_ZERO + offset;
        } else if (info.checkLength && info.totalLength == 0) {
            info.errorCode = DownloadError.SERVICE_CHECK_TOTAL_LENGTH_IS_ZERO + offset;
        } else if (info.totalLength != 0 && length != info.totalLength) {
            info.errorCode = DownloadError.SERVICE_CHECK_FINISH_LENGTH_IS_WRONG + offset;
        } else if (info.type == 2 && !ApkChecker.check(info, mAndroidHelper.getAndroidPackageManager())) {
            info.errorCode += offset;
        }
        // A failed check deletes every file and resets progress, so a retry downloads from
        // scratch.
        if (info.errorCode != 0) {
            GiantUtils.deleteAllFilesBySync(info);
            info.currentLength = 0;
            info.percent = 0;
            notifier.noticeError(info);
            return;
        }
        info.currentLength = length;
        info.percent = 100;
        notifier.noticeFinish(info);
    }

    /** The segment files, in position order, become the final file. */
    private void merge(DownloadInfo info, File finalFile) throws IOException {
        // The copy lets sorting leave info.segments in its original order.
        List<Segment> segments = new ArrayList<>(info.segments);
        Collections.sort(segments);
        // An existing final file is removed first, so the rename or the copy starts from nothing.
        // A failed delete aborts the merge.
        if (finalFile.exists() && !finalFile.delete()) {
            throw new IOException("can't delete " + finalFile);
        }
        // A single segment is renamed rather than copied.
        if (segments.size() == 1) {
            if (!new File(segments.get(0).path).renameTo(finalFile)) {
                throw new IOException("can't rename " + segments.get(0).path);
            }
            return;
        }
        OutputStream out = new FileOutputStream(finalFile);
        try {
            for (Segment segment : segments) {
                InputStream in = new FileInputStream(segment.path);
                try {
                    GiantUtils.copyLarge(in, out);
                } finally {
                    GiantUtils.closeQuietly(in);
                }
            }
        } finally {
            GiantUtils.closeQuietly(out);
        }
        // Segment files are removed only after every copy succeeded and the output was closed. If
        // a copy throws, they remain on disk.
        for (Segment segment : segments) {
            GiantUtils.deleteFileBySync(segment.path);
        }
    }

    private static long downloadedLength(DownloadInfo info) {
        long length = 0;
        for (Segment segment : info.segments) {
            // A missing file has length 0, so it adds nothing.
            length += new File(segment.path).length();
        }
        return length;
    }

    private static int percent(DownloadInfo info) {
        // Multiplying before dividing keeps precision. For example, 250 of 1000 bytes gives 25,
        // and a total of 0 gives 0.
        return info.totalLength == 0 ? 0 : (int) (info.currentLength * 100 / info.totalLength);
    }

    /** Bytes written since the last call, from a segment's thread; noticed twice a second at most. */
    @Override
    public synchronized void progressing(long finished, boolean connected) {
        DownloadInfo info = mDownloadInfo;
        // Synchronized because several segment threads add to the same counters.
        info.currentLength += finished;
        info.percent = percent(info);
        long now = System.currentTimeMillis();
        long elapsed = now - mLastNotifyTime;
        // The first call with bytes always passes the interval test, since mLastNotifyTime starts
        // at 0.
        if (finished > 0 && elapsed >= PROGRESS_INTERVAL_MILLIS && !mStop && mNotifier != null) {
            // Bytes per second since the last notice. For example, 600000 bytes over 500 ms gives
            // 1200000.
            info.speed = mLastNotifyTime == 0 ? 0 : (info.currentLength - mLastNotifyLength) * 1000 / elapsed;
            mLastNotifyTime = now;
            mLastNotifyLength = info.currentLength;
            mNotifier.noticeProgressing(info);
        }
    }

    public void stop() {
        // Repeated calls do nothing, so pausing is noticed at most once.
        if (mStop) {
            return;
        }
        mStop = true;
        // A cancel is not noticed as pausing, because start reports it as paused and then prepare.
        if (mNotifier != null && !mCancel) {
            mNotifier.noticePausing(mDownloadInfo);
        }
        synchronized (mSegmentTasks) {
            for (SegmentTask segmentTask : mSegmentTasks) {
                segmentTask.stop();
            }
        }
    }

    public void cancel() {
        // Set before stop, so that stop skips the pausing notice and start takes the cancel
        // branch.
        mCancel = true;
        stop();
    }

    /** The first failure stops the other segments and ends the wait. */
    public void stopByException(Exception exception) {
        synchronized (this) {
            if (mException == null) {
                mException = exception;
            }
        }
        GiantLog.e(TAG, exception);
        synchronized (mSegmentTasks) {
            for (SegmentTask segmentTask : mSegmentTasks) {
                segmentTask.stop();
            }
        }
        CountDownLatch latch = mCountDownLatch;
        // Drains the latch so that start's await returns without waiting for the other tasks. The
        // loop re-reads the count because those tasks may count down at the same time, and extra
        // countDown calls at zero have no effect.
        while (latch != null && latch.getCount() > 0) {
            latch.countDown();
        }
    }
}
