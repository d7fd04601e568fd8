package tv.danmaku.bili.view.danmaku;

/**
 * The clock that a danmaku engine follows, usually the video's position.
 */
public interface DanmakuAnimationTicker {
    void startTicker();

    long currentOffsetTickMillis();
}
