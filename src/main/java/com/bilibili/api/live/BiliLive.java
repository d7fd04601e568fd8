/*
 * Describes one live room, filled from JSON through @JSONField and tagged with BLBundle field
 * annotations for BLBundleObject, whose readFromParcel the Parcel constructor calls to restore it.
 * hasPlayUrl and hasRealUrl tell callers which address is set.
 */
package com.bilibili.api.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliLiveCreator;
import com.bilibili.api.BiliImage;
import com.bilibili.api.BiliUser;

import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleLongField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;

public class BiliLive extends BLBundleObject {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<BiliLive> CREATOR = new BiliLiveCreator();

    @JSONField(name = "title")
    @BLBundleStringField(name = "title")
    public String mTitle;
    @JSONField(name = "room_id")
    @BLBundleIntField(name = "room_id")
    public int mRoomId;
    /**
     * Starts as BiliImage.NULL rather than null, so a room made with the no-argument constructor
     * still holds a cover object.
     */
    @JSONField(name = "cover")
    @BLBundleObjectField(name = "cover")
    public BiliImage mCover = BiliImage.NULL;
    @JSONField(name = "playurl")
    @BLBundleStringField(name = "playurl")
    public String mPlayUrl;
    @JSONField(name = "online")
    @BLBundleLongField(name = "online")
    public long mOnline;
    @JSONField(name = "owner")
    @BLBundleObjectField(name = "owner")
    public BiliUser mOwner;

    /**
     * mParsedTime, mIndex and mRealUrl have only bundle keys and no JSON key.
     */
    @BLBundleLongField(name = "parsedtime")
    public long mParsedTime;
    @BLBundleIntField(name = "index")
    public int mIndex;
    @BLBundleStringField(name = "realurl")
    public String mRealUrl;

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false, while a string of spaces
     * counts as present.
     */
    public boolean hasPlayUrl() {
        return !TextUtils.isEmpty(mPlayUrl);
    }

    public boolean hasRealUrl() {
        return !TextUtils.isEmpty(mRealUrl);
    }

    public BiliLive() {
    }

    public BiliLive(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String toString() {
        return "BiliLive{" +
                "roomId=" + mRoomId +
                ", title='" + mTitle + '\'' +
                '}';
    }
}
