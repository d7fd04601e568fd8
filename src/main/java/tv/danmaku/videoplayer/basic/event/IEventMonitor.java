/*
 * Declares sending and receiving of events named by a string, with variable parameters.
 */
package tv.danmaku.videoplayer.basic.event;

/**
 *
 * 全局事件监测
 *
 * 是否有必要？
 * 需要解决什么问题？
 */
public interface IEventMonitor {

    void onReceiveEvent(String eventType, Object...params);

    void sendEvent(String eventType,Object...params);

}
