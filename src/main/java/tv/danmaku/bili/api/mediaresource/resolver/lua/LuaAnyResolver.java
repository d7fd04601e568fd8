/*
 * Resolves a media resource through LuaResolveApi for any source, and turns any failure into a
 * ResolveException.
 */
package tv.danmaku.bili.api.mediaresource.resolver.lua;

import android.content.Context;

import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.ResolveException;

/**
 * Resolves any source through the user Lua script.
 */
public class LuaAnyResolver implements MediaResource.Resolver {
    @Override
    public MediaResource resolve(Context context, ResolveParams params) throws ResolveException {
        MediaResource resource;
        try {
            resource = LuaResolveApi.resolveMediaResource(context, params);
        } catch (Exception e) {
            throw new ResolveException(e);
        }
        // A script that returns nothing counts as a failure, so callers never receive null.
        if (resource == null)
            throw new ResolveException("no playable media for cid " + params.mCid);
        return resource;
    }
}
