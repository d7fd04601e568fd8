/*
 * Rebuilds PayOrderList objects from a Parcel through their Parcel constructor, and makes typed
 * arrays of them for Parcelable.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.PayOrderList;

public class PayOrderListCreator implements Parcelable.Creator<PayOrderList> {
    @Override
    public PayOrderList createFromParcel(Parcel source) {
        return new PayOrderList(source);
    }

    @Override
    public PayOrderList[] newArray(int size) {
        return new PayOrderList[size];
    }
}
