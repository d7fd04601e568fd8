/*
 * Rebuilds a BiliFeed.VideoAddition from a parcel through its Parcel constructor; newArray gives
 * an array of the size asked with every entry null.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class VideoAdditionCreator implements Parcelable.Creator<BiliFeed.VideoAddition> {
    @Override
    public BiliFeed.VideoAddition createFromParcel(Parcel source) {
        return new BiliFeed.VideoAddition(source);
    }

    @Override
    public BiliFeed.VideoAddition[] newArray(int size) {
        return new BiliFeed.VideoAddition[size];
    }
}
