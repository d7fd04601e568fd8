/*
 * Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig (the pre-0.3 API the app calls): the
 * drawing options shared by every danmaku view, set through fluent setters.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * The setters here only store a field. The library's setters also notify registered config-change
 * callbacks so views update, which nothing here does.
 */
public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public Typeface mFont;
    public boolean mFTVisible = true;
    public boolean mFBVisible = true;
    public boolean mL2RVisible = true;
    public boolean mR2LVisible = true;
    /** 0 for no limit. */
    public int mMaximumVisibleSize;
    public int mStyle;
    public float mStrokeWidth;
    public float mTransparency = 1f;
    public float mScaleTextSize = 1f;
    public float mScrollSpeedFactor = 1f;
    public boolean mBold;
    public final Set<Integer> mUserIdBlackList = new HashSet<Integer>();
    public final Set<Integer> mColorValueWhiteList = new HashSet<Integer>();

    public DanmakuGlobalConfig setTypeface(Typeface font) {
        mFont = font;
        return this;
    }

    public DanmakuGlobalConfig setFTDanmakuVisibility(boolean visible) {
        mFTVisible = visible;
        return this;
    }

    public DanmakuGlobalConfig setFBDanmakuVisibility(boolean visible) {
        mFBVisible = visible;
        return this;
    }

    public DanmakuGlobalConfig setL2RDanmakuVisibility(boolean visible) {
        mL2RVisible = visible;
        return this;
    }

    public DanmakuGlobalConfig setR2LDanmakuVisibility(boolean visible) {
        mR2LVisible = visible;
        return this;
    }

    public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int maxSize) {
        mMaximumVisibleSize = maxSize;
        return this;
    }

    public DanmakuGlobalConfig setDanmakuStyle(int style, float strokeWidth) {
        mStyle = style;
        mStrokeWidth = strokeWidth;
        return this;
    }

    public DanmakuGlobalConfig setDanmakuTransparency(float transparency) {
        mTransparency = transparency;
        return this;
    }

    public DanmakuGlobalConfig setScaleTextSize(float scale) {
        mScaleTextSize = scale;
        return this;
    }

    public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
        mScrollSpeedFactor = factor;
        return this;
    }

    public DanmakuGlobalConfig setDanmakuBold(boolean bold) {
        mBold = bold;
        return this;
    }

    public DanmakuGlobalConfig setUserIdBlackList(Integer... userIds) {
        mUserIdBlackList.clear();
        mUserIdBlackList.addAll(Arrays.asList(userIds));
        return this;
    }

    public DanmakuGlobalConfig setColorValueWhiteList(Integer... colors) {
        mColorValueWhiteList.clear();
        mColorValueWhiteList.addAll(Arrays.asList(colors));
        return this;
    }

    /** Whether the options let the danmaku show. */
    public boolean isVisible(BaseDanmaku danmaku) {
        switch (danmaku.type) {
            case BaseDanmaku.TYPE_FIX_TOP:
                if (!mFTVisible)
                    return false;
                break;
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                if (!mFBVisible)
                    return false;
                break;
            case BaseDanmaku.TYPE_SCROLL_LR:
                if (!mL2RVisible)
                    return false;
                break;
            default:
                if (!mR2LVisible)
                    return false;
        }
        if (mUserIdBlackList.contains(danmaku.userId))
            return false;
        return mColorValueWhiteList.isEmpty() || mColorValueWhiteList.contains(danmaku.textColor);
    }
}
