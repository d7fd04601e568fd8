/*
 * Requests the view API for one avid and turns the reply into a BiliVideoPageDataList.
 * getVideoPageListByAvid builds the query and runs it through HttpManager with the given cache
 * saver, then hands the JSON object to parseVideoPageList. The String overload tokenizes raw text
 * and then takes the same path, so both inputs share one validation and page-numbering routine.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliVideoPageDataListResolver {
    public static BiliVideoPageDataList getVideoPageListByAvid(Context context, int avid, HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse("https://api.bilibili.com");
        builder.path("view");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("batch", "1");
        builder.appendQueryParameter("id", String.valueOf(avid));
        builder.appendQueryParameter("check_area", "1");
        HttpGet request = builder.buildHttpGet();
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, request, cacheSaver);
        return parseVideoPageList(context, jRoot, avid);
    }
    
    /**
     * A missing "code" defaults to 0 and counts as success. Any negative code, such as -404,
     * throws BiliApiException carrying the "error" text before anything is parsed.
     */
    public static BiliVideoPageDataList parseVideoPageList(Context context, JSONObject jRoot, int avid) throws JSONException, BiliApiException {
        int jCode = jRoot.optInt("code", 0);
        if (jCode < 0) {
            throw new BiliApiException(jCode, jRoot.optString("error"));
        }
        
        BiliVideoPageDataList pageList = new BiliVideoPageDataList();
        pageList.setJSONDataFromViewApi(jRoot);
        
        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        if (jList != null) {
            for(JSONObject jData : jList) {
                if (jData == null) {
                    continue;
                }
                // The default page number is the count of pages added so far plus one, so skipped
                // null entries leave no gaps. For entries [a, null, b], a gets 1 and b gets 2,
                // unless an entry carries its own "page" value.
                BiliVideoPageData pageData = new BiliVideoPageData(avid, pageList.mPageList.size() + 1);
                pageData.setJSONDataFromViewApi(jData);
                pageList.mPageList.add(pageData);
            }
        }
        return pageList;
    }
    
    /**
     * Null or empty text throws. A top-level value that is not an object, such as a JSON array,
     * falls through to the "failed to parse response" exception.
     */
    public static BiliVideoPageDataList parseVideoPageList(Context context, String response, int avid) throws JSONException, BiliApiException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("empty response");
        }
        
        Object oRoot = new JSONTokener(response).nextValue();
        if (JSONObject.class.isInstance(oRoot)) {
            JSONObject jRoot = (JSONObject)oRoot;
            return parseVideoPageList(context, jRoot, avid);
        }
        throw new JSONException("failed to parse response");
    }
}
