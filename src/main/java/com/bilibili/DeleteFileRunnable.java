/*
 * Deletes the given file when run.
 */
package com.bilibili;

import android.content.Context;

import java.io.File;

/**
 * Deletes one stored event file.
 */
public class DeleteFileRunnable implements Runnable {
    private final File mFile;

    public DeleteFileRunnable(Context context, File file) {
        mFile = file;
    }

    @Override
    public void run() {
        // A failed delete is logged only while the file still exists, so a file that is already
        // gone counts as deleted.
        if (!mFile.delete() && mFile.exists()) {
            ReportLogger.log("delete failed " + mFile, null);
        }
    }
}
