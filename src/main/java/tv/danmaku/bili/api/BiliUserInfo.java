package tv.danmaku.bili.api;

import org.json.JSONObject;

/**
 * The uploader of an item of the dynamic feed.
 */
public class BiliUserInfo {
    public int mMid;
    public String mUName;
    public String mFace;

    public void setJSONDataFromDynamicApi(JSONObject jData) {
        mMid = jData.optInt("mid");
        mUName = BiliApi.UnescapeXML(jData.optString("uname"));
        mFace = BiliApi.UnescapeXML(jData.optString("face"));
    }
}
