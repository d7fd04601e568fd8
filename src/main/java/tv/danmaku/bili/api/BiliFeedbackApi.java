/*
 * Posts a feedback message about one video to the feedback endpoint and succeeds only if the reply
 * is a JSON object whose code is 0. The video id goes in the query string. The message, type=json
 * and, when a stored token is usable, the mid go in a UTF-8 form body. Network, parse and API
 * failures all surface as exceptions, since nothing is returned.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

public class BiliFeedbackApi {
    private static final boolean ENABLE_VERBOSE = false;
    private static final String TAG = "BiliFeedbackApi";

    public static void send(Context context, int avid, String msg) throws IOException, HttpException, BiliApiException, JSONException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("feedback/post");
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        BLAToken token = BLAClient.defaultClient(context).loadToken();
        // The access key and mid are attached only when the token exists and both values are
        // non-empty; otherwise the post is sent without either.
        if ((token != null) && !TextUtils.isEmpty(token.mAccessKey) && !TextUtils.isEmpty(token.mMid)) {
            builder.setAccessKey(token.mAccessKey);
            nameValuePairs.add(new BasicNameValuePair("mid", token.mMid));
        }

        builder.appendQueryParameter("aid", String.valueOf(avid));
        nameValuePairs.add(new BasicNameValuePair("type", "json"));
        nameValuePairs.add(new BasicNameValuePair("msg", msg));

        HttpPost httpRequest = builder.buildHttpPost();
        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        String rsp = HttpManager.executeForString(context, httpRequest);

        // A reply that parses to an array or a bare value, not an object, is rejected here before
        // any field is read.
        Object oRoot = new JSONTokener(rsp.toString()).nextValue();
        if (!JSONObject.class.isInstance(oRoot)) {
            throw new JSONException("failed to parse response");
        }

        JSONObject jRoot = JSONObject.class.cast(oRoot);
        // optInt yields 0 when "code" is absent, so a reply with no code counts as success.
        int jCode = jRoot.optInt("code");
        if (jCode != 0) {
            throw new BiliApiException(jCode, jRoot.optString("error"));
        }
    }
}
