/*
 * A video record that fastjson fills from API JSON by the names in each @JSONField, and that
 * Android passes between components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the same subset of fields in the same order, so the two must change together.
 * Fields such as the page list, bangumi info, coins and avatar are not part of that Parcel format
 * and come back at their defaults after a round trip. The nested Page and BangumiInfo types carry
 * their own Parcel formats. Equality and hashing depend only on mAvid.
 */
package com.bilibili.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BangumiInfoCreator;
import com.bilibili.BiliVideoCreator;
import com.bilibili.PageCreator;
import com.bilibili.api.charge.ChargeRankResult;

import java.util.List;

/**
 * Instances get their state from JSON, from a Parcel, or field by field through copyFrom, and each
 * path covers a different set of fields.
 */
public class BiliVideo implements Parcelable {
    @JSONField(name = "aid")
    public int mAvid;
    @JSONField(name = "tid")
    public int mTid;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "play")
    public String mPlays;
    @JSONField(name = "review")
    public String mComments;
    @JSONField(name = "video_review")
    public String mDanmakus;
    @JSONField(name = "favorites")
    public int mFavorites;
    @JSONField(name = "mid")
    public long mMId;
    @JSONField(name = "author")
    public String mAuthor;
    @JSONField(name = "description")
    public String mDescription;
    @JSONField(name = "created")
    public long mCreatedTimestamp;
    @JSONField(name = "created_at")
    public String mCreatedDate;
    @JSONField(name = "pic")
    public String mCover;
    /**
     * A null list and an empty list are treated the same by isPageListEmpty and
     * isAllPagesDownloadable.
     */
    @JSONField(name = "page_list")
    public List<Page> mPageList;
    @JSONField(name = "movie")
    public BiliMovie mMovie;
    @JSONField(name = "allow_bp")
    public boolean mIsAllowBp;
    @JSONField(name = "tag")
    public String mTags;
    @JSONField(name = "pages")
    public int mPages;
    @JSONField(name = "spid")
    public int mSpid;
    @JSONField(name = "sp_title")
    public String mSpname;
    @JSONField(name = "season_id")
    public int mSeasonId;
    @JSONField(name = "season_index")
    public String mSeasonIndex;
    @JSONField(name = "season_episode")
    public String mSeasonEpisode;
    @JSONField(name = "bangumi")
    public BangumiInfo mBangumiInfo;
    @JSONField(name = "coins")
    public int mCoins;
    @JSONField(name = "favorited")
    public boolean mIsFavored;
    @JSONField(name = "online")
    public int mOnline;
    @JSONField(name = "typename")
    public String mTypeName;
    @JSONField(name = "view")
    public long mViewAt;
    @JSONField(name = "face")
    public String mAvatar;
    @JSONField(name = "badgepay")
    public boolean mBadgepay;
    @JSONField(name = "arctype")
    public String mArcType;

    /**
     * Fields marked with deserialize and serialize false are neither read from nor written to
     * JSON, so only other code sets them, and none of the three is written to the Parcel.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean mFollowed;

    @JSONField(deserialize = false, serialize = false)
    public int mShares;

    @JSONField(deserialize = false, serialize = false)
    public ChargeRankResult chargeResult;

    /**
     * The creator argument is ignored, and the call delegates to the private Parcel constructor,
     * so both produce identical objects.
     */
    public BiliVideo(Parcel parcel, BiliVideoCreator creator) {
        this(parcel);
    }

    // Null entries in the page list are skipped.
    public boolean isAllPagesDownloadable() {
        // A missing or empty list yields true; for pages [downloadable, null, not downloadable]
        // the loop skips the null and returns false at the third entry.
        if (!isPageListEmpty()) {
            for (Page page : mPageList) {
                if (page != null && !page.mDownloadable) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isOriginal() {
        // Putting the literal first makes a null mArcType return false instead of throwing, and
        // the match is case-sensitive.
        return "Original".equals(mArcType);
    }

    @Override
    public String toString() {
        return "{BiliVideo: " + mAvid + ", "
                + mTitle + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Two videos with the same aid are equal even if every other field differs, which lets an
        // API refresh of a video match its older copy in collections.
        return (this == o) || ((o instanceof BiliVideo) && (mAvid == ((BiliVideo)o).mAvid));
    }

    public boolean isPageListEmpty () {
        return mPageList == null || mPageList.isEmpty();
    }
    @Override
    public int hashCode() {
        // Returning mAvid keeps hashCode consistent with equals, since equal objects always share
        // the aid.
        return mAvid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must exactly mirror the reads in the private constructor, because a
        // Parcel has no field names and any shift misreads every later value.
        dest.writeInt(this.mAvid);
        dest.writeInt(this.mTid);
        dest.writeString(this.mTitle);
        dest.writeString(this.mPlays);
        dest.writeString(this.mComments);
        dest.writeString(this.mDanmakus);
        dest.writeInt(this.mFavorites);
        dest.writeLong(this.mMId);
        dest.writeString(this.mAuthor);
        dest.writeString(this.mDescription);
        dest.writeLong(this.mCreatedTimestamp);
        dest.writeString(this.mCreatedDate);
        dest.writeString(this.mCover);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.mIsAllowBp ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTags);
        dest.writeInt(this.mPages);
        dest.writeInt(this.mSpid);
        dest.writeString(this.mSpname);
        dest.writeInt(this.mSeasonId);
        dest.writeString(this.mSeasonIndex);
        dest.writeString(this.mSeasonEpisode);
        dest.writeString(this.mArcType);
        // The movie is written last, with flags 0, and read back with BiliMovie's class loader so
        // its own Creator can be found.
        dest.writeParcelable(this.mMovie, 0);
    }

    public BiliVideo() {
    }

    /**
     * Merges another video into this one by copying references, so the page list and bangumi info
     * end up shared between both objects. A null argument throws NullPointerException at the first
     * field read. mIsFavored, mOnline, mTypeName, mViewAt, mBadgepay, mFollowed and chargeResult
     * are left as they were.
     */
    public void copyFrom(BiliVideo video) {
        // Copying from itself would change nothing, so it returns early.
        if (video == this) {
            return;
        }
        this.mAvid = video.mAvid;
        // An existing cover is kept, and the other video's cover is taken only when this one's is
        // null or empty.
        if (TextUtils.isEmpty(this.mCover)) {
            this.mCover = video.mCover;
        }
        this.mTitle = video.mTitle;
        this.mMId = video.mMId;
        this.mAuthor = video.mAuthor;
        this.mDescription = video.mDescription;
        this.mCreatedTimestamp = video.mCreatedTimestamp;
        this.mCreatedDate = video.mCreatedDate;
        this.mDanmakus = video.mDanmakus;
        this.mComments = video.mComments;
        this.mPlays = video.mPlays;
        this.mPageList = video.mPageList;
        this.mTid = video.mTid;
        this.mTags = video.mTags;
        this.mIsAllowBp = video.mIsAllowBp;
        this.mPages = video.mPages;
        this.mSpid = video.mSpid;
        this.mSpname = video.mSpname;
        this.mSeasonId = video.mSeasonId;
        this.mSeasonIndex = video.mSeasonIndex;
        this.mSeasonEpisode = video.mSeasonEpisode;
        this.mBangumiInfo = video.mBangumiInfo;
        this.mCoins = video.mCoins;
        this.mShares = video.mShares;
        this.mFavorites = video.mFavorites;
        this.mAvatar = video.mAvatar;
        this.mMovie = video.mMovie;
        this.mArcType = video.mArcType;
    }

    /**
     * The reads run in the same order as writeToParcel. Fields outside that format keep their Java
     * defaults, so mPageList stays null and isPageListEmpty returns true afterwards.
     */
    private BiliVideo(Parcel in) {
        this.mAvid = in.readInt();
        this.mTid = in.readInt();
        this.mTitle = in.readString();
        this.mPlays = in.readString();
        this.mComments = in.readString();
        this.mDanmakus = in.readString();
        this.mFavorites = in.readInt();
        this.mMId = in.readLong();
        this.mAuthor = in.readString();
        this.mDescription = in.readString();
        this.mCreatedTimestamp = in.readLong();
        this.mCreatedDate = in.readString();
        this.mCover = in.readString();
        this.mIsAllowBp = in.readByte() != 0;
        this.mTags = in.readString();
        this.mPages = in.readInt();
        this.mSpid = in.readInt();
        this.mSpname = in.readString();
        this.mSeasonId = in.readInt();
        this.mSeasonIndex = in.readString();
        this.mSeasonEpisode = in.readString();
        this.mArcType = in.readString();
        this.mMovie = in.readParcelable(BiliMovie.class.getClassLoader());
    }

    /**
     * BiliVideoCreator is the Parcelable Creator that Android looks up by this exact static field
     * name.
     */
    public static final Creator<BiliVideo> CREATOR = new BiliVideoCreator();

    /**
     * One part of a video, with its own Parcel format that is separate from the parent's.
     */
    public static class Page implements Parcelable, Cloneable {
        @JSONField(name = "page")
        public int mPage;
        @JSONField(name = "type")
        public String mFrom;
        @JSONField(name = "part")
        public String mTitle;
        @JSONField(name = "cid")
        public int mCid;
        @JSONField(name = "tid")
        public int mTid;
        @JSONField(name = "raw_vid")
        public String mRawVid;
        @JSONField(name = "vid")
        public String mVid;
        @JSONField(name = "has_alias")
        public boolean mHasAlias;
        @JSONField(name = "weblink")
        public String mWebLink;
        @JSONField(name = "offsite")
        public String mOffsite;
        @JSONField(name = "downloadable")
        public boolean mDownloadable = true;
        @JSONField(name = "downloadable_detail")
        public String mDownloadableInfo;

        /**
         * This field is excluded from JSON and from the Parcel, but clone still copies it.
         */
        @JSONField(deserialize = false, serialize = false)
        public boolean mAlreadyPlayed;

        public Page() {
        }

        /**
         * The creator argument is unused, and the call delegates to the private Parcel
         * constructor.
         */
        public Page(Parcel parcel, BiliVideoCreator creator) {
            this(parcel);
        }

        private Page(Parcel in) {
            // The read order matches writeToParcel field for field, including the two boolean
            // bytes.
            mPage = in.readInt();
            mFrom = in.readString();
            mTitle = in.readString();
            mCid = in.readInt();
            mTid = in.readInt();
            mRawVid = in.readString();
            mVid = in.readString();
            mHasAlias = in.readByte() != 0;
            mWebLink = in.readString();
            mOffsite = in.readString();
            mDownloadable = in.readByte() != 0;
            mDownloadableInfo = in.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must stay in step with the private Parcel constructor above.
            dest.writeInt(mPage);
            dest.writeString(mFrom);
            dest.writeString(mTitle);
            dest.writeInt(mCid);
            dest.writeInt(mTid);
            dest.writeString(mRawVid);
            dest.writeString(mVid);
            dest.writeByte(mHasAlias ? (byte) 1 : (byte) 0);
            dest.writeString(mWebLink);
            dest.writeString(mOffsite);
            dest.writeByte(mDownloadable ? (byte) 1 : (byte) 0);
            dest.writeString(mDownloadableInfo);
        }

        public static final Creator<Page> CREATOR = new PageCreator();

        @Override
        public Object clone() throws CloneNotSupportedException {
            // clone and copy return the same shallow copy; copy gives it already typed as Page.
            return copy();
        }

        public Page copy() throws CloneNotSupportedException {
            // Object.clone copies every field, Strings included by reference. Because Page
            // implements Cloneable, this call does not throw the declared exception.
            return (Page) super.clone();
        }
    }

    /**
     * The show link for a video, with its ids kept as strings, parceled as id, season id, then
     * title.
     */
    public static class BangumiInfo implements Parcelable {
        @JSONField(name = "bangumi_id")
        public String mId;
        @JSONField(name = "season_id")
        public String mSeasonId;
        @JSONField(name = "title")
        public String mTitle;
        public BangumiInfo() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mSeasonId);
            dest.writeString(mTitle);
        }

        public static final Creator<BangumiInfo> CREATOR = new BangumiInfoCreator();

        /**
         * The reads follow writeToParcel's order: id, season id, title.
         */
        public BangumiInfo(Parcel in) {
            mId = in.readString();
            mSeasonId = in.readString();
            mTitle = in.readString();
        }
    }
}
