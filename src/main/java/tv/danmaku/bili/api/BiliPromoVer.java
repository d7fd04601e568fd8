package tv.danmaku.bili.api;

import org.json.JSONObject;

/**
 * The latest version of one promo list and where to fetch it.
 */
public class BiliPromoVer {
    public enum Type {
        Bangumi
    }

    public Type mType;
    public int mVersion;
    public String mUrl;

    public void setJSONDataFromPromoVerApi(Type type, JSONObject jData) {
        mType = type;
        mVersion = jData.optInt("ver");
        mUrl = BiliApi.UnescapeXML(jData.optString("url"));
    }
}
