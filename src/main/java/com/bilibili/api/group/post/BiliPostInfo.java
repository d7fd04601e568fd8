/*
 * Holds one community post, filled from JSON through the @JSONField keys and passed between
 * Android components as a Parcelable. writeToParcel first calls the BiliPostBase version and then
 * appends this class's fields in a fixed order. The Parcel constructor reads the base part and
 * then the same fields in that same order, so the two methods must be edited as a pair. isJoined
 * and hasImages answer simple questions from the parsed state, and clone copies the object through
 * the superclass clone.
 */
package com.bilibili.api.group.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliPostInfoCreator;

import java.util.List;

public class BiliPostInfo extends BiliPostBase implements Cloneable {
    /**
     * The platform looks this field up by the exact name CREATOR when it rebuilds an object from a
     * parcel, so it must stay public, static and named as is even though nothing in this class
     * reads it.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<BiliPostInfo> CREATOR = new BiliPostInfoCreator();

    @JSONField(name = "community_id")
    public int mCommunityId;
    @JSONField(name = "post_id")
    public int mPostId;
    @JSONField(name = "post_title")
    public String mTitle;
    @JSONField(name = "post_summary")
    public String mSummary;
    @JSONField(name = "post_url")
    public String mPostUrl;
    @JSONField(name = "post_context")
    public String mContent;
    @JSONField(name = "author_mid")
    public int mAuthorMid;
    @JSONField(name = "author_name")
    public String mAuthorName;
    @JSONField(name = "author_avatar")
    public String mAuthorAvatar;
    @JSONField(name = "reply_count")
    public int mReplyCount;
    @JSONField(name = "praise_count")
    public int mPraiseCount;
    @JSONField(name = "post_time")
    public long mPubTime;
    @JSONField(name = "post_image_list")
    public List<BiliPostImage> mImageList;
    @JSONField(name = "is_praise")
    public boolean isPraised;
    @JSONField(name = "is_collect")
    public boolean isCollected;
    @JSONField(name = "join_state")
    public int mJoinStatus;
    @JSONField(name = "is_top")
    public boolean isTop;
    @JSONField(name = "is_essence")
    public boolean isEssence;
    @JSONField(name = "image_count")
    public int mImageCount;
    @JSONField(name = "last_reply_time")
    public long mLastReplyTime;
    @JSONField(name = "mid")
    public int mMid;
    @JSONField(name = "community_name")
    public String mCommunityNname;

    /**
     * Only a join status of exactly 2 counts as joined; 0, 1 or any other value returns false.
     */
    public boolean isJoined() {
        return mJoinStatus == 2;
    }

    /**
     * A null list and an empty list both report no images, and mImageCount is not consulted.
     */
    public boolean hasImages() {
        return mImageList != null && !mImageList.isEmpty();
    }

    public BiliPostInfo() {
    }

    @Override
    public String toString() {
        // mOperateStatus, mLevel and mSex are inherited from BiliPostBase; some fields of this
        // class, such as mCommunityId, are not part of this text.
        return "BiliPostInfo{" +
                "mPostId=" + mPostId +
                ", mTitle=" + mTitle +
                ", mSummary='" + mSummary + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mAuthorMid='" + mAuthorMid + '\'' +
                ", mAuthorName='" + mAuthorName + '\'' +
                ", mAuthorAvatar='" + mAuthorAvatar + '\'' +
                ", mInReplyCount=" + mReplyCount +
                ", mPraiseCount=" + mPraiseCount +
                ", mPubTime=" + mPubTime +
                ", mImageList=" + mImageList +
                ", isPraised=" + isPraised +
                ", isCollected=" + isCollected +
                ", mOperateStatus=" + mOperateStatus +
                ", mJoinStatus=" + mJoinStatus +
                ", mLevel=" + mLevel +
                ", mSex=" + mSex +
                '}';
    }

    @Override
    public Object clone() {
        BiliPostInfo o = null;
        try {
            // If the superclass clone or the cast throws, the stack trace is printed and null is
            // returned, so callers should check the result.
            o = (BiliPostInfo) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        // Returns no special content flags, meaning the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mCommunityId);
        dest.writeInt(this.mPostId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSummary);
        dest.writeString(this.mPostUrl);
        dest.writeString(this.mContent);
        dest.writeInt(this.mAuthorMid);
        dest.writeString(this.mAuthorName);
        dest.writeString(this.mAuthorAvatar);
        dest.writeInt(this.mReplyCount);
        dest.writeInt(this.mPraiseCount);
        dest.writeLong(this.mPubTime);
        // writeTypedList records a null list as a marker that createTypedArrayList turns back into
        // null, so a missing image list is still null after the round trip.
        dest.writeTypedList(this.mImageList);
        // Booleans are written as one byte each, 1 for true and 0 for false, and on reading any
        // non-zero byte counts as true.
        dest.writeByte(isPraised ? (byte) 0x01 : 0x00);
        dest.writeByte(isCollected ? (byte) 0x01 : 0x00);
        dest.writeInt(this.mJoinStatus);
        dest.writeByte(isTop ? (byte) 0x01 : 0x00);
        dest.writeByte(isEssence ? (byte) 0x01 : 0x00);
        dest.writeLong(this.mLastReplyTime);
    }

    public BiliPostInfo(Parcel in) {
        // The base part is read first because writeToParcel wrote it first; a single value read
        // out of order shifts every read after it.
        super(in);
        this.mCommunityId = in.readInt();
        this.mPostId = in.readInt();
        this.mTitle = in.readString();
        this.mSummary = in.readString();
        this.mPostUrl = in.readString();
        this.mContent = in.readString();
        this.mAuthorMid = in.readInt();
        this.mAuthorName = in.readString();
        this.mAuthorAvatar = in.readString();
        this.mReplyCount = in.readInt();
        this.mPraiseCount = in.readInt();
        this.mPubTime = in.readLong();
        this.mImageList = in.createTypedArrayList(BiliPostImage.CREATOR);
        this.isPraised = in.readByte() != 0x00;
        this.isCollected = in.readByte() != 0x00;
        this.mJoinStatus = in.readInt();
        this.isTop = in.readByte() != 0x00;
        this.isEssence = in.readByte() != 0x00;
        this.mLastReplyTime = in.readLong();
    }

}
