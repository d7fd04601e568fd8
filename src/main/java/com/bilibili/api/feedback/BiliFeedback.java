/*
 * Holds one feedback entry that fastjson fills from the JSON keys in the @JSONField annotations
 * and that Android passes between components as a Parcelable. The entry nests a Content, with the
 * message text and posting details, and a Member, with the author's profile and level info;
 * writeToParcel writes each of them inline as its own Parcelable. The getters read through to
 * those nested objects and guard against their absence, so callers need no null checks of their
 * own. A local selection flag is not part of the JSON but does travel in the parcel, while the
 * nested reply list and the pending flag do not.
 */
package com.bilibili.api.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliLevelInfo;
import com.bilibili.ContentCreator;
import com.bilibili.FeedbackCreator;
import com.bilibili.MemberCreator;

import java.util.List;

public class BiliFeedback implements Parcelable {

    @JSONField(name = "mid")
    public long mMid;
    @JSONField(name = "oid")
    public int mOid;
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "rpid")
    public int mFbid;
    @JSONField(name = "root")
    public int mRootId;
    @JSONField(name = "parent")
    public int mParentId;
    /** 回复数 */
    @JSONField(name = "count")
    public int mTotalReplyCount;
    @JSONField(name = "rcount")
    public int mActualReplyCount;
    @JSONField(name = "like")
    public int mRatingCount;
    @JSONField(name = "hate")
    public int mHateCount;
    @JSONField(name = "floor")
    public int mFloor;
    @JSONField(name = "state")
    public int mState;
    @JSONField(name = "action")
    public boolean isParised;
    @JSONField(name = "ctime")
    public long mPubTimeMs;
    @JSONField(name = "content")
    public Content mContent;
    @JSONField(name = "member")
    public Member mMember;
    /**
     * Only JSON fills this list, and writeToParcel skips it, so a copy rebuilt from a parcel has
     * mReply null.
     */
    @JSONField(name = "replies")
    public List<BiliFeedback> mReply;
    /**
     * This flag is excluded from JSON in both directions and is never parcelled, so it lives only
     * on this in-memory instance and comes back false after unparcelling.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isPending;

    /**
     * Takes only two values: -1 for unselected (the default) and 0 for selected. Only setSelected
     * writes it, and it is the last int in the parcel.
     */
    private int selectState = -1;


    public static class Content implements Parcelable {
        @JSONField(name = "message")
        public String mMsg;
        @JSONField(name = "ip")
        public String mIp;
        @JSONField(name = "device")
        public String mDevice;
        @JSONField(name = "version")
        public String mVersion;
        @JSONField(name = "plat")
        public int mPlatform;

        // Used by the creator classes
        public Content(Parcel in, FeedbackCreator creator) {
            // The creator argument is never read; the call only delegates to the private Parcel
            // constructor, which reads the fields in writeToParcel's order.
            this(in);
        }

        public Content() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five values are written in a fixed order, and the private constructor reads them
            // back in the same order. A new field must go into both places at the same position,
            // or every later read shifts.
            dest.writeString(mMsg);
            dest.writeString(mIp);
            dest.writeString(mDevice);
            dest.writeString(mVersion);
            dest.writeInt(mPlatform);
        }

        private Content(Parcel in) {
            mMsg = in.readString();
            mIp = in.readString();
            mDevice = in.readString();
            mVersion = in.readString();
            mPlatform = in.readInt();
        }

        public static final Creator<Content> CREATOR = new ContentCreator();

    }

    public static class Member implements Parcelable {
        @JSONField(name = "mid")
        public String mMid;
        @JSONField(name = "avatar")
        public String mFace;
        @JSONField(name = "uname")
        public String mNick;
        @JSONField(name = "sex")
        public String mGender;  //性别
        @JSONField(name = "sign")
        public String mSign;  //签名
        @JSONField(name = "rank")
        public String mRank;  //业务等级
        @JSONField(name = "level_info")
        public BiliLevelInfo mLevelInfo;

        // Used by the creator classes
        public Member(Parcel in, FeedbackCreator creator) {
            this(in);
        }

        public Member() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMid);
            dest.writeString(mFace);
            dest.writeString(mNick);
            dest.writeString(mGender);
            dest.writeString(mSign);
            dest.writeString(mRank);
            // The level info is written as a nested Parcelable, which also records its class name;
            // a null mLevelInfo is written as a null marker and reads back as null.
            dest.writeParcelable(mLevelInfo, 0);
        }

        private Member(Parcel in) {
            this.mMid = in.readString();
            this.mFace = in.readString();
            this.mNick = in.readString();
            this.mGender = in.readString();
            this.mSign = in.readString();
            this.mRank = in.readString();
            // readParcelable needs a class loader that can see BiliLevelInfo in order to rebuild
            // it, so it is given that class's own loader.
            this.mLevelInfo = in.readParcelable(BiliLevelInfo.class.getClassLoader());
        }

        public static final Creator<Member> CREATOR = new MemberCreator();
    }


    public String getMemberNick() {
        // "" is returned only when there is no member; a member whose nick is null still returns
        // null. The same holds for the gender, avatar and message getters below.
        return mMember == null ? "" : mMember.mNick;
    }

    public String getMemberGender() {
        return mMember == null ? "" : mMember.mGender;
    }

    public String getMemberAvatar() {
        return mMember == null ? "" : mMember.mFace;
    }

    public String getContentMessage() {
        return mContent == null ? "" : mContent.mMsg;
    }

    public int getMemberLevel(){
        // Falls back to level 0 when either the member or its level info is missing, so callers
        // can't tell a real level 0 from missing data.
        return mMember != null && mMember.mLevelInfo != null ? mMember.mLevelInfo.mCurrentLevel : 0;
    }

    // Used by the creator class
    public BiliFeedback(Parcel in, FeedbackCreator creator) {
        this(in);
    }

    public BiliFeedback() {
    }

    /** 判断是否已选中 */
    public boolean isSelected() {
        // For example, setSelected(true) stores 0 and this returns true; setSelected(false) puts
        // back -1 and this returns false.
        return selectState == 0;
    }

    public void setSelected(boolean isSelected) {
        selectState = isSelected ? 0 : -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds 17 values: a long, eleven ints, the liked flag as an int, the time as a
        // long, the member, the content and selectState. mFloor and mState are written before the
        // two counts, not in declaration order, and the private constructor must read them in
        // exactly this sequence.
        dest.writeLong(mMid);
        dest.writeInt(mOid);
        dest.writeInt(mType);
        dest.writeInt(mFbid);
        dest.writeInt(mRootId);
        dest.writeInt(mParentId);
        dest.writeInt(mTotalReplyCount);
        dest.writeInt(mActualReplyCount);
        dest.writeInt(mFloor);
        dest.writeInt(mState);
        dest.writeInt(mRatingCount);
        dest.writeInt(mHateCount);
        // The boolean is stored as 1 or 0; the reader treats any positive int as true.
        dest.writeInt(isParised ? 1 : 0);
        dest.writeLong(mPubTimeMs);
        dest.writeParcelable(mMember, 0);
        dest.writeParcelable(mContent, 0);
        dest.writeInt(selectState);
    }

    private BiliFeedback(Parcel in) {
        mMid = in.readLong();
        mOid = in.readInt();
        mType = in.readInt();
        mFbid = in.readInt();
        mRootId = in.readInt();
        mParentId = in.readInt();
        mTotalReplyCount = in.readInt();
        mActualReplyCount = in.readInt();
        mFloor = in.readInt();
        mState = in.readInt();
        mRatingCount = in.readInt();
        mHateCount = in.readInt();
        isParised = in.readInt() > 0 ? true : false;
        mPubTimeMs = in.readLong();
        // Member and Content are read with their own class loaders, in the same order they were
        // written: member first, then content.
        mMember = in.readParcelable(Member.class.getClassLoader());
        mContent = in.readParcelable(Content.class.getClassLoader());
        this.selectState = in.readInt();
    }

    @Override
    public String toString() {
        return "BiliFeedback{" +
                ", mMid=" + mMid +
                ", mFloor=" + mFloor +
                ", mFbid=" + mFbid +
                ", mRatingCount=" + mRatingCount +
                ", mActualReplyCount=" + mActualReplyCount +
                ", mReply=" + mReply +
                ", mPubTimeMs=" + mPubTimeMs +
                '}';
    }

    /**
     * Android reads this static field to rebuild instances from a parcel; the creator logic is
     * kept in a separate class.
     */
    public static final Creator<BiliFeedback> CREATOR = new FeedbackCreator();
}
