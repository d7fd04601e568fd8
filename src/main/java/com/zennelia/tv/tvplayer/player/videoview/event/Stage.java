/*
 * Constants naming the steps of playback preparation, plus one for simple events.
 */
package com.zennelia.tv.tvplayer.player.videoview.event;

/**
 * 播放预处理阶段
 */
public enum Stage {
    SimpleEvent,
    InitPlayerSdk,
    LoadDanmaku,
    ResolveMediaResource,
    PrepareMedia
}
