/*
 * Rebuilds BiliVideo.Page from a Parcel through its two-argument constructor, passing a null
 * BiliVideoCreator, and makes typed arrays of it.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.BiliVideo;

public class PageCreator implements Parcelable.Creator<BiliVideo.Page> {
    @Override
    public BiliVideo.Page createFromParcel(Parcel source) {
        return new BiliVideo.Page(source, (BiliVideoCreator) null);
    }

    @Override
    public BiliVideo.Page[] newArray(int size) {
        return new BiliVideo.Page[size];
    }
}
