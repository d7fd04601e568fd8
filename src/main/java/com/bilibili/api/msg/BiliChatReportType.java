/*
 * Holds one chat report category parsed from JSON by fastjson field names, and lets it pass
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so any added field must go into both at the same position.
 */
package com.bilibili.api.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BiliChatReportType implements Parcelable {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "name")
    public String name;//举报类型
    @JSONField(name = "moral")
    public double moral;
    @JSONField(name = "deleted")
    public boolean deleted;
    @JSONField(name = "reason")
    public String reason;

    public BiliChatReportType() {
    }

    protected BiliChatReportType(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        moral = in.readDouble();
        // Parcel has no boolean read here, so the flag travels as a byte: writeToParcel writes 1
        // or 0, and any nonzero byte reads back as true.
        deleted = in.readByte() != 0;
        reason = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeDouble(moral);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(reason);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel, through the
     * protected constructor above.
     */
    public static final Creator<BiliChatReportType> CREATOR = new Creator<BiliChatReportType>() {
        @Override
        public BiliChatReportType createFromParcel(Parcel source) {
            return new BiliChatReportType(source);
        }

        @Override
        public BiliChatReportType[] newArray(int size) {
            return new BiliChatReportType[size];
        }
    };
}
