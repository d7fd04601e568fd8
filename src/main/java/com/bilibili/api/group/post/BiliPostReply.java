/*
 * Holds one reply to a community post, filled from JSON through @JSONField keys and carried
 * between components as a Parcelable. As in the post class, the base class is written and read
 * first, then this class's fields in one fixed order on both sides. That parcel order differs from
 * the declaration order (mReplyId comes first, mMid near the end), so the write and read lists
 * have to be edited together.
 */
package com.bilibili.api.group.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliPostReplyCreator;
import com.bilibili.BiliPostReplyList;

import java.util.List;

public class BiliPostReply extends BiliPostBase implements Cloneable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<BiliPostReply> CREATOR = new BiliPostReplyCreator();

    @JSONField(name = "mid")
    public int mMid;
    @JSONField(name = "reply_id")
    public int mReplyId;
    @JSONField(name = "reply_time")
    public long mReplyTime;
    @JSONField(name = "is_landlord")
    public int isLandlord;
    @JSONField(name = "reply_image_list")
    public List<BiliPostImage> mReplyImageList;
    @JSONField(name = "floor_num")
    public int mFloorNum;
    @JSONField(name = "reply_count")
    public int mInReplyCount;
    @JSONField(name = "reply_reply_list")
    public BiliPostReplyList mInReplyList;
    @JSONField(name = "reply_context")
    public String mReplyContext;
    @JSONField(name = "praise_count")
    public int mPraiseCount;
    @JSONField(name = "is_praise_reply")
    public boolean isPraiseReply;
    @JSONField(name = "avatar")
    public String mAvatar;
    @JSONField(name = "username")
    public String mUserName;
    public int mPostId;
    public int mCommunityId;

    public BiliPostReply() {

    }

    /**
     * True only when isLandlord is 0; 1 or any other value counts as the landlord.
     */
    public boolean isNotLandlord() {
        return isLandlord == 0;
    }

    @Override
    public String toString() {
        return "BiliPostReply{" +
                "mid=" + mMid +
                ", mAvatar=" + mAvatar +
                ", mUserName='" + mUserName + '\'' +
                ", mReplyId='" + mReplyId + '\'' +
                ", mReplyTime='" + mReplyTime + '\'' +
                ", isLandlord='" + isLandlord + '\'' +
                ", mReplyImageList='" + mReplyImageList + '\'' +
                ", mFloorNum='" + mFloorNum + '\'' +
                ", mInReplyCount=" + mInReplyCount +
                ", mReplyContext=" + mReplyContext +
                ", mPraiseCount=" + mPraiseCount +
                ", isPraiseReply=" + isPraiseReply +
                ", mOperateStatus=" + mOperateStatus +
                ", mInReplyList=" + mInReplyList +
                ", mLevel=" + mLevel +
                ", mSex=" + mSex +
                '}';
    }

    @Override
    public Object clone() {
        BiliPostReply o = null;
        try {
            // On any exception the stack trace is printed and null is returned instead of a copy.
            o = (BiliPostReply) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mReplyId);
        dest.writeLong(this.mReplyTime);
        // A null image list comes back as null, since the read side rebuilds it with
        // createTypedArrayList and BiliPostImage.CREATOR.
        dest.writeTypedList(this.mReplyImageList);
        dest.writeString(this.mReplyContext);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mUserName);
        dest.writeInt(this.mMid);
        dest.writeInt(this.mPostId);
        dest.writeInt(this.mCommunityId);
    }

    public BiliPostReply(Parcel in) {
        // Must mirror writeToParcel exactly: base part, then reply id, time, images, content,
        // avatar, user name, mid, post id and community id.
        super(in);
        this.mReplyId = in.readInt();
        this.mReplyTime = in.readLong();
        this.mReplyImageList = in.createTypedArrayList(BiliPostImage.CREATOR);
        this.mReplyContext = in.readString();
        this.mAvatar = in.readString();
        this.mUserName = in.readString();
        this.mMid = in.readInt();
        this.mPostId = in.readInt();
        this.mCommunityId = in.readInt();
    }
}
