/*
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (the old API is not served): the time on the
 * danmaku timeline that the view draws, in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
