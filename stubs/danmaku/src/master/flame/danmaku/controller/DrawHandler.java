/*
 * Stand-in for DanmakuFlameMaster's DrawHandler: only its Callback is called by the app.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
