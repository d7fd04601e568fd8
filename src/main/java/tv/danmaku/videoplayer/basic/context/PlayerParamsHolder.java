/*
 * Bundles a PlayerParams with a local-danmaku flag, a start time, a downloaded flag and a page
 * position.
 */
package tv.danmaku.videoplayer.basic.context;

public class PlayerParamsHolder {

    public PlayerParams mParams;
    public boolean mLoadLocalDanmakuOnly = false;
    public long mStartTimeMS;
    public boolean mIsDownloaded;
    /**
     * Starts at -1 until a position is assigned.
     */
    public int mPagePosition = -1;
}
