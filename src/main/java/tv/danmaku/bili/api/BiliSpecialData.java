/*
 * A special's id, title and picture, filled from one of two API reply shapes or copied from a
 * topic.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * A special (topic) as the lists and the search show it.
 */
public class BiliSpecialData {
    public int mSpid;
    public String mTitle;
    public String mPic;

    public void setJSONDataFromSpApi(Context context, JSONObject jData) {
        mSpid = jData.optInt("spid");
        mTitle = BiliApi.UnescapeXML(jData.optString("title"));
        mPic = BiliApi.UnescapeXML(jData.optString("cover"));
    }

    public void setJSONDataFromSpSearchApi(Context context, JSONObject jData) {
        mSpid = jData.optInt("spid");
        mTitle = BiliApi.UnescapeXML(jData.optString("title"));
        // The search reply names the picture pic, where the list reply names it cover.
        mPic = BiliApi.UnescapeXML(jData.optString("pic"));
    }

    /**
     * Copies the values as they are, with no further unescaping.
     */
    public void convertFromBiliTopicData(BiliTopicData topicData) {
        mSpid = topicData.mSpid;
        mTitle = topicData.mTitle;
        mPic = topicData.mCover;
    }
}
