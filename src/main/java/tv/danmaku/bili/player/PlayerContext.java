package tv.danmaku.bili.player;

import tv.danmaku.bili.view.danmaku.DanmakuDocument;

/**
 * A internal class created for share information between play engines and
 * aplication, please keep this ONLY for necessary use
 * 
 */
public class PlayerContext {

    public PlayerParams mParams;
    public long mStartTimeMS;
    /**
     * Starts at -1, not at zero like mStartTimeMS.
     */
    public long mResetStartTimeMS = -1;
    public long mTotalBytes;
    public long mUsedTimeForVideoUrlResolve;
    public boolean mIsDownloaded;
    public DanmakuDocument mDanmakuDocument;
    public String mCurrentPlayUrl;

    public boolean mPlayer3rdUseVod;

    /**
     * This can be called before mParams is set. It then returns "null params" instead of throwing.
     */
    public final String getMediaInfoLine() {
        return null == mParams ? "null params" : mParams.getMediaInfoLine();
    }
}
