/*
 * Exercises DownloadService through its Messenger interface, with a StandInServer serving the
 * files and this test acting as the DownloadCallback. setUp starts the server, binds the service
 * and wraps a ClientHandler around this test. Each send() carries one DownloadInfo in a Bundle
 * list, with replyTo set so replies reach that handler. Callbacks run only when the main looper is
 * idled, so every wait loop alternates sleeping and idling while the download threads work.
 * onStatusChange and onError both append to mStatuses, which waitFor scans, and downloaded bytes
 * are compared with SiteApi.content at each offset.
 */
package org.zenmenex.giant.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bilibili.tv.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.handler.ClientHandler;
import org.zenmenex.giant.interfaces.DownloadCallback;
import org.zenmenex.giant.support.util.GiantUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SiteApi;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest implements DownloadCallback {
    private StandInServer mServer;
    private SiteApi mSite;
    private Context mContext;
    private AppDriver mDriver;
    private Messenger mService;
    private Messenger mClient;
    /**
     * Set by onInit; initAndAdd polls until it is non-null, and a test must reset it to null
     * before making a second request.
     */
    private DownloadInfo mInit;
    /**
     * Statuses from both onStatusChange and onError, in arrival order; cleared between requests in
     * the error test.
     */
    private final List<Integer> mStatuses = new ArrayList<>();
    private int mProgressCount;

    @Before
    public void setUp() throws Exception {
        mSite = new SiteApi();
        mServer = SiteApi.register(new StandInServer(), mSite);
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
        // The connection callback fires only when the main looper runs, so the idle() below is
        // needed before mService is set.
        GiantUtils.startAndBindService(mContext, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = new Messenger(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Replies sent to mClient land in this handler, which holds this test as its
        // DownloadCallback.
        ClientHandler handler = new ClientHandler();
        handler.setDownloadCallback(this);
        mClient = new Messenger(handler);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Override
    public void onInit(DownloadInfo info) {
        mInit = info;
    }

    @Override
    public void onProgress(DownloadInfo info) {
        mProgressCount++;
    }

    @Override
    public void onStatusChange(DownloadInfo info) {
        mStatuses.add(info.status);
    }

    @Override
    public void onError(DownloadInfo info) {
        mStatuses.add(info.status);
    }

    /**
     * Builds a request for a file under /files/ on the server, saved into the app's external
     * "download" directory with an empty suffix; length is the size the test expects and type is
     * passed through as given.
     */
    private DownloadInfo request(String file, long length, int type) {
        return new DownloadInfo.Builder().type(type).name(file).url(mServer.getBaseUrl() + "/files/" + file)
                .dir(mContext.getExternalFilesDir("download").getPath()).suffix("").totalLength(length)
                .title(file).build();
    }

    /**
     * The info goes in as a one-element list under EXTRA_DOWNLOAD_INFO_LIST, and replyTo points at
     * mClient so replies come back to this test.
     */
    private void send(int what, DownloadInfo info) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = mClient;
        Bundle data = new Bundle();
        data.putParcelableArrayList(DownloadService.EXTRA_DOWNLOAD_INFO_LIST, new ArrayList<>(Collections.singletonList(info)));
        message.setData(data);
        mService.send(message);
    }

    /** Runs the main looper while the download threads work, until the status is reached. */
    private void waitFor(int status) throws Exception {
        // Bounded at 1000 rounds of 10 ms, about 10 s; on failure the assertion message lists
        // every status seen.
        for (int i = 0; i < 1000 && !mStatuses.contains(status); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mStatuses.toString(), mStatuses.contains(status));
    }

    /**
     * Sends message 1 and waits up to 500 rounds of 10 ms for onInit, then sends the info returned
     * there as message 2, not the original request.
     */
    private DownloadInfo initAndAdd(DownloadInfo request) throws Exception {
        send(1, request);
        for (int i = 0; i < 500 && mInit == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(mInit);
        send(2, mInit);
        return mInit;
    }

    private static byte[] read(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        try {
            return GiantUtils.getBytes(in);
        } finally {
            in.close();
        }
    }

    /**
     * Builds the bytes the file should hold, one SiteApi.content(i) per offset.
     */
    private static byte[] expected(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = SiteApi.content(i);
        return bytes;
    }

    @Test
    public void downloadRunsToCompletionWithItsCallbacks() throws Exception {
        DownloadInfo info = initAndAdd(request("sample.bin", 400000, 0));
        waitFor(9);
        assertTrue(mProgressCount > 0);
        assertEquals(100, info.percent);
        assertArrayEquals(expected(400000), read(info.path));
    }

    @Test
    public void pausedDownloadResumesFromTheBytesWritten() throws Exception {
        DownloadInfo info = initAndAdd(request("sample.bin", 400000, 0));
        // Waits, with no upper bound, until the first segment file has bytes, so the message below
        // reaches a download already in progress.
        while (new File(info.segments.get(0).path).length() == 0) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        send(3, info);
        waitFor(6);
        long written = new File(info.segments.get(0).path).length();
        // The segment must hold part of the file but not all of it, and the final file at
        // info.path must not exist yet.
        assertTrue(written > 0 && written < 400000);
        assertFalse(new File(info.path).exists());
        send(2, info);
        waitFor(9);
        // The resumed request's Range starts at the bytes already written and ends at index
        // 399999, which is length 400000 minus one; for example, 131072 written gives
        // "bytes=131072-399999".
        assertEquals("bytes=" + written + "-399999", mSite.mRanges.get(mSite.mRanges.size() - 1));
        assertArrayEquals(expected(400000), read(info.path));
    }

    @Test
    public void removeStopsTheDownloadAndDeletesItsFiles() throws Exception {
        DownloadInfo info = initAndAdd(request("sample.bin", 400000, 0));
        while (new File(info.segments.get(0).path).length() == 0) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        send(5, info);
        waitFor(1);
        // After message 5 and status 1, the recorded length is back to 0 and the segment file is
        // gone.
        assertEquals(0, info.currentLength);
        assertFalse(new File(info.segments.get(0).path).exists());
    }

    @Test
    public void startIntentAddsTheDownload() throws Exception {
        DownloadInfo info = request("player.apk", 60000, 0);
        // No message is sent here; the start intent carries EXTRA_WHAT 100 and the single info,
        // and the test only watches player.apk in info.dir until it reaches 60000 bytes.
        mDriver.startService(new Intent(mContext, DownloadService.class).putExtra(DownloadService.EXTRA_WHAT, 100)
                .putExtra(DownloadService.EXTRA_DOWNLOAD_INFO, info));
        File file = new File(info.dir, "player.apk");
        for (int i = 0; i < 1000 && file.length() != 60000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(expected(60000), read(file.getPath()));
    }

    @Test
    public void failingDownloadsReportTheirErrors() throws Exception {
        DownloadInfo missing = initAndAdd(request("missing.bin", 1000, 0));
        waitFor(12);
        assertEquals(5111, missing.errorCode);
        // Both the statuses and mInit are reset so that waitFor and initAndAdd do not match values
        // left from the first request.
        mStatuses.clear();
        mInit = null;
        DownloadInfo truncated = initAndAdd(request("short.bin", 100000, 0));
        waitFor(12);
        assertEquals(5112, truncated.errorCode);
    }

    @Test
    public void apkFailingItsPackageCheckIsNotInstalled() throws Exception {
        // Type 2 with apkName and autoInstall set: the download ends with error 8104, its file is
        // deleted and no activity is started.
        DownloadInfo request = request("player.apk", 60000, 2);
        request.apkName = "com.example.player";
        request.autoInstall = true;
        DownloadInfo info = initAndAdd(request);
        waitFor(12);
        assertEquals(8104, info.errorCode);
        assertFalse(new File(info.path).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
