/*
 * Holds one sponsor ranking entry. fastjson fills it from the JSON keys named in the JSONField
 * annotations, and it is Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the fields in the same order: hidden, message, uid,
 * avatar, name. CREATOR comes from a separate creator class and is what Parcel reads use.
 */
package com.bilibili.api.bangumipay;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BangumiSponsorRankCreator;

public class BangumiSponsorRank implements Parcelable {

    public String mCount;
    @JSONField(name = "hidden")
    public int mHidden;
    @JSONField(name = "message")
    public String mMessage;
    @JSONField(name = "uid")
    public long mMid;
    @JSONField(name = "face")
    public String mAvatar;
    @JSONField(name = "uname")
    public String mName;

    @Override
    public String toString() {
        return "BPRank{"
                + ", mHidden=" + mHidden
                + ", mMessage='" + mMessage + '\''
                + ", mMid=" + mMid
                + ", mAvatar='" + mAvatar + '\''
                + ", mName='" + mName + '\''

                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor exactly; swapping
        // two writes of the same type would silently swap their values.
        dest.writeInt(this.mHidden);
        dest.writeString(this.mMessage);
        dest.writeLong(this.mMid);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mName);
    }

    public BangumiSponsorRank() {
    }

    public BangumiSponsorRank(Parcel in) {
        this.mHidden = in.readInt();
        this.mMessage = in.readString();
        this.mMid = in.readLong();
        this.mAvatar = in.readString();
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<BangumiSponsorRank> CREATOR = new BangumiSponsorRankCreator();
}
