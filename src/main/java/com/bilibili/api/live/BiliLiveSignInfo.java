/*
 * Carries daily sign-in data: total days, the day to sign, a result message and the per-day
 * awards. It is parceled as three scalar values followed by the award list, and read back in that
 * same order.
 */
package com.bilibili.api.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.BiliLiveSignInfoCreator;

import java.util.ArrayList;
import java.util.List;

// 签到 信息
public class BiliLiveSignInfo implements Parcelable {

    public static final Creator<BiliLiveSignInfo> CREATOR = new BiliLiveSignInfoCreator();

    public int maxday_num;     // 连续签到的总天数
    public int sign_day;    // 本次应签到第几天
    public String sign_msg;  // 签到结果提示
    /**
     * Starts as an empty list because the Parcel constructor appends into it with readList, which
     * would fail on a null list.
     */
    public List<BiliLiveSignInfoAward> days_award = new ArrayList<BiliLiveSignInfoAward>();

    public BiliLiveSignInfo() {
    }

    public BiliLiveSignInfo(Parcel in) {
        this.maxday_num = in.readInt();
        this.sign_day = in.readInt();
        this.sign_msg = in.readString();
        in.readList(this.days_award, BiliLiveSignInfoAward.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxday_num);
        dest.writeInt(this.sign_day);
        dest.writeString(this.sign_msg);
        dest.writeList(this.days_award);
    }
}
