/*
 * Shared base for the snapshot states. Subclasses implement process and use clearDownloadInfo to
 * reset progress to status 1 and obtainSegments to build the segment list.
 */
package org.zenmenex.giant.core.task.init;

import java.util.ArrayList;
import java.util.List;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.bean.Segment;

public abstract class LogFileState {
    public abstract DownloadInfo process(DownloadInfo log, DownloadInfo output);

    protected void clearDownloadInfo(DownloadInfo output) {
        output.currentLength = 0;
        output.percent = 0;
        output.status = 1;
    }

    public void obtainSegments(DownloadInfo output) {
        int count;
        List<Segment> segments;
        // A multi-thread download gets getMultiThreadNum segments numbered from 1, so 3 gives
        // positions 1, 2 and 3; a single-thread download gets one segment at position 0.
        if (output.multiThread) {
            count = Giant.getInstance().getMultiThreadNum();
            segments = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                Segment segment = new Segment();
                segment.position = i + 1;
                segment.path = Giant.getInstance().getSegmentPath(
                        output.name, output.dir, i + 1);
                segments.add(segment);
            }
        } else {
            count = 1;
            segments = new ArrayList<>(count);
            Segment segment = new Segment();
            segment.position = 0;
            segment.path = Giant.getInstance().getSegmentPath(output.name, output.dir, 0);
            segments.add(segment);
        }
        output.segments = segments;
    }
}
