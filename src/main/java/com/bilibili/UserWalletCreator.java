/*
 * Rebuilds a UserWallet from a parcel through its Parcel constructor, and makes arrays of the size
 * asked with every entry null.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.bp.UserWallet;

public class UserWalletCreator implements Parcelable.Creator<UserWallet> {
    @Override
    public UserWallet createFromParcel(Parcel source) {
        return new UserWallet(source);
    }

    @Override
    public UserWallet[] newArray(int size) {
        return new UserWallet[size];
    }
}
