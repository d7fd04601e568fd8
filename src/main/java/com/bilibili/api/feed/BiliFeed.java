/*
 * Models one feed entry that is filled from JSON and also passed between Android components as a
 * Parcelable. The numeric type decides which extra payloads exist: getSourceClass and
 * getContentClass map a type to the class of its source and content. Both writeToParcel and the
 * Parcel constructor consult these mappings, so the two sides stay in step. Source and content are
 * skipped by JSON binding and are set from raw JSON by FeedListParser. The nested classes hold
 * those payloads and the video addition, and each parcels its fields in one fixed order.
 */
package com.bilibili.api.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliLevelInfo;
import com.bilibili.FeedCreator;
import com.bilibili.AuthorSourceCreator;
import com.bilibili.BangumiContentCreator;
import com.bilibili.BangumiSourceCreator;
import com.bilibili.NewEpCreator;
import com.bilibili.SpecialSourceCreator;
import com.bilibili.VideoAdditionCreator;

/**
 * TS and TC are the source and content types; nothing ties them to mType, so the casts in the
 * Parcel constructor are unchecked and a mismatch surfaces only when the field is used.
 */
public class BiliFeed<TS extends Parcelable, TC extends Parcelable> implements Parcelable {

    /**
     * These codes are the possible values of mType; FeedListParser keeps only author (1), bangumi
     * (3) and special (5) entries.
     */
    public static final int TYPE_AUTHOR = 1;
    public static final int TYPE_TAG = 2;
    public static final int TYPE_BANGUMI = 3;
    public static final int TYPE_PICTURE = 4;
    public static final int TYPE_SPECIAL = 5;
    public static final int TYPE_COMMENT = 6;

    @JSONField(name = "src_id")
    public long mSrcId;

    @JSONField(name = "add_id")
    public long mAddId;

    @JSONField(name = "type")
    public int mType;

    @JSONField(name = "mcid")
    public long mCId;

    @JSONField(name = "ctime")
    public long mUpdateTime;

    /**
     * Excluded from JSON in both directions; FeedListParser.parseResult converts the raw source
     * object with the class that getSourceClass picks for mType.
     */
    @JSONField(deserialize = false, serialize = false)
    public TS mSource;

    /**
     * Likewise set by FeedListParser from the raw content object, using getContentClass.
     */
    @JSONField(deserialize = false, serialize = false)
    public TC mContent;

    /**
     * Bound from the addition key and parceled for every type, unlike source and content.
     */
    @JSONField(name = "addition")
    public VideoAddition mAddtion;

