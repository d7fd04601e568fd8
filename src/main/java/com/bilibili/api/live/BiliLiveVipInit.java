/*
 * Models the VIP screen data: a list of yearly VIP entries plus a price, both mapped from JSON
 * keys. The list is parceled with writeTypedList, which writes each YearVip through its own
 * writeToParcel without class names. It is rebuilt with createTypedArrayList using
 * YearVip.CREATOR, so both sides depend on the element type staying YearVip.
 */
package com.bilibili.api.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliLiveVipInitCreator;
import com.bilibili.BiliLiveYearVipCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ vip 界面
 */
public class BiliLiveVipInit implements Parcelable {

    public static final Creator<BiliLiveVipInit> CREATOR = new BiliLiveVipInitCreator();

    @JSONField(name = "list")
    public List<YearVip> mLists = new ArrayList<YearVip>();

    /**
     * 价格
     */
    @JSONField(name = "price")
    public int mPrice;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mLists);
        dest.writeInt(this.mPrice);
    }

    public BiliLiveVipInit() {
    }

    public BiliLiveVipInit(Parcel in) {
        // If a null list was written, createTypedArrayList returns null here and replaces the
        // empty list from the field initializer.
        this.mLists = in.createTypedArrayList(YearVip.CREATOR);
        this.mPrice = in.readInt();
    }

    /**
     * Nested entry holding an image string and a description, parceled as two strings in that
     * order.
     */
    public static class YearVip implements Parcelable {

        public static final Creator<YearVip> CREATOR = new BiliLiveYearVipCreator();

        @JSONField(name = "img")
        public String mImg;

        @JSONField(name = "desc")
        public String mDesc;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mImg);
            dest.writeString(this.mDesc);
        }

        public YearVip() {
        }

        public YearVip(Parcel in) {
            this.mImg = in.readString();
            this.mDesc = in.readString();
        }
    }
}
