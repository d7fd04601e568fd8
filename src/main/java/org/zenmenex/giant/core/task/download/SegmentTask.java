/*
 * Downloads one segment of a file into the segment's own path. runTask checks the network, opens a
 * connection through HttpLoader (by HTTP DNS when enabled), and copies the body into the segment
 * file with InputStreamLoader. The URL, headers, type, helpers and latch come from setters and
 * must be set before the task runs. When no exception escapes, including a stop or an interrupt,
 * the latch is counted down; any other exception makes the DownloaderHelper stop the download.
 * stopTask sets the stop flag and interrupts the recorded worker thread.
 */
package org.zenmenex.giant.core.task.download;

import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.core.downloader.DownloaderHelper;
import org.zenmenex.giant.core.error.DownloadException;
import org.zenmenex.giant.core.error.DownloadRuntimeException;
import org.zenmenex.giant.core.loader.HttpLoader;
import org.zenmenex.giant.core.loader.InputStreamLoader;
import org.zenmenex.giant.core.task.ITask;
import org.zenmenex.giant.support.android.AndroidHelper;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;

public class SegmentTask extends ITask<Void> {
    private static final String TAG = "SegmentTask";

    private String mUrl;
    private Segment mSegment;
    private Map<String, String> mHeader;
    private int mType;
    private boolean mUseHttpDNS;
    private volatile String mErrorMsg;
    private volatile int mErrorCode;

    private DownloaderHelper mDownloaderHelper;
    private AndroidHelper mAndroidHelper;

    /**
     * It is volatile so that getters called from another thread see the result once the worker
     * sets it.
     */
    private volatile HttpLoader.Result mResult;
    /**
     * It is counted down when a segment ends without an exception, and a null latch means nothing
     * is waiting.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * It is set only while runTask executes, so stopTask interrupts the thread doing this segment
     * and no other.
     */
    private volatile Thread mWorkerThread;

    public SegmentTask(Segment segment) {
        mSegment = segment;
    }

    @Override
    public Void runTask() {
        GiantLog.i(TAG, "start segment task... " + mSegment.position);
        // The thread is recorded first so stopTask can interrupt it during the blocking connect
        // and read below.
        mWorkerThread = Thread.currentThread();
        HttpURLConnection httpURLConnection = null;
        Exception exception = null;
        try {
            // Stop is checked before and after connecting, so a stop that arrives while connecting
            // skips the write.
            if (isStop()) {
                return null;
            }
            httpURLConnection = tryConnection();
            if (isStop()) {
                return null;
            }
            writeStream2File(httpURLConnection);
        } catch (InterruptedException e) {
            // an interrupt is a pause, not a failure
            GiantLog.i(TAG, "interrupt exception while block");
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            exception = e;
            GiantLog.e(TAG, e);
        } finally {
            // This runs on every path, the early returns included, so a stopped segment also
            // closes its connection and counts down the latch.
            HttpLoader.closeConnection(httpURLConnection);
            handleFinish(exception);
            // The field is cleared so a late stopTask cannot interrupt whatever this thread runs
            // next.
            mWorkerThread = null;
        }
        return null;
    }

    private HttpURLConnection tryConnection() throws InterruptedException, DownloadException {
        try {
            // Each early failure has its own code: 5001 when the network check fails, 5002 for a
            // malformed URL, and 5003 when no connection results.
            GiantUtils.checkNetState(mAndroidHelper.getAndroidConnectivityManager());
        } catch (DownloadRuntimeException e) {
            throw new DownloadException(5001);
        }
        URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            throw new DownloadException(5002);
        }
        HttpLoader httpLoader = new HttpLoader(this, mSegment);
        httpLoader.setRetryCount(Giant.getInstance().getHttpConnectionRetryCount());
        httpLoader.setRedirectCount(Giant.getInstance().getFollowedRedirectCount());
        httpLoader.setHeader(mHeader);
        httpLoader.setType(mType);
        if (mUseHttpDNS) {
            mResult = httpLoader.connectByHttpDns(url);
        } else {
            mResult = httpLoader.connect(url);
        }
        // A result without a connection is reported as error 5003 rather than returned.
        if (mResult.httpURLConnection == null) {
            throw new DownloadException(5003);
        }
        return mResult.httpURLConnection;
    }

    private void writeStream2File(@NonNull HttpURLConnection httpURLConnection) throws DownloadException, InterruptedException {
        try {
            // The network is checked again before reading, and code 6001 tells this stage apart
            // from the 5001 raised at connect time.
            GiantUtils.checkNetState(mAndroidHelper.getAndroidConnectivityManager());
        } catch (DownloadRuntimeException e) {
            throw new DownloadException(6001);
        }
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (IOException e) {
            throw new DownloadException(5013, e.toString());
        }
        InputStreamLoader.tryWrite(mSegment.path, inputStream, this, mDownloaderHelper);
    }

    private void handleFinish(Exception exception) {
        // Any failure stops the whole download through the helper, and the latch is not counted
        // down.
        if (exception != null) {
            mDownloaderHelper.stopByException(exception);
        } else {
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
        }
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        mCountDownLatch = countDownLatch;
    }

    public int getPosition() {
        return mSegment.position;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * These getters are valid only after tryConnection has set mResult; before that, this getter
     * and the other result getters throw NullPointerException.
     */
    public int getHttpCode() {
        return mResult.httpCode;
    }

    public long getHttpDNSTime() {
        return mResult.httpDNSTime;
    }

    public long getHttpTime() {
        return mResult.httpTime;
    }

    public String getContentType() {
        return mResult.contentType;
    }

    public long getContentLength() {
        return mResult.contentLength;
    }

    public void setHeader(Map<String, String> header) {
        mHeader = header;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUseHttpDNS(boolean useHttpDNS) {
        mUseHttpDNS = useHttpDNS;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setAndroidHelper(AndroidHelper androidHelper) {
        mAndroidHelper = androidHelper;
    }

    public void setDownloaderHelper(DownloaderHelper downloaderHelper) {
        mDownloaderHelper = downloaderHelper;
    }

    public String getRealityUrl() {
        return mResult.realityUrl != null ? mResult.realityUrl.toString() : null;
    }

    public void stopTask() {
        GiantLog.i(TAG, "try to interrupt segment thread...");
        mStop.set(true);
        // The field is read once into a local because the worker may set it to null at the same
        // time.
        Thread worker = mWorkerThread;
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public boolean isStop() {
        return Thread.currentThread().isInterrupted() || mStop.get();
    }

    @Override
    public String getFlag() {
        // For example, position 3 gives "3 " followed by the URL.
        return getPosition() + " " + mUrl;
    }
}
