/*
 * Describes one sign-in award with its id, name, count, text, day and nested image, copied to and
 * from a Parcel in a fixed field order. The image goes through writeParcelable, which records its
 * class before its contents. Reading it back therefore needs the class loader of
 * BiliLiveSignInfoImage.
 */
package com.bilibili.api.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.BiliLiveSignInfoAwardCreator;

public class BiliLiveSignInfoAward implements Parcelable {

    public static final Creator<BiliLiveSignInfoAward> CREATOR = new BiliLiveSignInfoAwardCreator();

    public BiliLiveSignInfoAward() {
    }

    public BiliLiveSignInfoAward(Parcel in) {
        this.id = in.readInt();
        this.award = in.readString();
        this.count = in.readInt();
        this.text = in.readString();
        this.day = in.readInt();
        this.img = in.readParcelable(BiliLiveSignInfoImage.class.getClassLoader());
    }

    public int id; // 奖励id
    public String award; // 奖励名称
    public int count; // 数量
    public String text; // 奖励描述
    public int day; // 第几天应签到的奖励
    public BiliLiveSignInfoImage img; // 图片信息

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.award);
        dest.writeInt(this.count);
        dest.writeString(this.text);
        dest.writeInt(this.day);
        // Passes the caller's flags on to the nested image; a null img is written as a null entry
        // and reads back as null.
        dest.writeParcelable(this.img, flags);
    }

}
