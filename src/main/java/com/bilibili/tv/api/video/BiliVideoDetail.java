package com.bilibili.tv.api.video;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliVideo;

import java.util.List;

/**
 * A video as the view API of the newer app describes it: besides what a history entry gives, its
 * category, description, pages and rights.
 */
public class BiliVideoDetail extends com.bilibili.api.BiliVideoDetail {
    @JSONField(name = "tid")
    public int mTid;
    @JSONField(name = "desc")
    public String mDescription;
    @JSONField(name = "pages")
    public List<Page> mPageList;
    @JSONField(name = "rights")
    public Rights mRights;
    /** Why the video cannot be cached, when it cannot. */
    @JSONField(deserialize = false, serialize = false)
    public String mDownloadableInfo;

    public boolean canDownload() {
        return mRights != null && mRights.mCanDownload;
    }

    /** A video of the Mango TV source, which is not cached. */
    public boolean isMangoVideo() {
        return !isPageListEmpty() && "mgtv".equals(mPageList.get(0).mFrom);
    }

    public boolean isPageListEmpty() {
        return mPageList == null || mPageList.isEmpty();
    }

    /** A page: the same fields as an older video's page. */
    public static class Page extends BiliVideo.Page {
    }

    public static class Rights {
        @JSONField(name = "download")
        public boolean mCanDownload;
    }
}
