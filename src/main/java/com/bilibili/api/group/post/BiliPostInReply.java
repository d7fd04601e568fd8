/*
 * Models a reply posted inside a first-level reply's thread, with its author, the user it answers,
 * its text and time, plus the post, reply and community ids it belongs to. Inherited accessors in
 * BiliPostBase read these fields; for example getPostKey tags mInReplyId with type 3. It parcels
 * base fields first through super, and its Parcel constructor reads them back in the same order.
 */
package com.bilibili.api.group.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliPostInReplyCreator;

public class BiliPostInReply extends BiliPostBase implements Cloneable {

    public static final Parcelable.Creator<BiliPostInReply> CREATOR = new BiliPostInReplyCreator();

    @JSONField(name = "reply_reply_id")
    public int mInReplyId;
    // 发帖人信息区
    @JSONField(name = "mid")
    public int mMid;
    @JSONField(name = "username")
    public String mUserName;
    @JSONField(name = "avatar")
    public String mAvatar;
    // 一级回复的回复列表里所回复的主贴ID
    public int mPostId;
    // 一级回复的回复列表里所回复的回复ID
    public int mReplyId;
    @JSONField(name = "to_mid")
    public int mToMid;
    @JSONField(name = "to_username")
    public String mToUserName;
    // 回复信息区
    @JSONField(name = "reply_context")
    public String mReplyContext;
    @JSONField(name = "reply_time")
    public long mReplyTime;

    /**
     * Has no JSON annotation, unlike the author and reply fields, and travels through the parcel
     * alongside mPostId.
     */
    public int mCommunityId;

    /**
     * Lists author, target and reply fields for debugging; the post, reply and community ids are
     * left out.
     */
    @Override
    public String toString() {
        return "BiliPostInReply{" +
                "mid=" + mMid +
                ", username=" + mUserName +
                ", avatar='" + mAvatar + '\'' +
                ", mToMid='" + mToMid + '\'' +
                ", mToUserName='" + mToUserName + '\'' +
                ", mReplyContext='" + mReplyContext + '\'' +
                ", mReplyTime=" + mReplyTime +
                '}';
    }

    /**
     * Works because this class implements Cloneable; the copy is shallow and keeps the same string
     * references.
     */
    @Override
    public Object clone() {
        BiliPostInReply post = null;
        try {
            post = (BiliPostInReply) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base fields are written first, then these. The order must match the Parcel constructor
     * exactly. mReplyId, mToMid and mToUserName are written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mInReplyId);
        dest.writeInt(mMid);
        dest.writeString(mUserName);
        dest.writeString(mAvatar);
        dest.writeString(mReplyContext);
        dest.writeLong(mReplyTime);
        dest.writeInt(mPostId);
        dest.writeInt(mCommunityId);
        dest.writeInt(mReplyId);
        dest.writeInt(mToMid);
        dest.writeString(mToUserName);
    }

    public BiliPostInReply() {

    }

    /**
     * Lets BiliPostBase read its three fields first, then reads this class's fields in exactly the
     * order writeToParcel wrote them; reordering either side shifts every later value.
     */
    public BiliPostInReply(Parcel in) {
        super(in);

        mInReplyId      = in.readInt();
        mMid            = in.readInt();
        mUserName       = in.readString();
        mAvatar         = in.readString();
        mReplyContext   = in.readString();
        mReplyTime      = in.readLong();
        mPostId         = in.readInt();
        mCommunityId    = in.readInt();
        mReplyId        = in.readInt();
        mToMid          = in.readInt();
        mToUserName     = in.readString();
    }
}
