/*
 * Retries a ResourceResolver until it yields a usable result, meaning a play index with at least
 * one segment or a non-null segment. The first attempts-1 tries log and swallow ResolveException.
 * The last try runs outside the loop, so its failure reaches the caller. Resolve extras are read
 * once from the resolver's ResolveInfo, or are null when it has none.
 */
package tv.danmaku.videoplayer.basic.resolvers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.ResolveExtras;
import com.bilibili.ResolveInfo;
import com.bilibili.ResourceResolver;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import tv.danmaku.videoplayer.core.android.utils.DebugLog;

public final class ResolverHelper {
    /**
     * Same as the five-argument form, without an attempt listener.
     */
    public static PlayIndex resolveWithRetry(Context context, ResourceResolver resolver, int attempts, long sleepMills)
            throws ResolveException, InterruptedException {
        return resolveWithRetry(context, resolver, attempts, sleepMills, null);
    }

    public static PlayIndex resolveWithRetry(Context context, ResourceResolver resolver,
                                             int attempts, long sleepMills, PlayIndex.Listener listener)
            throws ResolveException, InterruptedException {
        PlayIndex playIndex;
        ResolveInfo resolveInfo = resolver.getResolveInfo();
        ResolveExtras extras = resolveInfo == null ? null : resolveInfo.getExtras();
        int i = 0;
        // With attempts 3, two tries may fail quietly with a sleep after each, and the third
        // throws; attempts of 1 or less means a single try with no sleep.
        while (i < attempts - 1) {
            // onAttempt is called before each looped try but not before the final one.
            if (listener != null) {
                listener.onAttempt();
            }
            try {
                playIndex = resolver.resolve(context, extras);
                // A null index or an empty segment list counts as a failure and is retried like an
                // exception.
                if (playIndex != null && playIndex.segments != null && !playIndex.segments.isEmpty()) {
                    return playIndex;
                } else {
                    throw new ResolveException("empty play index " + resolver.getIdentifier());
                }
            } catch (ResolveException e) {
                DebugLog.printStackTrace(e);
                // Sleeping can throw InterruptedException, which ends the retries and goes to the
                // caller.
                Thread.sleep(sleepMills);
                i++;
            }
        }

        playIndex = resolver.resolve(context, extras);
        if (playIndex != null && playIndex.segments != null &&
                !playIndex.segments.isEmpty()) {
            return playIndex;
        } else {
            throw new ResolveException("empty play index " + resolver.getIdentifier());
        }
    }

    @Deprecated
    public static Segment resolveSegmentWithRetry(Context context, ResourceResolver resolver,
                                                  PlayIndex playIndex, int index, int attempts) throws ResolveException, InterruptedException {
        return resolveSegmentWithRetry(context, resolver, playIndex, index, attempts, null);
    }

    @Deprecated
    public static Segment resolveSegmentWithRetry(Context context, ResourceResolver resolver,
                                                  PlayIndex playIndex, int index, int attempts, PlayIndex.Listener listener) throws ResolveException, InterruptedException {
        // The playIndex argument is not used; only index selects the segment.
        return resolveSegmentWithRetry(context, resolver, index, attempts, listener);
    }

    public static Segment resolveSegmentWithRetry(Context context, ResourceResolver resolver,
                                                  int index, int attempts, @Nullable PlayIndex.Listener listener) throws ResolveException, InterruptedException {
        Segment segment;
        ResolveInfo resolveInfo = resolver.getResolveInfo();
        ResolveExtras extras = resolveInfo == null ? null : resolveInfo.getExtras();
        int i = 0;
        // Unlike play index retries, segment retries do not sleep between tries.
        while (i < attempts - 1) {

            try {
                segment = resolver.resolve(context, index, extras);
                // onAttempt runs only after resolve returns, so a try that throws is not reported,
                // and the final try outside the loop is never reported.
                if (listener != null) {
                    listener.onAttempt();
                }

                if (segment != null) {
                    return segment;
                } else {
                    throw new ResolveException("empty Segment");
                }
            } catch (ResolveException e) {
                DebugLog.printStackTrace(e);
                i++;
            }
        }

        segment = resolver.resolve(context, index, extras);
        if (segment != null) {
            return segment;
        } else {
            throw new ResolveException("empty Segment");
        }
    }
}
