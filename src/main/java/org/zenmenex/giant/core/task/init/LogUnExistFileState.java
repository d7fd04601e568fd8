/*
 * Builds fresh state for a request that has no snapshot: it always sets segments and the final
 * path, and keeps an existing final file only when its length is non-zero and equals the expected
 * total.
 */
package org.zenmenex.giant.core.task.init;

import android.support.annotation.Nullable;

import java.io.File;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.support.util.GiantUtils;

public class LogUnExistFileState extends LogFileState {
    @Override
    public DownloadInfo process(@Nullable DownloadInfo log, DownloadInfo output) {
        String path = Giant.getInstance().getFinalFilePath(output.name, output.dir, output.suffix);
        obtainSegments(output);
        output.path = path;
        File file = new File(path);
        if (file.exists()) {
            long length = file.length();
            // A zero-length file or any size mismatch deletes all files and resets progress; for
            // example, expecting 500 with 500 bytes on disk yields status 9 at 100 percent.
            if (length == 0 || output.totalLength != length) {
                GiantUtils.deleteAllFilesBySync(output);
                clearDownloadInfo(output);
            } else {
                output.currentLength = output.totalLength;
                output.percent = 100;
                output.status = 9;
            }
        } else {
            clearDownloadInfo(output);
        }
        return output;
    }
}
