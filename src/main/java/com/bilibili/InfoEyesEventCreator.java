/*
 * Rebuilds InfoEyesEvent objects from a Parcel through their Parcel constructor, and makes event
 * arrays of the asked size.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.plugins.infoeyes.InfoEyesEvent;

public class InfoEyesEventCreator implements Parcelable.Creator<InfoEyesEvent> {
    @Override
    public InfoEyesEvent createFromParcel(Parcel in) {
        return new InfoEyesEvent(in);
    }

    @Override
    public InfoEyesEvent[] newArray(int size) {
        return new InfoEyesEvent[size];
    }
}
