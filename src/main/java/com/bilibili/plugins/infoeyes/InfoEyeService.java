/*
 * Collects analytics events, uploads them at once or stores them as files, and later sends the
 * stored files in batches. Callers go through the static run methods, and onStartCommand turns
 * each intent into a CommandRunnable on dispatcher handler 1. Event handling, flushing and upload
 * callbacks all share lastUploadTime, pendingCount and the EventStore. When network type is 3,
 * events are only saved to disk. Sent events have their files deleted on a successful upload
 * result; failed ones are saved again. onCreate must run first, because every other path uses the
 * uploader, the store and the network monitor it sets up.
 */
package com.bilibili.plugins.infoeyes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.CommandRunnable;
import com.bilibili.DeleteFileRunnable;
import com.bilibili.EventStore;
import com.bilibili.EventUploader;
import com.bilibili.FileUtils;
import com.bilibili.InfoEyeTracker;
import com.bilibili.InfoEyesManager;
import com.bilibili.NetworkMonitor;
import com.bilibili.ReportLogger;
import com.bilibili.TaskDispatcher;
import com.bilibili.TimeUtil;
import com.bilibili.UploadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Passes itself to the EventUploader in onCreate, so uploads started here report back through
 * onUploadResult.
 */
public class InfoEyeService extends Service implements EventUploader.Callback {
    private static final String LOG_TAG = "InfoEyeReport";

    public static final String EXTRA_DATA = "com.bilibili.EXTRA_INFOEYE_DATA";
    public static final String EXTRA_ARRAY_DATA = "com.bilibili.EXTRA_INFOEYE_ARRAY_DATA";

    public static final boolean DEBUG = false;

    private static final int MAX_FILE_AGE_DAYS = 7;
    private static final int MAX_FILE_BATCH_SIZE = 50;

    private static final String WIFI_LOCK_TAG = "WifiLock:InfoEyes";

    /**
     * Uptime millis of the last batch upload or flush; isUploadDue and the flush check measure
     * time from it.
     */
    private long lastUploadTime;

    /**
     * Threshold shared by dispatchEvents, which uploads inline once this many deferred events
     * arrive, and flushPendingReports, which starts a file upload once pendingCount reaches it.
     */
    private static final int BATCH_SIZE = 10;
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final long UPLOAD_INTERVAL = 10 * 60 * 1000;
    /**
     * Events saved since the last flush, starting from the store's count in onCreate; saveEvent
     * and saveEvents raise it, and flushPendingReports resets it to 0.
     */
    private int pendingCount;

    private WifiManager.WifiLock wifiLock;

    private EventUploader uploader;
    private EventStore eventStore;

    /**
     * File names that already failed to read, so error 20 is recorded once per name while the file
     * stays on disk to be retried.
     */
    private HashSet<String> failedFileNames = new HashSet<>();

    /**
     * These static entry points let code outside the class reach the private worker methods.
     */
    public static void runFlush(InfoEyeService service) {
        service.flushPendingReports();
    }

    public static void runSaveEvent(InfoEyeService service, InfoEyesEvent event) {
        service.saveEvent(event);
    }

    public static void runSaveEvents(InfoEyeService service, List list) {
        service.saveEvents(list);
    }

    public static void runDispatchEvent(InfoEyeService service, InfoEyesEvent event) {
        service.dispatchEvent(event);
    }

    public static void runDispatchEvents(InfoEyeService service, List list) {
        service.dispatchEvents(list);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised before anything else, since dispatch and flush decisions depend on its
        // network type.
        NetworkMonitor.getInstance().init(this);
        uploader = new EventUploader(this);
        eventStore = new EventStore(this);
        lastUploadTime = SystemClock.uptimeMillis();
        // Lets a flush upload right after start when the store already holds BATCH_SIZE or more
        // events.
        pendingCount = eventStore.getPendingCount();
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no command to run, so nothing is posted.
        if (null != intent) {
            Runnable task = createCommandRunnable(intent);

            TaskDispatcher.getHandler(1)
                .post(task);
        }
        // Not sticky: the system does not recreate the service after it is killed just to deliver
        // a null intent.
        return START_NOT_STICKY;
    }

    Runnable createCommandRunnable(Intent intent) {
        return new CommandRunnable(this, intent);
    }

