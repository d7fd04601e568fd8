/*
 * Rebuilds UserWallet.Coupon objects from a Parcel through its Parcel constructor, and makes typed
 * arrays of them for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.UserWallet;

public class CouponCreator implements Parcelable.Creator<UserWallet.Coupon> {
    @Override
    public UserWallet.Coupon createFromParcel(Parcel source) {
        return new UserWallet.Coupon(source);
    }

    @Override
    public UserWallet.Coupon[] newArray(int size) {
        return new UserWallet.Coupon[size];
    }
}
