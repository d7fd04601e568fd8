package tv.danmaku.videoplayer.basic.context;

import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;

/**
 * The resolve request of a video page, with the page's title and category.
 */
public class ResolveResourceParams extends ResolveParams {
    public String mPageTitle;
    public int mTid;

    public ResolveResourceParams(String from, int cid, String vid, String rawVid, String link, boolean hasAlias,
                                 int avid, int page, String pageTitle, int tid) {
        super(from, String.valueOf(cid), vid, rawVid, link, hasAlias, avid, page);
        mPageTitle = pageTitle;
        mTid = tid;
    }

    /** The params that the media resource is resolved with (a plain ResolveParams, as its bundle writes them). */
    public ResolveParams obtainMediaResourceParams() {
        ResolveParams params = new ResolveParams(mFrom, mCid, mVid, mRawVid, mLink, mHasAlias, mAvid, mPage);
        params.mExpectedQuality = mExpectedQuality;
        return params;
    }
}