    /**
     * must call in worker thread
     */
    @WorkerThread
    private void dispatchEvent(InfoEyesEvent event) {
        // record event
        InfoEyeTracker.getInstance().recordEvent(event);

        // Uploads directly only when the network type is not 3 and the event is realtime;
        // otherwise the event goes to disk and raises pendingCount.
        if (3 != NetworkMonitor.getInstance().getNetworkType()
                && isRealtime(event)) {
            uploader.upload(event);
        } else {
            saveEvent(event);
        }
    }

    /**
     * must call in worker thread
     */
    @WorkerThread
    private void dispatchEvents(List<InfoEyesEvent> events) {
        // record events
        InfoEyeTracker.getInstance().recordEvents(events);

        if (3 != NetworkMonitor.getInstance().getNetworkType()) {
            // Events are split into realtime and deferred lists; events without a tab name are
            // dropped on this path only.
            List<InfoEyesEvent> cacheEncodeEvents = new ArrayList<>();
            List<InfoEyesEvent> rtEvents = new ArrayList<>();
            for (InfoEyesEvent event : events) {
                // invalid event
                if (!event.hasTabName()) {
                    continue;
                }

                if (isRealtime(event)) {
                    rtEvents.add(event);
                } else {
                    cacheEncodeEvents.add(event);
                }
            }

            // upload realtime events
            if (!rtEvents.isEmpty()) {
                uploader.upload(rtEvents);
            }

            // can upload pending events
            if (cacheEncodeEvents.size() >= BATCH_SIZE) {
                // subList is a view, so clearing it after the copy is uploaded removes those
                // events from cacheEncodeEvents. With 13 deferred events, 10 are uploaded and 3
                // are saved.
                List<InfoEyesEvent> sendEvents = cacheEncodeEvents.subList(0, BATCH_SIZE);
                uploader.upload(new ArrayList<>(sendEvents));
                lastUploadTime = SystemClock.uptimeMillis();
                sendEvents.clear();
            }

            // save pending events
            if (!cacheEncodeEvents.isEmpty()) {
                saveEvents(cacheEncodeEvents);
            }
        } else {
            // On network type 3 every event is stored, including ones without a tab name.
            saveEvents(events);
        }
    }

    /**
     * True if realtime upload is enabled globally or the event itself is forced.
     */
    private boolean isRealtime(InfoEyesEvent event) {
        return InfoEyesManager.getInstance().isRealtimeEnabled() || event.isForce();
    }

    /**
     * Parses each file's name, drops bad or expired files, decodes the rest and uploads them in
     * groups of up to MAX_FILE_BATCH_SIZE.
     */
    private void loadEventsFromFiles(File[] cachedFiles) {
        final List<InfoEyesEvent> cacheEvents = new ArrayList<>();
        final long currentTime = System.currentTimeMillis();
        for (File file : cachedFiles) {
            if (!file.isFile()) {
                // ignore these files
                continue;
            }

            String fileName = file.getName();
            // the file name is: tabname_time.rpc
            int index = fileName.lastIndexOf('_');
            if (-1 == index) {
                continue;
            }
            // Takes the text between the last underscore and the last four characters, so
            // "play_123.rpc" gives "123".
            String endText = fileName.substring(index + 1, fileName.length() - 4);

            // invalid file name
            long time;
            try {
                time = Long.parseLong(endText);
            } catch (NumberFormatException e) {
                // A name that does not end in a number can never be parsed, so the file is deleted
                // instead of retried.
                deleteFile(file);
                InfoEyeTracker.getInstance().recordError(17, null);
                continue;
            }

            // future time
            if (time > 60 * 60 * 1000 + currentTime
                    // too out of date
                    || MAX_FILE_AGE_DAYS < TimeUtil.daysBetween(time, currentTime)) {
                deleteFile(file);
                InfoEyeTracker.getInstance().recordError(18, null);
                continue;
            }

            // read error
            byte[] bytes;
            try {
                bytes = FileUtils.readBytes(file);
            } catch (IOException e) {
                // Read failures leave the file in place, so a later flush can try it again.
                if (!failedFileNames.contains(fileName)) {
                    failedFileNames.add(fileName);
                    InfoEyeTracker.getInstance().recordError(20, e.getMessage());
                }
                continue;
            }

            // The absolute path is kept in the event so a successful upload can delete this file.
            InfoEyesEvent event = InfoEyesEvent.fromBytes(bytes, file.getAbsolutePath());
            if (null == event) {
                deleteFile(file);
                InfoEyeTracker.getInstance().recordError(15, null);
                continue;
            }

            cacheEvents.add(event);

            // send them batch
            if (cacheEvents.size() >= MAX_FILE_BATCH_SIZE) {
                uploader.upload(cacheEvents);
                cacheEvents.clear();
            }
        }

        if (!cacheEvents.isEmpty()) {
            uploader.upload(cacheEvents);
        }
    }

