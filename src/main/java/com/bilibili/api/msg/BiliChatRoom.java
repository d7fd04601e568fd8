/*
 * Holds one chat room, read from JSON through fastjson field names and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: id, name, avatar, target mid, status. Last message, message count and last time are not
 * parcelled, so a room read back from a Parcel has them null or zero. equals and hashCode compare
 * count, last time, target mid, status, id and last message, but not name or avatar.
 */
package com.bilibili.api.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliChatRoomCreator;

public class BiliChatRoom implements Parcelable {

    @JSONField(name = "rid")
    public String mId;

    @JSONField(name = "room_name")
    public String mName;

    @JSONField(name = "avatar_url")
    public String mAvatar;

    @JSONField(name = "last_msg")
    public String mLastMsg;

    @JSONField(name = "msg_count")
    public int mMsgCount;

    @JSONField(name = "last_time")
    public long mLastTime;

    @JSONField(name = "mid")
    public long mTargetMid;

    @JSONField(name = "status")
    public int mStatus;

    public static final Creator<BiliChatRoom> CREATOR = new BiliChatRoomCreator();

    @Override
    public String toString() {
        return "BiliChatRoom{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mMsgCount=" + mMsgCount +
                ", mTargetMid=" + mTargetMid +
                ", mStatus=" + mStatus +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BiliChatRoom that = (BiliChatRoom) o;

        if (mMsgCount != that.mMsgCount)
            return false;
        if (mLastTime != that.mLastTime)
            return false;
        if (mTargetMid != that.mTargetMid)
            return false;
        if (mStatus != that.mStatus)
            return false;
        // mId must be non-null here and in hashCode; only mLastMsg is null-checked.
        if (!mId.equals(that.mId))
            return false;
        return mLastMsg != null ? mLastMsg.equals(that.mLastMsg) : that.mLastMsg == null;

    }

    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + mMsgCount;
        result = 31 * result + (mLastMsg != null ? mLastMsg.hashCode() : 0);
        // Folds the 64-bit value into an int by XORing its high and low halves, the usual way to
        // hash a long.
        result = 31 * result + (int) (mLastTime ^ (mLastTime >>> 32));
        result = 31 * result + (int) (mTargetMid ^ (mTargetMid >>> 32));
        result = 31 * result + mStatus;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        // Only five fields are written; the constructor below must read them back in exactly this
        // order.
        p.writeString(mId);
        p.writeString(mName);
        p.writeString(mAvatar);
        p.writeLong(mTargetMid);
        p.writeInt(mStatus);
    }

    public BiliChatRoom() {

    }

    /**
     * Reads the fields in the order writeToParcel wrote them; reordering either side would put
     * values into the wrong fields.
     */
    public BiliChatRoom(Parcel p) {
        mId = p.readString();
        mName = p.readString();
        mAvatar = p.readString();
        mTargetMid = p.readLong();
        mStatus = p.readInt();
    }
}
