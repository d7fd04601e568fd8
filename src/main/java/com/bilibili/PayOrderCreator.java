/*
 * Rebuilds PayOrder objects from a Parcel through their Parcel constructor, and makes typed arrays
 * of them for Parcelable.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.PayOrder;

public class PayOrderCreator implements Parcelable.Creator<PayOrder> {
    @Override
    public PayOrder createFromParcel(Parcel source) {
        return new PayOrder(source);
    }

    @Override
    public PayOrder[] newArray(int size) {
        return new PayOrder[size];
    }
}
