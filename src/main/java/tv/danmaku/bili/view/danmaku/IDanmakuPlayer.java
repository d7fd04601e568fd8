package tv.danmaku.bili.view.danmaku;

import android.view.ViewGroup;

import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.view.danmaku.comment.CommentItem;

/**
 * A danmaku engine: draws the comments of a document over the video, in step with a ticker.
 */
public interface IDanmakuPlayer {
    /** An option's value; each option casts it to the boxed type it expects. */
    interface OptionValue<T> {
        T get();
    }

    enum DanmakuOptionName {
        BLOCK_TOP, BLOCK_SCROLL, BLOCK_BOTTOM, BLOCK_GUEST, BLOCK_COLORFUL, MAX_ON_SCREEN, SCROLL_SPPED_FACTOR,
        TRANSPARENCY, TEXTSIZE_SCALE
    }

    void initView(ViewGroup rootView);

    void start(PlayerParams playerParams, DanmakuDocument danmakuDocument, DanmakuAnimationTicker animationTicker);

    void stop();

    void release();

    void show();

    void hide();

    boolean isShowing();

    void pause();

    void resume();

    void clear();

    void seekTo(long msec);

    void setViewPortSize(int width, int height);

    DanmakuPlayerInfo getInfo();

    void setDanmakuOption(DanmakuOptionName name, OptionValue<?>... values);

    void onDanmakuAppended(CommentItem item);
}
