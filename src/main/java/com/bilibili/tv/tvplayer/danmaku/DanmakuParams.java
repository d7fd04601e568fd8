/*
 * Parcelable player parameters that hold a danmaku document. getDanmakuDocument returns the field
 * as it is, possibly null. optDanmakuDocument creates a DanmakuDocument on first use and stores
 * it, so later calls return that same instance. The Parcel constructor adds nothing beyond
 * super(in).
 */
package com.bilibili.tv.tvplayer.danmaku;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.bilibili.DanmakuDocument;

import tv.danmaku.videoplayer.basic.context.BaseDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuDocument;

public class DanmakuParams extends BaseDanmakuParams {

    public IDanmakuDocument danmakuDocument;

    public DanmakuParams() {
        super();
    }

    @Override
    public void setDanmakuDocument(IDanmakuDocument danmakuDocument) {
        this.danmakuDocument = danmakuDocument;
    }

    @Override
    public IDanmakuDocument optDanmakuDocument() {
        if (danmakuDocument == null) {
            danmakuDocument = new DanmakuDocument();
        }
        return danmakuDocument;
    }

    @Nullable
    @Override
    public IDanmakuDocument getDanmakuDocument() {
        return danmakuDocument;
    }

    public DanmakuParams(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor, and to
     * size arrays of them.
     */
    public static final Parcelable.Creator<DanmakuParams> CREATOR = new Parcelable.Creator<DanmakuParams>() {
        @Override
        public DanmakuParams createFromParcel(Parcel in) {
            return new DanmakuParams(in);
        }

        @Override
        public DanmakuParams[] newArray(int size) {
            return new DanmakuParams[size];
        }
    };
}
