/*
 * Fetches the profile of the account that owns an access key from the api host's myinfo path, and
 * maps the JSON reply onto a BLAMyInfo. An empty key is rejected before any request is made.
 * Transport failures, non-object replies and replies without a mid all surface as a
 * BiliApiException.
 */
package tv.danmaku.bili.api2.call;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.entity.BLAMyInfo;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

public class BLACallMyInfo {

    public static BLAMyInfo call(Context context, String accessKey) throws BiliApiException {
        if (TextUtils.isEmpty(accessKey))
            throw new BiliApiException("null accessKey");

        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTPS_API_BILIBILI_COM);
        builder.path("myinfo");
        builder.setAccessKey(accessKey);
        builder.appendQueryParameter("type", "json");
        try {
            HttpGet httpRequest = builder.buildHttpGet();
            final String rsp = HttpManager.executeForString(context, httpRequest);
            return parseJSONText(rsp);
        } catch (IOException e) {
            throw new BiliApiException(e);
        } catch (HttpException e) {
            throw new BiliApiException(e);
        }
    }

    public static BLAMyInfo parseJSONText(String text) throws BiliApiException {
        if (TextUtils.isEmpty(text)) {
            throw new BiliApiException("empty response");
        }
        try {
            final JSONTokener tokener = new JSONTokener(text);
            final Object oResponse = tokener.nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject))
                throw new BiliApiException("invalid json " + text);

            final JSONObject jObject = (JSONObject) oResponse;
            return parseJSONObject(jObject);

        } catch (JSONException e) {
            throw new BiliApiException(e);
        }
    }

    public static BLAMyInfo parseJSONObject(JSONObject jObject) throws BiliApiException {
        final String mid = jObject.optString("mid");
        // A missing mid is treated as an error reply. Unlike login, the error text is read from
        // "msg", not "message".
        if (TextUtils.isEmpty(mid)) {
            int code = jObject.optInt("code", -1);
            String msg = jObject.optString("msg", "invalid response");
            throw new BiliApiException(code, msg + " " + jObject);
        }

        BLAMyInfo myInfo = new BLAMyInfo();
        myInfo.mMid = jObject.optString("mid");
        // Missing string fields become empty strings, and numeric values such as rank or coins are
        // kept as their string form.
        myInfo.mUName = jObject.optString("uname");
        myInfo.mFace = jObject.optString("face");
        myInfo.mSmallFace = jObject.optString("s_face");
        myInfo.mRank = jObject.optString("rank");
        myInfo.mScores = jObject.optString("scores");
        myInfo.mCoins = jObject.optString("coins");

        JSONObject jDynamic = jObject.optJSONObject("dynamic");
        if (jDynamic != null) {
            // The sp count defaults to 0 when the key is absent.
            myInfo.mSpNum = jDynamic.optInt("sp");
        }

        JSONObject jAttentions = jObject.optJSONObject("attentions");
        if (jAttentions != null) {
            // attentions is read as an object whose keys are "0", "1" and so on up to its length
            // minus one. {"0":5,"1":9} gives [5, 9], and a gap in the keys adds a 0 in its place.
            int len = jAttentions.length();
            for (int i = 0; i < len; ++i) {
                int attention = jAttentions.optInt(String.valueOf(i));
                myInfo.mAttentions.add(attention);
            }
        }

        return myInfo;
    }

}
