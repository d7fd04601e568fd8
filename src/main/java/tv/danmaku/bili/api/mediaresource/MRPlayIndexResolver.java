/*
 * Lets a play index be resolved again, and its segments resolved one at a time. resolve asks the
 * wrapped media resource resolver for a fresh resource and keeps its play index. resolveSegment
 * passes the kept index and one of its segments to the Lua API. setPlayIndex or resolve must run
 * before resolveSegment, because that method reads mPlayIndex.
 */
package tv.danmaku.bili.api.mediaresource;

import android.content.Context;

import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.api.mediaresource.resolver.lua.LuaResolveApi;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;
import tv.danmaku.media.resource.Segment;

/**
 * Resolves a play index again, and its segments, through a media resource resolver.
 */
public class MRPlayIndexResolver implements PlayIndex.Resolver {
    private final MediaResource.Resolver mResolver;
    /**
     * This object is changed by resolve, and the change carries into every later resolve.
     */
    private final ResolveParams mParams;
    private PlayIndex mPlayIndex;

    public MRPlayIndexResolver(MediaResource.Resolver resolver, ResolveParams params) {
        mResolver = resolver;
        mParams = params;
    }

    @Override
    public PlayIndex resolve(Context context) throws ResolveException {
        // Without a resolver, the index given through setPlayIndex is returned as it is.
        if (mResolver == null)
            return mPlayIndex;
        // Asks for the same type tag as the index resolved before, so that repeated resolving
        // stays on one format; the first call asks for none.
        mParams.mExpectedTypeTag = mPlayIndex != null ? mPlayIndex.mTypeTag : null;
        mPlayIndex = mResolver.resolve(context, mParams).mPlayIndex;
        return mPlayIndex;
    }

    @Override
    public Segment resolveSegment(Context context, int segment) throws ResolveException {
        // Every failure reaches the caller as a ResolveException wrapping its cause, including the
        // one thrown for a null segment below and any error from an unset mPlayIndex.
        try {
            Segment resolved = LuaResolveApi.resolveSegment(context, mPlayIndex, mPlayIndex.getSegment(segment));
            if (resolved == null)
                throw new ResolveException("segment " + segment + " not resolved");
            return resolved;
        } catch (Exception e) {
            throw new ResolveException(e);
        }
    }

    @Override
    public String getSimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    public void setPlayIndex(PlayIndex playIndex) {
        mPlayIndex = playIndex;
    }
}
