/*
 * Rebuilds RechargeOrderList objects from a Parcel through that type's Parcel constructor, and
 * makes typed arrays of them, as Parcelable.Creator requires.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.RechargeOrderList;

public class RechargeOrderListCreator implements Parcelable.Creator<RechargeOrderList> {
    @Override
    public RechargeOrderList createFromParcel(Parcel source) {
        return new RechargeOrderList(source);
    }

    @Override
    public RechargeOrderList[] newArray(int size) {
        return new RechargeOrderList[size];
    }
}
