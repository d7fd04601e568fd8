/*
 * Holds one fan medal entry, which fastjson fills from the JSON keys named in each JSONField and
 * which travels between Android components as a Parcelable. A Parcel stores no field names, so
 * writeToParcel and the Parcel constructor must handle the same eight fields in the same order and
 * types. A new field has to be added at the same position in both.
 */
package com.bilibili.api.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliLiveMedalCreator;

/**
 * @ 粉丝勋章
 */
public class BiliLiveMedal implements Parcelable {

    /**
     * The platform looks up this factory by the name CREATOR when it rebuilds a medal from a
     * Parcel.
     */
    public static final Creator<BiliLiveMedal> CREATOR = new BiliLiveMedalCreator();

    /**
     * 勋章所有者
     */
    @JSONField(name = "uname")
    public String mUname;

    @JSONField(name = "status")
    public int mStatus;

    /**
     * 勋章ID
     */
    @JSONField(name = "medal_id")
    public int mId;

    /**
     * 勋章名
     */
    @JSONField(name = "medal_name")
    public String mMedalName;

    /**
     * 勋章等级
     */
    @JSONField(name = "level")
    public int mLevel;

    @JSONField(name = "color")
    public int mColor;

    /**
     * 亲密度
     */
    @JSONField(name = "intimacy")
    public int mIntimacy;

    /**
     * 下一等级亲密度
     */
    @JSONField(name = "next_intimacy")
    public int mNextIntimacy;

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUname);
        dest.writeInt(this.mStatus);
        dest.writeInt(this.mId);
        dest.writeString(this.mMedalName);
        dest.writeInt(this.mLevel);
        dest.writeInt(this.mColor);
        dest.writeInt(this.mIntimacy);
        dest.writeInt(this.mNextIntimacy);
    }

    public BiliLiveMedal() {
    }

    /**
     * Reads values back by position (a string, two ints, a string, then four ints), exactly as
     * writeToParcel wrote them.
     */
    public BiliLiveMedal(Parcel in) {
        this.mUname = in.readString();
        this.mStatus = in.readInt();
        this.mId = in.readInt();
        this.mMedalName = in.readString();
        this.mLevel = in.readInt();
        this.mColor = in.readInt();
        this.mIntimacy = in.readInt();
        this.mNextIntimacy = in.readInt();
    }
}
