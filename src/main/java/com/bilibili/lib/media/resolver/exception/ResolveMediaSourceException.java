package com.bilibili.lib.media.resolver.exception;

import tv.danmaku.media.resource.ResolveException;

/**
 * The media source of a video could not be resolved.
 */
public class ResolveMediaSourceException extends ResolveException {
    private static final long serialVersionUID = 1L;
}