    /**
     * must call in worker thread
     */
    @WorkerThread
    private void flushPendingReports() {
        // Nothing is sent on network type 3, not even files that are already old.
        if (3 == NetworkMonitor.getInstance().getNetworkType()) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        long pass = TimeUtil.elapsedMillis(lastUploadTime, now);
        // Stored files are resent whenever TimeUtil.elapsedMillis reports more than 1 since the
        // last upload.
        if (1 < pass) {
            File[] cachedFiles = eventStore.getCachedFiles();
            if (null != cachedFiles && cachedFiles.length > 0) {
                loadEventsFromFiles(cachedFiles);
            }
        }

        // enough pending events or upload is due: upload stored files on suitable networks only
        if (BATCH_SIZE <= pendingCount || isUploadDue()) {
            // The finally block resets the timer and pendingCount even when the network-type check
            // returns early.
            try {
                int type = NetworkMonitor.getInstance().getNetworkType();
                // Only network types 1 and 5 may upload the stored backlog.
                if ((1 != type) && (5 != type)) {
                    return;
                }

                File[] files = eventStore.getUploadableFiles();
                if (null != files && files.length > 0) {
                    try {
                        // The wifi lock is held only while the files are read and handed to the
                        // uploader, and is released even if that throws.
                        acquireWifiLock();
                        loadEventsFromFiles(files);
                    } finally {
                        releaseWifiLock();
                    }
                }
            } finally {
                lastUploadTime = SystemClock.uptimeMillis();
                pendingCount = 0;
            }
        }
    }

    private void acquireWifiLock() {
        // try to create wifi lock
        if (null == wifiLock) {
            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WIFI_LOCK_TAG);
            // Reference counted, so each acquire needs its own release; releaseWifiLock releases
            // once and then drops the lock.
            wifiLock.setReferenceCounted(true);
        }

        try {
            wifiLock.acquire();
        } catch (UnsupportedOperationException e) {
            ReportLogger.log("lock wifi failed", e);
            // Dropping the lock makes releaseWifiLock skip it and lets the next acquire create a
            // new one.
            wifiLock = null;
        }
    }

    private void releaseWifiLock() {
        try {
            if (null != wifiLock && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            ReportLogger.log("unlock wifi failed", e);
        }
        // Cleared every time, so each acquireWifiLock call creates a new lock.
        wifiLock = null;
    }

    private boolean isUploadDue() {
        // True once more than UPLOAD_INTERVAL (ten minutes) has passed since lastUploadTime.
        return UPLOAD_INTERVAL < TimeUtil.elapsedMillis(lastUploadTime, SystemClock.uptimeMillis());
    }

    private void saveEvent(@NonNull InfoEyesEvent event) {
        eventStore.save(event);
        // Each stored event counts toward BATCH_SIZE for the next flush.
        ++pendingCount;
    }

    private void saveEvents(@NonNull List<InfoEyesEvent> events) {
        eventStore.save(events);
        pendingCount += events.size();
    }

    private void deleteEventFiles(List<InfoEyesEvent> sendEsEvents) {
        for (InfoEyesEvent event : sendEsEvents) {
            deleteEventFile(event);
        }
    }

    private void deleteEventFile(InfoEyesEvent event) {
        String filePath = event.getFilePath();
        // Events built in memory have an empty path and have no file to delete.
        if (!TextUtils.isEmpty(filePath)) {
            deleteFile(new File(filePath));
        }
    }

    @Override
    public void onUploadResult(UploadResult result) {
        // Success removes the files the events came from; failure writes the events back to the
        // store and raises pendingCount.
        if (result.isSuccess()) {
            deleteEventFiles(result.getEvents());
        } else {
            saveEvents(result.getEvents());
        }

        InfoEyeTracker.getInstance().recordUploadResult(result);
    }

    private void deleteFile(File file) {
        if (null != file && file.exists()) {
            // Deletion runs on dispatcher 3, not on the calling thread.
            TaskDispatcher.postTask(3, new DeleteFileRunnable(this, file));
        }
    }
}
