/*
 * Lists the player's event kinds and two ways to post one; each takes an event plus untyped
 * variadic arguments whose count and types the interface leaves open.
 */
package com.zennelia.tv.tvplayer.interfaces;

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
    }

    void dispatchEvent(EventType event, Object ... args);

    void notifyEvent(EventType event, Object ... args);

}
