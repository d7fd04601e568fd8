/*
 * Rebuilds BiliVideo objects from a Parcel, passing this creator to the constructor too, and makes
 * typed arrays for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.BiliVideo;

public class BiliVideoCreator implements Parcelable.Creator<BiliVideo> {
    @Override
    public BiliVideo createFromParcel(Parcel source) {
        return new BiliVideo(source, this);
    }

    @Override
    public BiliVideo[] newArray(int size) {
        return new BiliVideo[size];
    }
}
