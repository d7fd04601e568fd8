/*
 * Reconciles a stored snapshot with a new request and returns the snapshot, updated in place. An
 * empty path sets error 2004. A changed URL or total length, or a changed apk version for type 2,
 * deletes the existing files and resets progress. Otherwise an existing final file is checked
 * against the expected length, or the segment files are summed into progress.
 */
package org.zenmenex.giant.core.task.init;

import android.text.TextUtils;

import java.io.File;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.support.util.GiantUtils;

public class LogFileExistSate extends LogFileState {

    @Override
    public DownloadInfo process(DownloadInfo log, DownloadInfo output) {
        boolean wipe = false;
        if (TextUtils.isEmpty(log.path)) {
            log.errorCode = 2004;
        } else {
            boolean b1 = !TextUtils.equals(output.url, log.url);
            boolean b2 = output.totalLength != log.totalLength;
            boolean b3 = false;
            if (output.type == 2) {
                b3 = output.apkVersion != log.apkVersion;
            }
            if (b1 || b2 || b3) {
                wipe = true;
            }
            if (!wipe) {
                String filePath = Giant.getInstance().getFinalFilePath(output.name, output.dir, output.suffix);
                output.path = filePath;
                File file = new File(filePath);
                // A snapshot without segments gets them rebuilt from its name, dir and multiThread
                // before any segment file is inspected.
                if (log.segments == null) {
                    obtainSegments(log);
                }
                if (file.exists()) {
                    onFileExist(log, output, file.length());
                } else {
                    checkSegment(log);
                }
            } else {
                GiantUtils.deleteAllFilesBySync(log);
                clearDownloadInfo(log);
                // After a wipe the snapshot takes the request's url, length and version, so the
                // next comparison matches.
                log.url = output.url;
                log.totalLength = output.totalLength;
                log.apkVersion = output.apkVersion;
            }
        }
        return log;
    }

    private void onFileExist(DownloadInfo log, DownloadInfo output, long length) {
        // A zero total length counts as unknown, so any existing final file is taken as complete
        // with status 9.
        if (output.totalLength != 0) {
            if (output.totalLength == length) {
                log.percent = 100;
                log.currentLength = output.totalLength;
                log.status = 9;
            } else {
                // On a length mismatch, if every segment file still exists, the result is 100
                // percent with status 6; otherwise all files are deleted and progress is reset.
                int count = 0;
                for (Segment segment : log.segments) {
                    if (new File(segment.path).exists()) {
                        count++;
                    }
                }
                if (count == log.segments.size()) {
                    log.percent = 100;
                    log.status = 6;
                } else {
                    GiantUtils.deleteAllFilesBySync(log);
                    clearDownloadInfo(log);
                }
            }
        } else {
            log.percent = 100;
            log.status = 9;
        }
    }

    private DownloadInfo checkSegment(DownloadInfo output) {
        long currentLength = 0;
        for (Segment segment : output.segments) {
            currentLength += new File(segment.path).length();
        }
        // No bytes gives status 1; some bytes give status 6, unless the snapshot is in error, in
        // which case its status is kept.
        if (currentLength == 0) {
            output.status = 1;
        } else if (!output.isError()) {
            output.status = 6;
        }
        output.currentLength = currentLength;
        // Multiplying before dividing keeps the integer percent exact; for example, 250 of 1000
        // bytes gives 25.
        output.percent = output.totalLength == 0 ? 0 : (int) (currentLength * 100 / output.totalLength);
        return output;
    }

}
