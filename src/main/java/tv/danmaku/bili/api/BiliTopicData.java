/*
 * A topic's id, texts and counters, read from the /sp response.
 */
package tv.danmaku.bili.api;

import org.json.JSONObject;

/**
 * The topic part of the /sp response.
 */
public class BiliTopicData {
    public int mSpid;
    public String mTitle;
    public String mCover;
    public String mDescription;
    public int mView;
    public int mAttention;

    public void setJSONDataFromSpApi(JSONObject jData) {
        mSpid = jData.optInt("spid");
        mTitle = BiliApi.UnescapeXML(jData.optString("title"));
        mCover = BiliApi.UnescapeXML(jData.optString("cover"));
        // Text fields are XML-unescaped; a missing key gives the empty string first.
        mDescription = BiliApi.UnescapeXML(jData.optString("description"));
        // Missing counters read as 0.
        mView = jData.optInt("view");
        mAttention = jData.optInt("attention");
    }
}
