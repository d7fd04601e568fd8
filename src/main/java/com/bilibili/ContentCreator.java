/*
 * Rebuilds BiliFeedback.Content objects from a Parcel, passing null as the constructor's second
 * argument, and makes typed arrays for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.feedback.BiliFeedback;

public class ContentCreator implements Parcelable.Creator<BiliFeedback.Content> {
    @Override
    public BiliFeedback.Content createFromParcel(Parcel source) {
        return new BiliFeedback.Content(source, null);
    }

    @Override
    public BiliFeedback.Content[] newArray(int size) {
        return new BiliFeedback.Content[size];
    }
}
