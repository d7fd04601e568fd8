/*
 * Rebuilds BiliFeedback.Member from a Parcel through its two-argument constructor, with null as
 * the second argument, and makes typed arrays of it.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feedback.BiliFeedback;

public class MemberCreator implements Parcelable.Creator<BiliFeedback.Member> {
    @Override
    public BiliFeedback.Member createFromParcel(Parcel source) {
        return new BiliFeedback.Member(source, null);
    }

    @Override
    public BiliFeedback.Member[] newArray(int size) {
        return new BiliFeedback.Member[size];
    }
}
