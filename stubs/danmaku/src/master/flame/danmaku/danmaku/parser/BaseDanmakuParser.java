/*
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser: turns a source into the danmakus of a
 * timeline, and keeps the timer that the view advances.
 */
package master.flame.danmaku.danmaku.parser;

import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public abstract class BaseDanmakuParser {
    protected final DanmakuTimer mTimer = new DanmakuTimer();

    public DanmakuTimer getTimer() {
        return mTimer;
    }

    /** The danmakus of the source, in any order. */
    public abstract List<BaseDanmaku> parse();
}
