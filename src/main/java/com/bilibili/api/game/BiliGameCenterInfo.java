/*
 * Models the game center home response that getGameCenterInfo delivers: a few display settings
 * plus lists of greetings, games, bookable gifts, publicity items and recently played games.
 * Several item types carry an mIndex that is kept out of JSON and set with a chaining withIndex
 * call, so a list position can travel with the item. Only BiliGame is Parcelable and Cloneable;
 * its parcel writes its own fields first and then the install fields it inherits from
 * GameInfoBase.
 */
package com.bilibili.api.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliGameCreator;
import com.bilibili.GameInfoBase;

import java.util.List;

public class BiliGameCenterInfo {

    @JSONField(name = "glist_display_cnt")
    public int mGameDisplayCount;
    @JSONField(name = "cache_time")
    public int mCacheTime;
    @JSONField(name = "greetings")
    public List<Greeting> mGreetingList;
    @JSONField(name = "game_list")
    public List<BiliGame> mGameList;
    @JSONField(name = "book_gift")
    public List<BookGift> mBookGiftList;
    @JSONField(name = "publicities")
    public List<Publicity> mPublicityList;
    @JSONField(name = "last_play")
    public List<RecentPlayGame> mRecentPlayList;

    public static class Greeting {
        @JSONField(name = "context")
        public String mContent;
    }

    /**
     * mId, mName, mApkSign, mPkgName, mApkSize, mApkVer and mDownloadLink are not declared here;
     * they come from GameInfoBase.
     */
    public static class BiliGame extends GameInfoBase implements Parcelable, Cloneable {

        @JSONField(name = "summary")
        public String mSummary;
        @JSONField(name = "icon")
        public String mIconUrl;
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;
        @JSONField(name = "hot")
        public int mHot;
        @JSONField(name = "new")
        public int mNew;
        @JSONField(name = "isShowTag")
        public boolean mIsShowTag;

        /**
         * Never throws in practice, despite its signature; it returns copy(), which may be null.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Changes this instance and returns it rather than a copy; call copy() first if the
         * original must keep its index.
         */
        public BiliGame withIndex(int index) {
            mIndex = index;
            return this;
        }

        public BiliGame() {
        }

        /**
         * Object.clone copies every field, the inherited ones and mIndex included, as a shallow
         * copy. The catch turns a failure into a null return, so callers must check for null.
         */
        public BiliGame copy() {
            BiliGame game;
            try {
                game = (BiliGame) super.clone();
            } catch (CloneNotSupportedException e) {
                game = null;
            }
            return game;
        }

        @Override
        public String toString() {
            return "BiliGame{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mSummary='" + mSummary + '\'' +
                    ", mHot='" + mHot + '\'' +
                    ", mNew='" + mNew + '\'' +
                    ", mIsShowTag='" + mIsShowTag + '\'' +
                    ", mApkSign='" + mApkSign + '\'' +
                    ", mPkgName='" + mPkgName + '\'' +
                    ", mApkSize=" + mApkSize +
                    ", mApkVer=" + mApkVer +
                    ", mDownloadLink='" + mDownloadLink + '\'' +
                    ", mIconUrl='" + mIconUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Thirteen values are written, the subclass fields first and then the inherited
            // install fields. The Parcel constructor mirrors this order exactly.
            dest.writeString(this.mSummary);
            dest.writeString(this.mIconUrl);
            dest.writeInt(this.mHot);
            dest.writeInt(this.mNew);
            // The boolean takes one byte, 1 or 0, and is read back as true for any non-zero byte.
            dest.writeByte(mIsShowTag ? (byte) 1 : (byte) 0);
            dest.writeInt(this.mIndex);
            dest.writeInt(this.mId);
            dest.writeString(this.mName);
            dest.writeString(this.mApkSign);
            dest.writeString(this.mPkgName);
            dest.writeLong(this.mApkSize);
            dest.writeInt(this.mApkVer);
            dest.writeString(this.mDownloadLink);
        }

        /**
         * Reads the exact sequence that writeToParcel produces. Swapping two reads of the same
         * type, such as mHot and mNew, would quietly swap their values rather than fail.
         */
        public BiliGame(Parcel in) {
            this.mSummary = in.readString();
            this.mIconUrl = in.readString();
            this.mHot = in.readInt();
            this.mNew = in.readInt();
            this.mIsShowTag = in.readByte() != 0;
            this.mIndex = in.readInt();
            this.mId = in.readInt();
            this.mName = in.readString();
            this.mApkSign = in.readString();
            this.mPkgName = in.readString();
            this.mApkSize = in.readLong();
            this.mApkVer = in.readInt();
            this.mDownloadLink = in.readString();
        }

        public static final Parcelable.Creator<BiliGame> CREATOR = new BiliGameCreator();
    }

    public static class RecentPlayGame {

        @JSONField(name = "id")
        public int mId;
        @JSONField(name = "name")
        public String mName;
        /**
         * This index is kept out of JSON and is set only through withIndex; the class is not
         * Parcelable, so the index exists only in memory.
         */
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;
        @JSONField(name = "icon")
        public String mIconUrl;
        @JSONField(name = "android_pkg_name")
        public String mPkgName;

        public RecentPlayGame withIndex(int index) {
            mIndex = index;
            return this;
        }

        @Override
        public String toString() {
            return "RecentPlayGame{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mIconUrl='" + mIconUrl + '\'' +
                    ", mPkgName='" + mPkgName + '\'' +
                    '}';
        }
    }

    public static class Publicity {
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "pub_time")
        public String mPublicTime;
        @JSONField(name = "link")
        public String mLink;

        @Override
        public String toString() {
            return "Publicity{" +
                    "mTitle=" + mTitle +
                    ", mPublicTime='" + mPublicTime + '\'' +
                    ", mLink='" + mLink + '\'' +
                    '}';
        }
    }

    public static class BookGift {

        /**
         * Like the other list items, this position is set through withIndex and kept out of JSON.
         */
        @JSONField(deserialize = false, serialize = false)
        public int mIndex;
        @JSONField(name = "id")
        public int mId;
        @JSONField(name = "name")
        public String mName;
        @JSONField(name = "image")
        public String mImageUrl;
        @JSONField(name = "link")
        public String mLink;
        @JSONField(name = "book_status")
        public int mStatus;

        public BookGift withIndex(int index) {
            mIndex = index;
            return this;
        }

        /**
         * Only status 1 counts as booked; 0 or any other value returns false.
         */
        public boolean isBooked() {
            return mStatus == 1;
        }

        @Override
        public String toString() {
            return "BookGift{" +
                    "mId=" + mId +
                    ", mTitle='" + mName + '\'' +
                    ", mImageUrl='" + mImageUrl + '\'' +
                    ", mLink='" + mLink + '\'' +
                    ", isBooked='" + isBooked() + '\'' +
                    '}';
        }
    }
}
