/*
 * Pairs an engine display name with the player it describes.
 */
package tv.danmaku.bili.view.danmaku;

public class DanmakuPlayerInfo {
    public String mName;
    public IDanmakuPlayer mDanmakuPlayer;

    public String getNameLine() {
        return mDanmakuPlayer == null ? "N/A" : mName;
    }
}
