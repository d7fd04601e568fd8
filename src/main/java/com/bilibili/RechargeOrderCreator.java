/*
 * Rebuilds RechargeOrder objects from a Parcel through the type's Parcel constructor, and makes
 * typed arrays of them, as Parcelable.Creator requires.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.RechargeOrder;

public class RechargeOrderCreator implements Parcelable.Creator<RechargeOrder> {
    @Override
    public RechargeOrder createFromParcel(Parcel source) {
        return new RechargeOrder(source);
    }

    @Override
    public RechargeOrder[] newArray(int size) {
        return new RechargeOrder[size];
    }
}
