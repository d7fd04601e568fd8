/*
 * Declares a factory that builds a ResourceResolver from resolve parameters and a PlayIndex.
 */
package tv.danmaku.videoplayer.basic.resolvers;

import com.bilibili.ResourceResolver;
import com.bilibili.lib.media.resolver.params.ResolveResourceParams;
import com.bilibili.lib.media.resource.PlayIndex;

public interface IPlayIndexResolver {
    ResourceResolver obtainPlayIndexResolver(ResolveResourceParams params, PlayIndex index);
}
