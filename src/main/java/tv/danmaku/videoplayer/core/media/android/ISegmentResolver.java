/*
 * Contract for exposing a media source, loading it, and resolving a single segment by index, with
 * a reset flag on each segment load.
 */
package tv.danmaku.videoplayer.core.media.android;

import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.media.resource.SegmentSource;

public interface ISegmentResolver {

    MediaSource getMediaSource();

    void loadMediaSource() throws Exception;

    SegmentSource loadSegment(boolean reset, int segmentIndex) throws InterruptedException;
}
