/*
 * Rebuilds PayOrder.PayAppInfo from a Parcel through its Parcel constructor, and makes typed
 * arrays of it for Android's Parcelable machinery.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.PayOrder;

public class PayAppInfoCreator implements Parcelable.Creator<PayOrder.PayAppInfo> {
    @Override
    public PayOrder.PayAppInfo createFromParcel(Parcel source) {
        return new PayOrder.PayAppInfo(source);
    }

    @Override
    public PayOrder.PayAppInfo[] newArray(int size) {
        return new PayOrder.PayAppInfo[size];
    }
}
