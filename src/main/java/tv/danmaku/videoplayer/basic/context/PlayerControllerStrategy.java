/*
 * Groups int constants for choosing a player, for what to do when playback completes, and for
 * preferred screen orientations mapped onto ActivityInfo orientation values.
 */
package tv.danmaku.videoplayer.basic.context;

import android.content.pm.ActivityInfo;

public class PlayerControllerStrategy {

    /**
     * These codes skip values, so callers must compare against the named constants and not assume
     * a contiguous range.
     */
    public static final int USE_DEFAULT_PLAYER = 0;
    public static final int USE_FLASH_PLAYER = 2;
    public static final int USE_3RD_PLAYER = 5;
    public static final int USE_REDIRECT_TO_WEB = 6;
    public static final int USE_AUTO_PLAYER = 8;
    public static final int USE_ANDROID_PLAYER = 9;
    public static final int USE_IJK_PLAYER = 11;

    public static final int PLAYER_COMPLETION_ACTION_PLAY_NEXT = 0;
    public static final int PLAYER_COMPLETION_ACTION_PAUSE = 1;
    public static final int PLAYER_COMPLETION_ACTION_LOOP = 2;
    public static final int PLAYER_COMPLETION_ACTION_QUIT = 3;

    /**
     * Completion defaults to playing the next item, value 0.
     */
    public static final int PLAYER_COMPLETION_ACTION_DEFAULT = PLAYER_COMPLETION_ACTION_PLAY_NEXT;

    public static final int Pref_Player_Orientation_Landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static final int Pref_Player_Orientation_Portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int Pref_Player_Orientation_ReverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    public static final int Pref_Player_Orientation_ReversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

    /**
     * The default orientation is the same int as ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    public static final int Pref_Player_Orientation_Default = Pref_Player_Orientation_Landscape;
}
