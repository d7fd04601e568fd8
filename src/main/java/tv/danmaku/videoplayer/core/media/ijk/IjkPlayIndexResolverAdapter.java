/*
 * Answers IjkMediaPlayer's request for a segment URL by asking an ISegmentResolver for that
 * segment, always without reset. Plain http URLs get an "ijkhttphook:" prefix and other URLs pass
 * through unchanged. A missing resolver, a null segment or any exception makes the callback return
 * null.
 */
package tv.danmaku.videoplayer.core.media.ijk;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;
import tv.danmaku.videoplayer.core.media.android.ISegmentResolver;
import tv.danmaku.videoplayer.core.media.resource.SegmentSource;

public class IjkPlayIndexResolverAdapter implements IjkMediaPlayer.OnControlMessageListener {

    private Context mAppContext;
    private ISegmentResolver mSegmentResolver;

    public IjkPlayIndexResolverAdapter(Context applicationContext, ISegmentResolver segmentResolver) {
        // Keeps only the application context, so the adapter does not hold the caller's context,
        // such as an activity.
        mAppContext = applicationContext.getApplicationContext();
        mSegmentResolver = segmentResolver;
    }

    @Override
    public String onControlResolveSegmentUrl(int segment) {
        String url = null;

        try {
            if (mSegmentResolver != null) {
                SegmentSource segSrc = mSegmentResolver.loadSegment(false, segment);

                if (segSrc != null) {
                    if (segSrc.mUrl.startsWith("http://")) {
                        url = "ijkhttphook:" + segSrc.mUrl;
                    } else {
                        url = segSrc.mUrl;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here to let code further up the thread see it.
                Thread.currentThread().interrupt();
            }
        }

        return url;
    }
}
