/*
 * Holds a live-room record (mid, roomId, title) that fastjson fills from the JSON keys named in
 * the annotations, and that Android can pass between components as a Parcel.
 */
package com.bilibili.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveExt implements Parcelable {

    @JSONField(name = "mid")
    public int mid;

    @JSONField(name = "roomid")
    public int roomId;

    @JSONField(name = "title")
    public String title;

    public LiveExt() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: two ints, then the string. Changing
     * either side alone misaligns every later field.
     */
    protected LiveExt(Parcel in) {
        mid = in.readInt();
        roomId = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mid);
        dest.writeInt(this.roomId);
        dest.writeString(this.title);
    }

    public static final Creator<LiveExt> CREATOR = new Creator<LiveExt>() {

        @Override
        public LiveExt createFromParcel(Parcel source) {
            return new LiveExt(source);
        }

        @Override
        public LiveExt[] newArray(int size) {
            return new LiveExt[size];
        }
    };
}
