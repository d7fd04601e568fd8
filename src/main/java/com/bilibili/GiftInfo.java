/*
 * Maps the my-info JSON fields onto public fields by their fastjson names; rank and coins stay
 * strings, as received.
 */
package com.bilibili;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliLevelInfo;

/**
 * The logged-in account as its my-info answer gives it.
 */
public class GiftInfo {
    @JSONField(name = "face")
    public String mAvatar;
    @JSONField(name = "uname")
    public String mUserName;
    /** "1" male, "2" female, else neither. */
    @JSONField(name = "sex")
    public String mSex;
    @JSONField(name = "rank")
    public String mRank;
    @JSONField(name = "coins")
    public String mCoins;
    @JSONField(name = "level_info")
    public BiliLevelInfo mLevelInfo;

    /**
     * True only for a non-empty rank made of digits: "1000" gives true, while "" and "-1" give
     * false.
     */
    public boolean hasRank() {
        return !TextUtils.isEmpty(mRank) && TextUtils.isDigitsOnly(mRank);
    }
}
