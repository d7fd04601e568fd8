/*
 * Rebuilds BiliChatRoom objects from a Parcel through its Parcel constructor, and makes typed
 * arrays for unmarshalling.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.api.msg.BiliChatRoom;

public class BiliChatRoomCreator implements Parcelable.Creator<BiliChatRoom> {
    @Override
    public BiliChatRoom createFromParcel(Parcel source) {
        return new BiliChatRoom(source);
    }

    @Override
    public BiliChatRoom[] newArray(int size) {
        return new BiliChatRoom[size];
    }
}
