/*
 * Holds the chosen player engine and its decoder options. The copy constructor duplicates every
 * field, and couldUseVLCHW combines the direct-mode value with the two decoder flags.
 */
package tv.danmaku.bili.player;

public final class PlayerCodecConfig {
    public enum Player {
        NONE,
        ANDROID_PLAYER,
        VLC_PLAYER,
        IJK_PLAYER
    }

    public Player mPlayer = Player.NONE;

    public boolean mUseListPlayer = false;

    public int mMediaCodecDirect = 0;

    public boolean mUseMediaCodec = false;
    public boolean mUseOpenMaxIL = false;

    public PlayerCodecConfig() {

    }

    /**
     * Copies all five fields, which are enums or primitives, so later changes to one instance
     * leave the other unchanged.
     */
    public PlayerCodecConfig(PlayerCodecConfig config) {
        mPlayer = config.mPlayer;
        mUseListPlayer = config.mUseListPlayer;
        mMediaCodecDirect = config.mMediaCodecDirect;
        mUseMediaCodec = config.mUseMediaCodec;
        mUseOpenMaxIL = config.mUseOpenMaxIL;
    }

    public boolean isVLCPlayer() {
        return mPlayer == Player.VLC_PLAYER;
    }

    /*
     * False only when the direct mode is 2 and neither MediaCodec nor
     * OpenMAX IL is enabled
     */
    public boolean couldUseVLCHW() {
        // For example, a direct mode of 0 returns true whatever the two flags are.
        return mMediaCodecDirect != 2 || mUseMediaCodec || mUseOpenMaxIL;
    }
}