    /**
     * mContent is left out of this text.
     */
    @Override
    public String toString() {
        return "BiliFeed{" +
                "mSrcId=" + mSrcId +
                ", mAddId=" + mAddId +
                ", mType=" + mType +
                ", mCId=" + mCId +
                ", mUpdateTime=" + mUpdateTime +
                ", mSource=" + mSource +
                ", mAddtion=" + mAddtion +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. mType goes before the
     * payloads because the reader needs it to decide whether they follow. For example, type 3
     * writes both source and content, type 1 writes only the source, and type 2 writes neither. A
     * null mSource under a mapped type is still written as a null marker, which keeps later reads
     * aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSrcId);
        dest.writeLong(mAddId);
        dest.writeInt(mType);
        dest.writeLong(mCId);
        dest.writeLong(mUpdateTime);
        if (BiliFeed.getSourceClass(mType) != null) {
            dest.writeParcelable(mSource, 0);
        }
        if (BiliFeed.getContentClass(mType) != null) {
            dest.writeParcelable(mContent, 0);
        }
        dest.writeParcelable(mAddtion, 0);
    }

    /**
     * Parcel.readParcelable locates this static field by the name CREATOR to rebuild a feed, so it
     * must stay public static final with that name.
     */
    public static final Creator<BiliFeed> CREATOR = new FeedCreator();

    /**
     * Empty constructor for building instances without a Parcel, as JSON binding does.
     */
    public BiliFeed() {
    }

    /**
     * Reads the fields in write order. The payload classes come from the type just read, and each
     * payload is loaded through its own class's loader so readParcelable can resolve the concrete
     * class.
     */
    public BiliFeed(Parcel src) {
        this.mSrcId = src.readLong();
        this.mAddId = src.readLong();
        this.mType = src.readInt();
        this.mCId = src.readLong();
        this.mUpdateTime = src.readLong();

        Class sourceClazz = BiliFeed.getSourceClass(mType);
        if (sourceClazz != null) {
            this.mSource = (TS) src.readParcelable(sourceClazz.getClassLoader());
        }

        Class contentClazz = BiliFeed.getContentClass(mType);
        if (contentClazz != null) {
            this.mContent = (TC) src.readParcelable(contentClazz.getClassLoader());
        }

        this.mAddtion = (VideoAddition) src.readParcelable(VideoAddition.class.getClassLoader());
    }

    /**
     * Returns the source class for a type, or null when the type carries no source. Of the six
     * codes, only author (1), bangumi (3) and special (5) have one, and unknown codes also give
     * null.
     */
    public static Class getSourceClass(int type) {
        Class clazz = null;
        switch (type) {
            case TYPE_AUTHOR:
                clazz = AuthorSource.class;
                break;
            case TYPE_TAG:
                break;
            case TYPE_BANGUMI:
                clazz = BangumiSource.class;
                break;
            case TYPE_PICTURE:
                break;
            case TYPE_SPECIAL:
                clazz = SpecialSource.class;
                break;
            case TYPE_COMMENT:
                break;
            default:
                break;
        }

        return clazz;
    }

    /**
     * Only bangumi (3) has a content class; every other code, known or not, returns null, so
     * content is neither parceled nor converted for those types.
     */
    public static Class getContentClass(int type) {
        Class clazz = null;
        switch (type) {
            case TYPE_AUTHOR:
                break;
            case TYPE_TAG:
                break;
            case TYPE_BANGUMI:
                clazz = BangumiContent.class;
                break;
            case TYPE_PICTURE:
                break;
            case TYPE_SPECIAL:
                break;
            case TYPE_COMMENT:
                break;
            default:
                break;
        }

        return clazz;
    }

    /**
     * Extra video details attached to a feed. writeToParcel and the Parcel constructor must list
     * the fields in the same order and with the same kinds (int, long or string); otherwise every
     * later read shifts onto the wrong field.
     */
    public static class VideoAddition implements Parcelable {
        @JSONField(name = "aid")
        public int mAvid;

        @JSONField(name = "typeid")
        public int mTypeId;

        @JSONField(name = "typename")
        public String mTypeName;

        @JSONField(name = "title")
        public String mTitle;

        @JSONField(name = "play")
        public int mPlays;

        @JSONField(name = "video_review")
        public String mDanmaku;

        @JSONField(name = "favorites")
        public int mFavorites;

        @JSONField(name = "attention")
        public int mFollowed;

        @JSONField(name = "mid")
        public long mMid;

        @JSONField(name = "author")
        public String mAuthor;

        @JSONField(name = "description")
        public String mDesc;

        @JSONField(name = "create")
        public String mCreate;

        @JSONField(name = "pic")
        public String mCover;

        @Override
        public String toString() {
            return "VideoAddition{" +
                    "mAvid=" + mAvid +
                    ", mTypeId=" + mTypeId +
                    ", mTypeName='" + mTypeName + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    ", mPlays=" + mPlays +
                    ", mDanmaku='" + mDanmaku + '\'' +
                    ", mFavorites=" + mFavorites +
                    ", mFollowed=" + mFollowed +
                    ", mMid=" + mMid +
                    ", mAuthor='" + mAuthor + '\'' +
                    ", mDesc='" + mDesc + '\'' +
                    ", mCreate='" + mCreate + '\'' +
                    ", mCover='" + mCover + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mAvid);
            dest.writeInt(mTypeId);
            dest.writeString(mTypeName);
            dest.writeString(mTitle);
            dest.writeInt(mPlays);
            dest.writeString(mDanmaku);
            dest.writeInt(mFavorites);
            dest.writeInt(mFollowed);
            dest.writeLong(mMid);
            dest.writeString(mAuthor);
            dest.writeString(mDesc);
            dest.writeString(mCreate);
            dest.writeString(mCover);
        }

        public static final Creator<VideoAddition> CREATOR = new VideoAdditionCreator();

        public VideoAddition() {
        }

        /**
         * Any field added here must be added at the same position in writeToParcel.
         */
        public VideoAddition(Parcel src) {
            this.mAvid = src.readInt();
            this.mTypeId = src.readInt();
            this.mTypeName = src.readString();
            this.mTitle = src.readString();
            this.mPlays = src.readInt();
            this.mDanmaku = src.readString();
            this.mFavorites = src.readInt();
            this.mFollowed = src.readInt();
            this.mMid = src.readLong();
            this.mAuthor = src.readString();
            this.mDesc = src.readString();
            this.mCreate = src.readString();
            this.mCover = src.readString();
        }
    }

    /**
     * Source payload for author feeds (type 1).
     */
    public static class AuthorSource implements Parcelable {

        @JSONField(name = "mid")
        public long mMid;

        @JSONField(name = "uname")
        public String mName;

        @JSONField(name = "sex")
        public String mSex;

        @JSONField(name = "sign")
        public String mSign;

        @JSONField(name = "avatar")
        public String mAvatar;

        /**
         * Unlike the other fields, this one is package-private. It is parceled as a nested
         * Parcelable, so BiliLevelInfo itself must implement Parcelable.
         */
        @JSONField(name = "level_info")
        BiliLevelInfo mLevelInfo;

        @Override
        public String toString() {
            return "AuthorSource{" +
                    "mMid=" + mMid +
                    ", mName='" + mName + '\'' +
                    ", mSex='" + mSex + '\'' +
                    ", mSign='" + mSign + '\'' +
                    ", mAvatar='" + mAvatar + '\'' +
                    ", mLevel=" + mLevelInfo +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mMid);
            dest.writeString(mName);
            dest.writeString(mSex);
            dest.writeString(mSign);
            dest.writeString(mAvatar);
            dest.writeParcelable(mLevelInfo, 0);
        }

        public static final Creator<AuthorSource> CREATOR = new AuthorSourceCreator();

        public AuthorSource() {
        }

        /**
         * Reads in the order writeToParcel writes: mid, four strings, then the level info through
         * BiliLevelInfo's class loader.
         */
        public AuthorSource(Parcel src) {
            this.mMid = src.readLong();
            this.mName = src.readString();
            this.mSex = src.readString();
            this.mSign = src.readString();
            this.mAvatar = src.readString();
            this.mLevelInfo = src.readParcelable(BiliLevelInfo.class.getClassLoader());
        }
    }

    /**
     * Source payload for bangumi feeds (type 3), holding the newest episode as a nested NewEP.
     */
    public static class BangumiSource implements Parcelable {

        @JSONField(name = "season_id")
        public int mSeasonId;

        @JSONField(name = "title")
        public String mTitle;

        @JSONField(name = "cover")
        public String mCover;

        @JSONField(name = "brief")
        public String mDesc;

        @JSONField(name = "total_count")
        public int mCount;

        @JSONField(name = "new_ep")
        public NewEP mNewEp;

        /**
         * NewEP defines no toString, so mNewEp appears here as the default Object text.
         */
        @Override
        public String toString() {
            return "BangumiSource{" +
                    "mSeasonId=" + mSeasonId +
                    ", mTitle='" + mTitle + '\'' +
                    ", mCover='" + mCover + '\'' +
                    ", mDesc='" + mDesc + '\'' +
                    ", mCount=" + mCount +
                    ", mNewEp=" + mNewEp +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSeasonId);
            dest.writeString(mTitle);
            dest.writeString(mCover);
            dest.writeString(mDesc);
            dest.writeInt(mCount);
            // Unlike the other nested payloads, this passes the caller's flags on instead of 0.
            dest.writeParcelable(mNewEp, flags);
        }

        public static final Creator<BangumiSource> CREATOR = new BangumiSourceCreator();

        public BangumiSource() {
        }

        public BangumiSource(Parcel src) {
            this.mSeasonId = src.readInt();
            this.mTitle = src.readString();
            this.mCover = src.readString();
            this.mDesc = src.readString();
            this.mCount = src.readInt();
            this.mNewEp = src.readParcelable(NewEP.class.getClassLoader());
        }

        /**
         * Newest-episode details, parceled as avid, cover and index in that order on both sides.
         */
        public static class NewEP implements Parcelable {
            @JSONField(name = "av_id")
            public int mAvId;

            @JSONField(name = "cover")
            public String mCover;

            @JSONField(name = "index")
            public String mIndex;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(mAvId);
                dest.writeString(mCover);
                dest.writeString(mIndex);
            }

            public static final Creator<NewEP> CREATOR = new NewEpCreator();

            public NewEP() {
            }

            public NewEP(Parcel src) {
                this.mAvId = src.readInt();
                this.mCover = src.readString();
                this.mIndex = src.readString();
            }
        }
    }

    /**
     * Content payload for bangumi feeds, the only type getContentClass maps; it holds a single
     * index string.
     */
    public static class BangumiContent implements Parcelable {

        @JSONField(name = "index")
        public String mIndex;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mIndex);
        }

        public static final Creator<BangumiContent> CREATOR = new BangumiContentCreator();

        public BangumiContent() {
        }

        public BangumiContent(Parcel src) {
            this.mIndex = src.readString();
        }
    }

    /**
     * Source payload for special feeds (type 5). mLastUpdate is parceled as a long and the counts
     * as ints, matching the read order in its Parcel constructor.
     */
    public static class SpecialSource implements Parcelable {

        @JSONField(name = "spid")
        public int mSpId;

        @JSONField(name = "title")
        public String mTitle;

        @JSONField(name = "cover")
        public String mCover;

        @JSONField(name = "description")
        public String mDesc;

        @JSONField(name = "favorites")
        public int mFavorites;

        @JSONField(name = "attention")
        public int mFollowed;

        @JSONField(name = "lastupdate")
        public long mLastUpdate;

        @JSONField(name = "count")
        public int mCount;

        @Override
        public String toString() {
            return "SpecialSource{" +
                    "mSpId=" + mSpId +
                    ", mTitle='" + mTitle + '\'' +
                    ", mCover='" + mCover + '\'' +
                    ", mDesc='" + mDesc + '\'' +
                    ", mFavorites=" + mFavorites +
                    ", mFollowed=" + mFollowed +
                    ", mLastUpdate=" + mLastUpdate +
                    ", mCount=" + mCount +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSpId);
            dest.writeString(mTitle);
            dest.writeString(mCover);
            dest.writeString(mDesc);
            dest.writeInt(mFavorites);
            dest.writeInt(mFollowed);
            dest.writeLong(mLastUpdate);
            dest.writeInt(mCount);
        }

        public static final Creator<SpecialSource> CREATOR = new SpecialSourceCreator();

        public SpecialSource() {
        }

        public SpecialSource(Parcel src) {
            this.mSpId = src.readInt();
            this.mTitle = src.readString();
            this.mCover = src.readString();
            this.mDesc = src.readString();
            this.mFavorites = src.readInt();
            this.mFollowed = src.readInt();
            this.mLastUpdate = src.readLong();
            this.mCount = src.readInt();
        }
    }
}
