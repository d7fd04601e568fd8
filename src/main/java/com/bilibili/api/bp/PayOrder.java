/*
 * Payment order record filled from JSON through its JSONField names and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order; dates travel as epoch milliseconds with -1 marking null, and the nested PayAppInfo
 * is written as its own Parcelable. getStatusText turns the PayStatus code in mStatus into display
 * text.
 */
package com.bilibili.api.bp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.PayAppInfoCreator;
import com.bilibili.PayOrderCreator;

import java.util.Date;

public class PayOrder implements Parcelable {
	/**
	 * Nested app descriptor; its two fields are parcelled as int then string and read back in that
	 * order.
	 */
	public static class PayAppInfo implements Parcelable {

		@JSONField(name = "appId")
		public int mAppId;

		@JSONField(name = "name")
		public String mTitle;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mAppId);
			dest.writeString(mTitle);
		}

		public PayAppInfo() {
		}

		public PayAppInfo(Parcel in) {
			mAppId = in.readInt();
			mTitle = in.readString();
		}

		public static final Creator<PayAppInfo> CREATOR = new PayAppInfoCreator();
	}

	public static class PayStatus {
		public final static int PAYING = 1;
		public final static int PAY_SUCCESS = 2;
		public final static int PAY_FAILED = 3;
		public final static int PAY_CONTINUE = 4;
	}

	@JSONField(name = "orderNo")
	public String mOrderNo;

	@JSONField(name = "payMid")
	public long mMid;

	@JSONField(name = "bp")
	public float mBp;

	@JSONField(name = "subject")
	public String mSubject;

	@JSONField(name = "status")
	public int mStatus;

	@JSONField(name = "remark")
	public String mRemark;

	@JSONField(name = "mtime")
	public Date mModifyTime;

	@JSONField(name = "ctime")
	public Date mCreateTime;

	@JSONField(name = "payAppInfo")
	public PayAppInfo mPayApp;

	/**
	 * Any code other than 1, 2 or 4, including PAY_FAILED and 0, reaches the last branch.
	 */
	public String getStatusText() {
		if(mStatus == PayStatus.PAYING) {
			return "订单关闭";
		} else if(mStatus == PayStatus.PAY_SUCCESS) {
			return "支付成功";
		} else 	if(mStatus == PayStatus.PAY_CONTINUE) {
			return "正在支付";
		} else {
			return "支付失败";
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mOrderNo);
		dest.writeLong(mMid);
		dest.writeFloat(mBp);
		dest.writeString(mSubject);
		dest.writeInt(mStatus);
		dest.writeString(mRemark);
		// -1 stands for a null date; the constructor maps it back to null.
		dest.writeLong(mModifyTime != null ? mModifyTime.getTime() : -1);
		dest.writeLong(mCreateTime != null ? mCreateTime.getTime() : -1);
		// The constructor reads this with PayAppInfo's class loader so the nested type resolves.
		dest.writeParcelable(mPayApp, 0);
	}

	public PayOrder() {
	}

	public PayOrder(Parcel in) {
		mOrderNo = in.readString();
		mMid = in.readLong();
		mBp = in.readFloat();
		mSubject = in.readString();
		mStatus = in.readInt();
		mRemark = in.readString();
		final long tmpModifyTime = in.readLong();
		mModifyTime = tmpModifyTime == -1 ? null : new Date(tmpModifyTime);
		final long tmpCreateTime = in.readLong();
		mCreateTime = tmpCreateTime != -1 ? new Date(tmpCreateTime) : null;
		mPayApp = in.readParcelable(PayAppInfo.class.getClassLoader());
	}

	public static final Creator<PayOrder> CREATOR = new PayOrderCreator();
}
