/*
 * Holds level and experience values read from JSON by fastjson and carries them between Android
 * components as a Parcel; the Parcel constructor rebuilds an object by reading fields in the exact
 * order writeToParcel writes them.
 */
package com.bilibili.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.LevelInfoCreator;

public class BiliLevelInfo implements Parcelable {

    @JSONField(name = "current_level")
    public int mCurrentLevel;
    @JSONField(name = "current_min")
    public int mCurrentMin;
    @JSONField(name = "current_exp")
    public int mCurrentExp;
    @JSONField(name = "next_exp")
    public String mNextExp;

    public static final Creator<BiliLevelInfo> CREATOR = new LevelInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: three ints, then the string; changing one
        // side alone shifts every later field.
        dest.writeInt(mCurrentLevel);
        dest.writeInt(mCurrentMin);
        dest.writeInt(mCurrentExp);
        dest.writeString(mNextExp);
    }

    public BiliLevelInfo() {
    }

    public BiliLevelInfo(Parcel parcel) {
        mCurrentLevel = parcel.readInt();
        mCurrentMin = parcel.readInt();
        mCurrentExp = parcel.readInt();
        mNextExp = parcel.readString();
    }
}
