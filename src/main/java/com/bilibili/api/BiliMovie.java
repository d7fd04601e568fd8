package com.bilibili.api;

import android.os.Parcel;
import android.os.Parcelable;

/** The movie a video belongs to, when it is one; travels with the video in a parcel. */
public class BiliMovie implements Parcelable {
    public BiliMovie() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BiliMovie> CREATOR = new Creator<BiliMovie>() {
        @Override
        public BiliMovie createFromParcel(Parcel in) {
            return new BiliMovie();
        }

        @Override
        public BiliMovie[] newArray(int size) {
            return new BiliMovie[size];
        }
    };
}
