/*
 * Describes a splash screen entry read from JSON by fastjson, with helpers that interpret its
 * type, skip flag and param; it is Serializable, so the whole entry can be stored or passed on.
 */
package com.bilibili.api;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BiliSplash implements Serializable {
    private static final long serialVersionUID = 4293993881L;

    @JSONField(name = "id")
    public int mId;

    @JSONField(name = "duration")
    public int mDuration;

    @JSONField(name = "type")
    public String mType;

    @JSONField(name = "start_time")
    public long mStartPoint;

    @JSONField(name = "end_time")
    public long mEndPoint;

    @JSONField(name = "image")
    public String mImageUrl;

    @JSONField(name = "skip")
    public int mSkip;

    @JSONField(name = "param")
    public String mParam;

    @JSONField(name = "times")
    public int mTimes;

    @JSONField(name = "animate")
    public int mAnimationType;

    /**
     * Stays null until hasParamUri runs with a non-empty mParam.
     */
    public Uri mUri = null;

    public boolean isTypeZero() {
        return "0".equals(mType);
    }

    public boolean isSkippable() {
        return mSkip == 1;
    }

    public boolean hasParamUri() {
        if (!TextUtils.isEmpty(mParam)) {
            mUri = Uri.parse(mParam);
            return mUri.getScheme() != null;
        }
        return false;
    }
}
