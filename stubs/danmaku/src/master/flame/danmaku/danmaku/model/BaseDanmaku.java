/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku: one comment on the timeline, with what the view
 * needs to draw it.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    /** Start on the timeline, in milliseconds. */
    public long time;
    public long duration;
    public int type;
    public CharSequence text;
    public int textColor;
    public float textSize;
    public int userId;
    public boolean isLive;
    /** 0 for none. */
    public int underlineColor;
}
