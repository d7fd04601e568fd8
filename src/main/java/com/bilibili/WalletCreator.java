/*
 * Parcel creator for UserWallet.Wallet: reads one back with the Wallet's Parcel constructor and
 * gives null-filled arrays of the requested size.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.UserWallet;

public class WalletCreator implements Parcelable.Creator<UserWallet.Wallet> {
    @Override
    public UserWallet.Wallet createFromParcel(Parcel source) {
        return new UserWallet.Wallet(source);
    }

    @Override
    public UserWallet.Wallet[] newArray(int size) {
        return new UserWallet.Wallet[size];
    }
}
