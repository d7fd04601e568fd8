/*
 * Holds an image's source string, height and width. The fields are bound to the JSON keys src,
 * height and width and to matching bundle fields, and the CREATOR and Parcel constructor rebuild
 * an instance through readFromParcel.
 */
package com.bilibili.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliImageCreator;

import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;

public class BiliImage extends BLBundleObject {

    /**
     * Shared placeholder instance with an empty source and zero dimensions.
     */
    public static final BiliImage NULL = new BiliImage();
    public static final Parcelable.Creator<BiliImage> CREATOR = new BiliImageCreator();
    @JSONField(name = "src")
    @BLBundleStringField(name = "src")
    public String mSrc = "";

    @JSONField(name="height")
    @BLBundleIntField(name="height")
    public int mHeight;

    @JSONField(name = "width")
    @BLBundleIntField(name = "width")
    public int mWidth;

    public BiliImage() {
    }

    public BiliImage(Parcel in) {
        readFromParcel(in);
    }
}
