/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView: the members the app calls.
 */
package master.flame.danmaku.controller;

import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void prepare(BaseDanmakuParser parser);

    boolean isPrepared();

    void start(long position);

    void addDanmaku(BaseDanmaku danmaku);

    View getView();

    void release();

    void show();

    void hide();

    boolean isShown();

    void pause();

    void resume();

    void seekTo(Long position);

    void enableDanmakuDrawingCache(boolean enable);

    void showFPS(boolean show);

    void setCallback(DrawHandler.Callback callback);
}
