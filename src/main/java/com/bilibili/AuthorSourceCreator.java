/*
 * Recreates BiliFeed.AuthorSource objects from a parcel through their parcel constructor; newArray
 * gives an array of that size filled with nulls.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feed.BiliFeed;

public class AuthorSourceCreator implements Parcelable.Creator<BiliFeed.AuthorSource> {
    @Override
    public BiliFeed.AuthorSource createFromParcel(Parcel source) {
        return new BiliFeed.AuthorSource(source);
    }

    @Override
    public BiliFeed.AuthorSource[] newArray(int size) {
        return new BiliFeed.AuthorSource[size];
    }
}
