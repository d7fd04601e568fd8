/*
 * Recharge order record mapped from JSON fields and parcelled for passing between Android
 * components. Unlike PayOrder, the timestamp goes through writeSerializable, so the constructor
 * casts readSerializable back to Date; both sides must keep the same field order.
 */
package com.bilibili.api.bp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.RechargeOrderCreator;

import java.util.Date;

public class RechargeOrder implements Parcelable {
	@JSONField(name = "appId")
	public int mAppId;

	@JSONField(name = "orderNo")
	public String mOrderNo;

	@JSONField(name = "rechargeMid")
	public long mMid;

	@JSONField(name = "money")
	public float mMoney;

	@JSONField(name = "bp")
	public float mBp;

	@JSONField(name = "status")
	public int mStatus;

	@JSONField(name = "remark")
	public String mRemark;

	@JSONField(name = "mtime")
	public Date mTime;

	@JSONField(name = "channelName")
	public String mChannel;

	@Override
	public String toString() {
		// Debug text of every field; the date prints in Date's default string form.
		return "RechargeOrder{" +
				"mAppId=" + mAppId +
				", mOrderNo='" + mOrderNo + '\'' +
				", mMid=" + mMid +
				", mMoney=" + mMoney +
				", mBp=" + mBp +
				", mStatus=" + mStatus +
				", mRemark='" + mRemark + '\'' +
				", mTime='" + mTime + '\'' +
				", mChannel='" + mChannel + '\'' +
				'}';
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAppId);
		dest.writeString(mOrderNo);
        dest.writeLong(mMid);
        dest.writeFloat(mMoney);
        dest.writeFloat(mBp);
        dest.writeInt(mStatus);
        dest.writeString(mRemark);
        // Serialized Date form, read back at the matching step in the constructor.
        dest.writeSerializable(mTime);
        dest.writeString(mChannel);
    }

	public RechargeOrder() {
	}

	public RechargeOrder(Parcel in) {
		mAppId = in.readInt();
		mOrderNo = in.readString();
		mMid = in.readLong();
		mMoney = in.readFloat();
		mBp = in.readFloat();
		mStatus = in.readInt();
		mRemark = in.readString();
		// Cast is needed because readSerializable returns a Serializable.
		mTime = (Date) in.readSerializable();
		mChannel = in.readString();
	}

	public static final Creator<RechargeOrder> CREATOR = new RechargeOrderCreator();
}
