/*
 * Rebuilds BiliFeedback objects from a Parcel, passing the Parcel and this creator to the
 * constructor. It also makes BiliFeedback arrays of the asked size for Parcelable.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feedback.BiliFeedback;

public class FeedbackCreator implements Parcelable.Creator<BiliFeedback> {
    @Override
    public BiliFeedback createFromParcel(Parcel source) {
        return new BiliFeedback(source, this);
    }

    @Override
    public BiliFeedback[] newArray(int size) {
        return new BiliFeedback[size];
    }
}
