/*
 * Collects what is needed to resolve one page of a video: ids copied from the video, the page's
 * source tag and ids, a user agent, and options such as an expected quality. Each constructor
 * first sets the same fixed user agent string. The page-number constructor searches the video's
 * page list and throws if no usable page matches, while the Page constructor copies straight from
 * the page it is given. Annotated fields carry bundle key names for the BLBundleObject base, and
 * the class is also Serializable.
 */
package com.zennelia.tv.tvplayer.player.media.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.ResolveParamsCreator;
import com.bilibili.api.BiliVideo;

import java.io.Serializable;
import java.util.Iterator;

import tv.danmaku.android.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleLongField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;

/**
 * Parameters used to resolve play index of video
 */
public class ResolveParams extends BLBundleObject implements Serializable
{
    public ResolveParams()
    {
        mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
    }

    public ResolveParams(Parcel parcel) {
        mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
        readFromParcel(parcel);
    }



    /**
     * Fails in two ways: a null page list throws NullPointerException, and finding no page leaves
     * mCid at 0, so hasNoCid triggers an IllegalArgumentException such as "page 3 not found!". A
     * matching page whose cid is 0 or less is rejected the same way.
     */
    public ResolveParams(@NonNull BiliVideo video, int page)
    {
        mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
        mAvid = video.mAvid;
        mTid = video.mTid;
        mSpid = video.mSpid;
        mPage = page;

        if(video.mPageList == null) {
            throw new NullPointerException("page list in video is null");

        }

        for (Iterator iter = video.mPageList.iterator(); iter.hasNext();)

        {
            BiliVideo.Page videoPage = (BiliVideo.Page) iter.next();
            // The loop stops at the first match, so duplicate page numbers resolve to the earliest
            // entry.
            if(videoPage.mPage == page) {
                mFrom = videoPage.mFrom;
                mCid = videoPage.mCid;
                mVid = videoPage.mVid;
                mRawVid = videoPage.mRawVid;
                mHasAlias = videoPage.mHasAlias;
                break;
            }
        }

        if(hasNoCid()) {
            throw new IllegalArgumentException((new StringBuilder()).append("page ").append(page).append(" not found!").toString());

        }


    }

    /**
     * Nothing is looked up or checked here: the page need not come from this video, and a cid of 0
     * is accepted.
     */
    public ResolveParams(@NonNull BiliVideo video, @NonNull BiliVideo.Page page) {
        mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";
        mAvid = video.mAvid;
        mTid = video.mTid;
        mSpid = video.mSpid;
        mPage = page.mPage;
        mFrom = page.mFrom;
        mCid = page.mCid;
        mVid = page.mVid;
        mRawVid = page.mRawVid;
        mHasAlias = page.mHasAlias;

    }

    /**
     * The only constructor that sets mLink and mPageTitle; mSpid is left at 0.
     */
    public ResolveParams(String from, int cid, String vid, String rawVid, String link, boolean hasAlias, int avid, int page, String pageTitle, int tid) {
        mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";

        mFrom = from;
        mCid = cid;
        mVid = vid;
        mLink = link;
        mRawVid = rawVid;
        mHasAlias = hasAlias;
        mAvid = avid;
        mPage = page;
        mPageTitle = pageTitle;
        mTid = tid;

    }

    /**
     * A cid of 0 or less counts as missing.
     */
    public final boolean hasNoCid()
    {
        return mCid <= 0;
    }

    /**
     * Needs both a positive cid and a non-empty from tag; for example, cid 5 with a null from tag
     * is not complete.
     */
    public boolean isComplete()
    {
        return mCid > 0 && !TextUtils.isEmpty(mFrom);
    }

    /**
     * The comparison ignores case, so "LIVE" also matches, and a null mFrom gives false.
     */
    public final boolean isLive()
    {
        return "live".equalsIgnoreCase(mFrom);
    }


    /**
     * The bundle key is "weblink"; mLink is a separate field stored under "link".
     */
    @BLBundleStringField(name = "weblink")
    public String mWeb;

    @BLBundleStringField(name = "user_agent")
    public String mUserAgent;

    @BLBundleIntField(name = "avid")
    public int mAvid;

    @BLBundleIntField(name = "tid", defValue = 0)
    public int mTid;

    @BLBundleIntField(name = "spid")
    public int mSpid;

    /**
     * The bundle default is 1, but the no-argument constructor leaves this field at 0.
     */
    @BLBundleIntField(name = "page", defValue = 1)
    public int mPage;

    @BLBundleStringField(name = "from")
    public String mFrom;

    @BLBundleIntField(name = "cid")
    public int mCid;

    @BLBundleStringField(name = "vid")
    public String mVid;

    @BLBundleStringField(name = "raw_vid")
    public String mRawVid;

    @BLBundleBoolField(name = "has_alias", defValue = false)
    public boolean mHasAlias;

    @BLBundleStringField(name = "link")
    public String mLink;

    @BLBundleStringField(name = "page_title")
    public String mPageTitle;

    @BLBundleStringField(name = "ep_index")
    public String mEpisodeIndex;

    @BLBundleLongField(name = "ep_id")
    public long mEpisodeId;

    @BLBundleStringField(name = "season_id")
    public String mSeasonId;

    @BLBundleBoolField(name = "resolve_bili_cdn_play", defValue = false)
    public boolean mResolveBiliCdnPlay;

    @BLBundleBoolField(name = "request_from_downloader", defValue = false)
    public boolean mRequestFromDownloader;

    @BLBundleIntField(defValue = 0, name = "expected_quality")
    public int mExpectedQuality;

    @BLBundleStringField(name = "expected_type_tag")
    public String mExpectedTypeTag;

    /**
     * Android looks up this static CREATOR field to rebuild an instance from a Parcel.
     */
    public static final Parcelable.Creator<ResolveParams> CREATOR = new ResolveParamsCreator();

}
