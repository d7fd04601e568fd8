/*
 * Rebuilds game-detail Image objects from a Parcel through their Parcel constructor, and makes
 * Image arrays of the asked size.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.game.BiliGameDetail;

public class ImageCreator implements Parcelable.Creator<BiliGameDetail.Image> {
    @Override
    public BiliGameDetail.Image createFromParcel(Parcel source) {
        return new BiliGameDetail.Image(source);
    }

    @Override
    public BiliGameDetail.Image[] newArray(int size) {
        return new BiliGameDetail.Image[size];
    }
}
