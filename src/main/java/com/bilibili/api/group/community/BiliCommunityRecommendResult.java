/*
 * Describes one recommended community, parsed from JSON by fastjson and passed between components
 * as a Parcelable through an external creator. Only mId, mName and mTagAvatar travel through the
 * parcel, written and read in that same order, so a copy rebuilt from a Parcel has mAvatar and
 * mDesc left null.
 */
package com.bilibili.api.group.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliCommunityRecommendResultCreator;

public class BiliCommunityRecommendResult implements Parcelable {

    public static final Parcelable.Creator<BiliCommunityRecommendResult> CREATOR = new
								  BiliCommunityRecommendResultCreator();

    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "avatar")
    public String mAvatar;

    @JSONField(name = "name")
    public String mName;

    /**
     * Bound to the avatarImageUuid key rather than avatar, which feeds mAvatar.
     */
    @JSONField(name = "avatarImageUuid")
    public String mTagAvatar;

    @JSONField(name = "desc")
    public String mDesc;

    // 供 CREATOR 在包外调用
    public BiliCommunityRecommendResult(Parcel in, BiliCommunityRecommendResultCreator creator) {
        this(in);
    }

    public BiliCommunityRecommendResult(int id, String name, String tagAvatar) {
        this.mId = id;
        this.mName = name;
        this.mTagAvatar = tagAvatar;
    }

    /**
     * Same as the three-argument constructor but with no tag avatar.
     */
    public BiliCommunityRecommendResult(int id, String name) {
        this.mId = id;
        this.mName = name;
        this.mTagAvatar = null;
    }

    public BiliCommunityRecommendResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mTagAvatar);
    }

    private BiliCommunityRecommendResult(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mTagAvatar = in.readString();
    }

}
