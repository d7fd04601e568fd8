/*
 * Supplies an IPlayIndexResolver chosen from an Android Context and video parameters.
 */
package tv.danmaku.videoplayer.basic.resolvers;

import android.content.Context;

import tv.danmaku.videoplayer.core.videoview.IVideoParams;

public interface IPlayIndexResolverProvider {

    IPlayIndexResolver provide(Context context, IVideoParams params);
}
