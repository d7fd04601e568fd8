/*
 * Resolves a MediaResource for a ResolveParams request, with retries. The three-argument resolve
 * first makes quiet attempts that log and swallow ResolveException. If none of them yields a
 * playable resource, it makes one last attempt whose exception reaches the caller. Each attempt
 * gets a new resolver from obtainMediaResourceResolver, which checks mFrom and then returns a
 * LuaAnyResolver whatever the source is. obtainPlayIndexResolver wraps such a resolver in an
 * MRPlayIndexResolver bound to one PlayIndex.
 */
package tv.danmaku.bili.api.mediaresource;

import android.content.Context;

import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.api.mediaresource.resolver.lua.LuaAnyResolver;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.FromUnknownException;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;

public class MediaResourcesResolver {

    // ////////////////////////////////////////////////////////
    //
    // public resolve api
    //
    // ////////////////////////////////////////////////////////
    public static MediaResource resolve(Context context, ResolveParams params, int maxTry) throws ResolveException {
        // Quiet attempts number maxTry - 1. For example, maxTry 3 gives two quiet tries plus the
        // final throwing one. With maxTry 1 or less, the loop runs zero times and only the final
        // attempt happens.
        MediaResource resource = resolveNoThrow(context, params, maxTry - 1);
        // A non-null but unplayable result also triggers the final attempt, so that attempt can
        // replace a result the quiet attempts already got.
        if (resource == null || !resource.isPlayable()) {
            resource = resolve(context, params);
        }
        return resource;
    }
    
    public static MediaResource resolve(Context context, ResolveParams params) throws ResolveException {
        MediaResource.Resolver mrResolver = obtainMediaResourceResolver(context, params);
        MediaResource mr = mrResolver.resolve(context, params);
        return mr;
    }
    
    public static MediaResource.Resolver obtainMediaResourceResolver(Context context, ResolveParams params) throws FromUnknownException {
        Assure.checkNotEmptyString(params.mFrom);
        return new LuaAnyResolver();
    }
    
    private static MediaResource resolveNoThrow(Context context, ResolveParams params, int maxTry) {
        MediaResource resource = null;
        for (int index = 0; index < maxTry; ++index) {
            try {
                resource = resolve(context, params);
                // The loop stops at the first attempt that does not throw, even if it returned
                // null. The caller's playable check decides whether to retry.
                break;
            } catch (ResolveException e) {
                DebugLog.printStackTrace(e);
            }
        }
        return resource;
    }
    
    public static PlayIndex.Resolver obtainPlayIndexResolver(Context context, ResolveParams resolveParams, MediaResource mediaResource, PlayIndex playIndex) throws FromUnknownException {
        MediaResource.Resolver mrResolver = null;
        // A downloaded index gets a null media resource resolver, so the returned resolver works
        // without one.
        if (!playIndex.mIsDownloaded) {
            mrResolver = obtainMediaResourceResolver(context, resolveParams);
        }
        
        MRPlayIndexResolver piResolver = new MRPlayIndexResolver(mrResolver, resolveParams);
        piResolver.setPlayIndex(playIndex);
        return piResolver;
    }
}
