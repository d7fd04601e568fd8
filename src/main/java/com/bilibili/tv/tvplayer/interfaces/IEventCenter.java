/*
 * Contract for a player event hub keyed by EventType with variadic payloads. How postEvent and
 * dispatchEvent each deliver an event is left to implementations.
 */
package com.bilibili.tv.tvplayer.interfaces;

public interface IEventCenter {
    enum EventType {
        NEW_RESOLVE_TASK,
        SWITCH_QUALITY,
        SWITCH_VIDEO_RATIO,
        RESOLVE_SUCCESS,
        CODEC_CONFIG_CHANGED,
        SWITCH_EPISODE,
        SEEK,
        DANMAKU_TOGGLE,
        DANMAKU_SIZE,
        DANMAKU_ALPHA,
        MENU_QUICK_SHOW
    }

    void postEvent(EventType type, Object... args);

    void dispatchEvent(EventType type, Object... args);
}
