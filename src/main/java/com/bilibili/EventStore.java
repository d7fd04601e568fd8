/*
 * Saves each event's encrypted JSON as a separate file under files/infoeyes, choosing a free name
 * by raising a timestamp until no file has that name. The stored files are then listed for
 * counting and for upload.
 */
package com.bilibili;

import android.content.Context;

import com.bilibili.plugins.infoeyes.InfoEyesEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The events waiting for upload, one encrypted file each ("tabname_time.rpc") in the app's
 * infoeyes folder.
 */
public class EventStore {
    private final File mDir;

    public EventStore(Context context) {
        mDir = new File(context.getFilesDir(), "infoeyes");
    }

    public int getPendingCount() {
        File[] files = getCachedFiles();
        // listFiles returns null when the folder is missing or cannot be read, and that case
        // counts as zero.
        return files == null ? 0 : files.length;
    }

    public File[] getCachedFiles() {
        return mDir.listFiles();
    }

    public File[] getUploadableFiles() {
        return mDir.listFiles();
    }

    public void save(InfoEyesEvent event) {
        String data = event.toEncryptedJson();
        // An event with no encrypted form or no tab name is dropped without writing a file.
        if (data == null || !event.hasTabName()) {
            return;
        }
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            ReportLogger.log("can't create " + mDir, null);
            return;
        }
        File file = new File(mDir, event.generateFileName());
        // If the generated name is taken, names are tried from the current time upward until one
        // is free; for example tab_1000.rpc, then tab_1001.rpc.
        for (long time = System.currentTimeMillis(); file.exists(); time++) {
            file = new File(mDir, event.getTabName() + '_' + time + ".rpc");
        }
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(file, data, "UTF-8");
        } catch (IOException e) {
            ReportLogger.log("save failed " + file, e);
        }
    }

    public void save(List<InfoEyesEvent> events) {
        for (InfoEyesEvent event : events) {
            save(event);
        }
    }
}
