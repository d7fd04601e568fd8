/*
 * Models the game detail response from either gameDetail overload: install fields, community
 * links, a description, screenshots, publicity entries, a first page of related videos and the
 * game's gift listings. VideoPage is also the result type of the related-video calls, so later
 * pages arrive in the same shape as the embedded first page. Image is the only Parcelable type
 * here, and it rebuilds through an external creator.
 */
package com.bilibili.api.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.ImageCreator;
import com.bilibili.GameInfoBase;

import java.util.List;

public class BiliGameDetail extends GameInfoBase {

    /**
     * These install fields have the same names as fields inherited from GameInfoBase and so hide
     * them. Code that reads through a GameInfoBase reference sees the inherited fields, not these.
     */
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "title")
    public String mName;
    @JSONField(name = "android_sign")
    public String mApkSign;
    @JSONField(name = "android_pkg_name")
    public String mPkgName;
    /**
     * A long, so a package size above 2^31-1 bytes still fits.
     */
    @JSONField(name = "android_pkg_size")
    public long mApkSize;
    @JSONField(name = "android_pkg_ver")
    public int mApkVer;
    @JSONField(name = "download_link")
    public String mDownloadLink;
    /** 详情 */
    @JSONField(name = "desc")
    public String mDesc;
    @JSONField(name = "aid")
    public int mAid;
    @JSONField(name = "qq_group")
    public int mQQGroup;
    @JSONField(name = "and_qq_group_key")
    public String mQQGroupKey;
    @JSONField(name = "forum_link")
    public String mForumLink;
    @JSONField(name = "website")
    public String mWedSite;
    @JSONField(name = "icon")
    public String mIcon;
    @JSONField(name = "service_qq")
    public int mServiceQQ;
    @JSONField(name = "video_image")
    public String mVideoImage;

    @JSONField(name = "publicities")
    public List<BiliGameCenterInfo.Publicity> mPublicities;
    @JSONField(name = "video_page")
    public VideoPage mVideoPage;

    /**
     * Each entry is a full BiliGameGift; fields of that class without a JSON key stay unset here
     * unless other code fills them.
     */
    @JSONField(name = "kainfo_list")
    public List<BiliGameGift> mGifts;
    /** 截图 */
    @JSONField(name = "screen_shots")
    public List<Image> mScreenShots;

    public BiliGameDetail() {
    }

    @Override
    public String toString() {
        return "BiliGameDetail{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mVideoImage='" + mVideoImage + '\'' +
                ", mAid=" + mAid +
                ", mIcon='" + mIcon + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mApkSign='" + mApkSign + '\'' +
                ", mPkgName='" + mPkgName + '\'' +
                ", mApkSize=" + mApkSize +
                ", mApkVer=" + mApkVer +
                ", mDownloadLink='" + mDownloadLink + '\'' +
                ", mQQGroup=" + mQQGroup +
                ", mQQGroupKey='" + mQQGroupKey + '\'' +
                ", mServiceQQ=" + mServiceQQ +
                ", mForumLink='" + mForumLink + '\'' +
                ", mWedSite='" + mWedSite + '\'' +
                ", mScreenShots=" + mScreenShots +
                ", mPublicities=" + mPublicities +
                ", mVideoPage=" + mVideoPage +
                ", mGifts=" + mGifts +
                '}';
    }

    /**
     * Page metadata plus the list of videos on that page.
     */
    public static class VideoPage {
        @JSONField(name = "page_number")
        public int mPageNumber;
        @JSONField(name = "page_size")
        public int mPageSize;
        @JSONField(name = "total_count")
        public int mTotalCount;
        @JSONField(name = "video_tag_cnt")
        public int mTagCnt;
        @JSONField(name = "result")
        public List<Video> mResults;
    }

    public static class Video {
        /** 索引 */
        public int mIndex;
        /** 游戏ID */
        public int mGameId;
        public boolean mHasTag;

        @JSONField(name = "aid")
        public int mAid;
        @JSONField(name = "image")
        public String mImage;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "play")
        public String mPlay;
        @JSONField(name = "author")
        public String mAuthor;
        @JSONField(name = "video_review")
        public int mVideoReview;
    }

    public static class Image implements Parcelable {
        @JSONField(name = "width")
        public int width;
        @JSONField(name = "height")
        public int height;
        @JSONField(name = "url")
        public String src;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The parcel order is src, width, height, not the declaration order; the Parcel
         * constructor reads in that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.src);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        public Image() {
        }

        public Image(Parcel in) {
            this.src = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Parcelable.Creator<Image> CREATOR = new ImageCreator();
    }
}
