/*
 * Holds the video-level part of a view API response (status code, counters, title, author, tags,
 * cover and page count) together with the list of its pages. setJSONDataFromViewApi fills only the
 * header fields. mPageList is appended to by the resolver after that call, one BiliVideoPageData
 * per non-null list entry.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;

import org.json.JSONObject;

public class BiliVideoPageDataList {
    public int mCode;
    public String mError;
    public int mPlay;
    public int mReview;
    public int mDanmaku;
    public String mCreateTime;
    public int mFavorites;
    public int mSpid;
    public int mSeasonId;
    public String mTitle;
    public String mDescription;
    public String mAuthor;
    public String mTag;
    public String mSubtitle;
    public String mPic;
    public String mMid;
    public int mPages;
    public int mTid;
    
    /**
     * Starts empty and is never replaced here; entries are added in response order.
     */
    public ArrayList<BiliVideoPageData> mPageList = new ArrayList<BiliVideoPageData>();
    
    public BiliVideoPageDataList() {
    }
    
    /**
     * Only the parsed pages count: a response with a full header but no list entries is not a
     * valid result.
     */
    public boolean isValidResult() {
        return (mPageList != null && !mPageList.isEmpty());
    }
    
    public void setJSONDataFromViewApi(JSONObject jData) {
        // Missing ints become 0 and missing strings become "" via optString. A negative code never
        // reaches here, because the resolver throws first.
        mCode = jData.optInt(FIELD_CODE);
        mError = jData.optString(FIELD_ERROR);
        mPlay = jData.optInt(FIELD_PLAY);
        mReview = jData.optInt(FIELD_REVIEW);
        // The danmaku count is read from "video_review", while "review" feeds mReview.
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mCreateTime = jData.optString(FIELD_CREATE_TIME);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mSpid = jData.optInt(FIELD_SPID);
        mSeasonId = jData.optInt(FIELD_SEASONID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mTag = BiliApi.UnescapeXML(jData.optString(FIELD_TAG));
        mSubtitle = BiliApi.UnescapeXML(jData.optString(FIELD_SUBTITLE));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        // mid is read as text and passed through UnescapeXML like the display strings, rather than
        // parsed as a number.
        mMid = BiliApi.UnescapeXML(jData.optString(FIELD_MID));
        mPages = jData.optInt(FIELD_PAGES);
        mTid = jData.optInt(FIELD_TID);
    }
    
    public static final String FIELD_CODE = "code";
    public static final String FIELD_ERROR = "error";
    public static final String FIELD_PLAY = "play";
    public static final String FIELD_REVIEW = "review";
    public static final String FIELD_VIDEO_REVIEW = "video_review";
    public static final String FIELD_CREATE_TIME = "created_at";
    public static final String FIELD_FAVORITES = "favorites";
    public static final String FIELD_SPID = "spid";
    public static final String FIELD_SEASONID = "season_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_TAG = "tag";
    public static final String FIELD_SUBTITLE = "subtitle";
    public static final String FIELD_PIC = "pic";
    public static final String FIELD_MID = "mid";
    public static final String FIELD_PAGES = "pages";
    public static final String FIELD_TID = "tid";
}
