/*
 * Page of RechargeOrder entries with a total count, parsed from JSON and parcelled as a typed list
 * then the count.
 */
package com.bilibili.api.bp;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.RechargeOrderListCreator;

import java.util.List;

public class RechargeOrderList implements Parcelable {
	@JSONField(name = "list")
	public List<RechargeOrder> mList;

	@JSONField(name = "totalCount")
	public int mTotalCount;

	/**
	 * True when the list is null or has no entries.
	 */
	public boolean isEmpty() {
		return mList == null || mList.isEmpty();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mList);
        dest.writeInt(mTotalCount);
    }

	public RechargeOrderList() {
	}

	public RechargeOrderList(Parcel in) {
		// Reads entries back through RechargeOrder.CREATOR, in the order writeTypedList wrote
		// them.
		mList = in.createTypedArrayList(RechargeOrder.CREATOR);
		mTotalCount = in.readInt();
	}

	public static final Creator<RechargeOrderList> CREATOR = new RechargeOrderListCreator();
}
